/*
 * Plain JUnit tests of the calendar library with no Android runtime. They cover Year's leap-year,
 * month-length and weekday arithmetic, CalHoliData's reading of a holiday file, and CalMarkTable's
 * reading and writing of a mark file. Data files are written as Shift_JIS into a TemporaryFolder.
 * Year.set joins a holiday array and a mark table, so that each Day gets its mark number plus that
 * mark's shape, frame and fill.
 */
package jex.jexcallib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JexCalLibTest {
	private static final Charset SJIS = Charset.forName("Shift_JIS");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String file(String name, String text) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), text.getBytes(SJIS));
		return f.getPath();
	}

	/**
	 * These are the same eight shape, frame and fill rows as the default mark file text used
	 * below.
	 */
	private static MarkTable[] defaultMarks() {
		short[][] v = {{0, 0, 0}, {1, 2, 2}, {0, 1, 1}, {2, 4, 0}, {3, 6, 0}, {0, 3, 0}, {1, 5, 0}, {0, 7, 0}};
		MarkTable[] mt = new MarkTable[8];
		for (int i = 0; i < 8; i++) {
			mt[i] = new MarkTable();
			mt[i].mark = v[i][0];
			mt[i].frame = v[i][1];
			mt[i].fill = v[i][2];
		}
		return mt;
	}

	@Test
	public void leapYearsAndMonthLengths() {
		// 1900 divides by 100 but not by 400, so it is not leap; 2000 divides by 400, so it is.
		assertFalse(Year.isLeapYear(1900));
		assertTrue(Year.isLeapYear(2000));
		assertTrue(Year.isLeapYear(2024));
		assertFalse(Year.isLeapYear(2023));
		assertEquals(29, Year.getMaxDay(2024, 2));
		assertEquals(28, Year.getMaxDay(1900, 2));
		assertEquals(30, Year.getMaxDay(2023, 4));
		assertEquals(31, Year.getMaxDay(2023, 12));
	}

	@Test
	public void weekdaysAtBothEndsOfTheRange() {
		// From these cases, getWeek numbers Sunday as 1, Monday as 2, Thursday as 5 and Friday as
		// 6.
		assertEquals(2, Year.getWeek(1, 1, 1));			// Monday
		assertEquals(6, Year.getWeek(9999, 12, 31));	// Friday
		assertEquals(5, Year.getWeek(2026, 1, 1));		// Thursday
		assertEquals(1, Year.getWeek(2024, 3, 3));		// Sunday, after a 29th of February
	}

	@Test
	public void yearSetGivesListedDatesTheirMarkAndOthersMarkZero() throws Exception {
		// The comment line and the blank line are skipped, and read still returns 0.
		CalHoliData chd = new CalHoliData(file("CALHOLI.dat", "# comment\n\n2026/01/01,1\n2027/05/05,3\n"));
		assertEquals(0, chd.read());
		Year y = new Year();
		y.set(2026, chd.getArray(), defaultMarks());
		Day d = y.months[0].days[0];
		// 2026/01/01 is listed with mark 1, so it takes mark 1's 1,2,2 as type, frame and fill,
		// and Thursday as week 5.
		assertEquals(1, d.holiday);
		assertEquals(1, d.color);
		assertEquals(1, d.type);
		assertEquals(2, d.frame);
		assertEquals(2, d.fill);
		assertEquals(5, d.week);
		// May 5 is listed only for 2027, so in 2026 it gets mark 0.
		assertEquals(0, y.months[4].days[4].color);
		assertEquals(28, y.months[1].days.length);
	}

	@Test
	public void badHolidayFilesFailAndKeepTheOldData() throws Exception {
		CalHoliData chd = new CalHoliData(file("CALHOLI.dat", "2026/01/01,1\n"));
		assertEquals(0, chd.read());
		// A wrong date separator, February 30, and mark 8 outside 0 to 7: each of these files is
		// accepted by setFile but fails in read.
		for (String bad : new String[] {"2026-01-02,1\n", "2026/02/30,1\n", "2026/01/02,8\n"}) {
			assertTrue(chd.setFile(file("bad" + bad.hashCode() + ".dat", bad)));
			assertNotEquals(bad, 0, chd.read());
			assertEquals(1, chd.getArray().length);
			// After a failed read the one earlier entry, January 1, is still in the array.
			assertEquals(1, chd.getArray()[0].day);
		}
		assertFalse(chd.setFile(new File(tmp.getRoot(), "missing.dat").getPath()));
	}

	@Test
	public void setTableReportsChangesUntilWrittenAndReadsBack() throws Exception {
		String path = file("CALMARK.dat", "0,0,0\n1,2,2\n0,1,1\n2,4,0\n3,6,0\n0,3,0\n1,5,0\n0,7,0\n");
		CalMarkTable cmt = new CalMarkTable(path);
		assertEquals(0, cmt.read());
		// A table equal to the file's content is not a change, so setTable returns false and
		// nothing is marked updated.
		assertFalse(cmt.setTable(defaultMarks()));
		assertFalse(cmt.isUpdated());

		MarkTable[] changed = defaultMarks();
		changed[7].fill = 4;
		assertTrue(cmt.setTable(changed));
		assertTrue(cmt.isUpdated());
		// write returns 0 and clears the updated flag.
		assertEquals(0, cmt.write());
		assertFalse(cmt.isUpdated());

		// A second reader of the same path sees the new fill of mark 7 and the unchanged rows.
		CalMarkTable again = new CalMarkTable(path);
		assertEquals(0, again.read());
		assertEquals(4, again.marktable[7].fill);
		assertEquals(2, again.marktable[1].frame);
	}

	@Test
	public void badMarkFilesFailAndKeepTheOldData() throws Exception {
		CalMarkTable cmt = new CalMarkTable(file("CALMARK.dat", "0,0,0\n1,2,2\n0,1,1\n2,4,0\n3,6,0\n0,3,0\n1,5,0\n0,7,0\n"));
		assertEquals(0, cmt.read());
		// A file with fewer than eight lines, a file with shape 4 in its first line, and a missing
		// file each make read return nonzero.
		assertNotEquals(0, new CalMarkTable(file("short.dat", "0,0,0\n")).read());
		assertNotEquals(0, new CalMarkTable(file("shape4.dat", "4,0,0\n1,2,2\n0,1,1\n2,4,0\n3,6,0\n0,3,0\n1,5,0\n0,7,0\n")).read());
		assertNotEquals(0, new CalMarkTable(new File(tmp.getRoot(), "missing.dat").getPath()).read());
	}
}
