/*
 * Robolectric tests for the day-count screen, driven from the main calendar. startWithOwnData
 * writes a holiday file for the current year and stores its path under "CalholiPath" in the
 * "JexCalendar" preferences before main starts, so main loads those marks. open() double-taps two
 * January days around a btn_space press, then btn_nissu opens NissuKeisanWnd. range(i) and
 * year(row, j) read the screen's result views, and enter() fills the five input fields and presses
 * recalc. In both tables column 0 counts mark 0 days, columns 1 to 7 count marks 1 to 7, and
 * column 8 counts all days.
 */
package jex.jexcalendar;

import static jex.jexcalendar.AppTestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NissuKeisanWndTest {
	/**
	 * The test year follows the clock, so the holiday file always falls in the year main shows at
	 * start.
	 */
	private final int y = LocalDate.now().getYear();
	private JexCalendarActivity main;
	private NissuKeisanWnd nk;

	/**
	 * The holiday file the user chose earlier: in this year 1/10 mark 2, 1/15 mark 7 (no fill:
	 * a working day), 1/20 mark 1 inside 1/5-1/25; 1/3 mark 3 and 2/11 mark 1 outside; next year
	 * 6/1 mark 5.
	 */
	private void startWithOwnData() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File f = new File(app.getFilesDir(), "CalholiData/CALHOLI_TEST.dat");
		f.getParentFile().mkdirs();
		// The %1$d and %2$d slots put five dates in this year and one in the next.
		String data = String.format("%1$d/01/10,2\n%1$d/01/15,7\n%1$d/01/20,1\n%1$d/01/03,3\n%1$d/02/11,1\n%2$d/06/01,5\n", y, y + 1);
		Files.write(f.toPath(), data.getBytes(Charset.forName("Shift_JIS")));
		app.getSharedPreferences("JexCalendar", Context.MODE_PRIVATE).edit().putString("CalholiPath", f.getPath()).commit();
		main = AppTestSupport.startMain().get();
	}

	private void tapJanuary(int day, long t) {
		CalendarView cv = field(main, "cv");
		// Index [0][day-1] is the given January day, and its rect centre is the point that gets
		// tapped.
		Rect r = cv.getDayDatas()[0][day - 1].getRect();
		AppTestSupport.doubleTap(main.findViewById(R.id.fl_ca), t, r.exactCenterX(), r.exactCenterY());
	}

	private String range(int i) {
		// Adds i to the first id, so this relies on the ten range views having consecutive ids.
		return ((TextView) nk.findViewById(R.id.tv_siteitotal_0 + i)).getText().toString();
	}

	/** Column j (0-9) of the year table's row: month 1-12, or 13 for the year. */
	private String year(int row, int j) {
		int[] rows = {R.id.tr_jan, R.id.tr_feb, R.id.tr_mar, R.id.tr_apr, R.id.tr_may, R.id.tr_jun, R.id.tr_jul,
				R.id.tr_aug, R.id.tr_sep, R.id.tr_oct, R.id.tr_nov, R.id.tr_dec, R.id.tr_total};
		TableRow tr = (TableRow) nk.findViewById(rows[row - 1]);
		// Child 0 of each row is skipped, so column j is child 1 + j.
		return ((TextView) tr.getChildAt(1 + j)).getText().toString();
	}

	private void enter(String year, String ms, String ds, String me, String de) {
		((EditText) field(nk, "et2_year")).setText(year);
		((EditText) field(nk, "et2_mon_start")).setText(ms);
		((EditText) field(nk, "et2_day_start")).setText(ds);
		((EditText) field(nk, "et2_mon_end")).setText(me);
		((EditText) field(nk, "et2_day_end")).setText(de);
		nk.findViewById(R.id.btn_nk_saikeisan).performClick();
	}

	private void open() {
		long t = SystemClock.uptimeMillis();
		// The second tap comes 2000 ms after the first, so the two double-taps are read as
		// separate gestures.
		tapJanuary(25, t);							// from
		main.findViewById(R.id.btn_space).performClick();
		tapJanuary(5, t + 2000);					// to, before from
		main.findViewById(R.id.btn_nissu).performClick();
		nk = AppTestSupport.openStarted(main, NissuKeisanWnd.class);
	}

	@Test
	public void countsTheRangeAndTheYearByMark() throws Exception {
		startWithOwnData();
		open();
		// The range chosen end-first is swapped to 1/5-1/25.
		assertEquals("1", ((EditText) field(nk, "et2_mon_start")).getText().toString());
		assertEquals("5", ((EditText) field(nk, "et2_day_start")).getText().toString());
		assertEquals("25", ((EditText) field(nk, "et2_day_end")).getText().toString());
		// Of the 21 days from 1/5 to 1/25, 1/10 (mark 2), 1/15 (mark 7) and 1/20 (mark 1) are
		// listed, leaving 18 at mark 0.
		String[] expected = {"18", "1", "1", "0", "0", "0", "0", "1", "21", "18"};
		for (int i = 0; i < 10; i++) {
			assertEquals("range " + i, expected[i], range(i));
		}
		// lengthOfYear is 365 or 366, so the yearly totals hold in leap years too.
		int days = LocalDate.of(y, 1, 1).lengthOfYear();
		String[] jan = {"27", "1", "1", "1", "0", "0", "0", "1", "31", "28"};
		// February has one listed day, 2/11 with mark 1, so mark 0 gets the month's length minus
		// one.
		String[] feb = {String.valueOf(LocalDate.of(y, 2, 1).lengthOfMonth() - 1), "1", "0", "0", "0", "0", "0", "0"};
		// Five listed days fall in this year, two of them with mark 1, so mark 0 gets days minus
		// 5.
		String[] total = {String.valueOf(days - 5), "2", "1", "1", "0", "0", "0", "1", String.valueOf(days), String.valueOf(days - 4)};
		for (int j = 0; j < 10; j++) {
			assertEquals("jan " + j, jan[j], year(1, j));
			assertEquals("total " + j, total[j], year(13, j));
		}
		for (int j = 0; j < 8; j++) {
			assertEquals("feb " + j, feb[j], year(2, j));
		}
	}

	@Test
	public void recalculatesAnotherYearAndRange() throws Exception {
		startWithOwnData();
		open();
		enter(String.valueOf(y + 1), "5", "31", "6", "30");
		// 5/31 to 6/30 next year is 31 days, and 6/1 carries mark 5.
		String[] expected = {"30", "0", "0", "0", "0", "1", "0", "0", "31", "30"};
		for (int i = 0; i < 10; i++) {
			assertEquals("range " + i, expected[i], range(i));
		}
		// The year table now shows next year: June has one mark 5 day and January has no mark 2
		// days.
		assertEquals("1", year(6, 5));
		assertEquals("0", year(1, 2));
	}

	@Test
	public void inputErrorsShowTheirMessageAndKeepTheCounts() throws Exception {
		startWithOwnData();
		open();
		// Each row holds year, start month, start day, end month, end day and the expected
		// message: a year that is not a number, year 0, month 13, February 30, and an end before
		// the start.
		String[][] cases = {
				{"x", "1", "1", "1", "2", "年は数値を指定してください。"},
				{"0", "1", "1", "1", "2", "年は1～9999を指定してください。"},
				{"2026", "13", "1", "12", "2", "開始月は1～12を指定してください。"},
				{"2026", "2", "1", "2", "30", "終了日が最大日数を超えています。"},
				{"2026", "3", "1", "2", "28", "終了月日が開始月日より前を指定しています。"}};
		for (String[] c : cases) {
			enter(c[0], c[1], c[2], c[3], c[4]);
			assertEquals(c[5], AppTestSupport.dialogMessage());
			// The range total stays at the first result's 21 days, so a rejected input leaves the
			// counts as they were.
			assertEquals("21", range(8));
		}
		nk.findViewById(R.id.btn_nk_back).performClick();
		assertTrue(nk.isFinishing());
	}
}
