/*
 * Robolectric tests for the mark editing screen, which main opens from its btn_markhenko button.
 * Each test calls open() first, because type() reads the screen held in mc. Tests then edit its 8
 * by 3 grid of fields with type() and press settei or cancel. The finished screen's result is
 * handed back to main with deliverResult before the calendar view is checked. The saving tests
 * press btn_end, answer the confirm dialog, and read CALMARK.dat back as Shift_JIS.
 */
package jex.jexcalendar;

import static jex.jexcalendar.AppTestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.EditText;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MarkChangeWndTest {
	/**
	 * One shape,frame,fill line for each of marks 0 to 7, the content the mark file holds until a
	 * save; the first line "0,0,0\n" is six characters, which is what substring(6) relies on
	 * further down.
	 */
	private static final String DEFAULT_MARKS = "0,0,0\n1,2,2\n0,1,1\n2,4,0\n3,6,0\n0,3,0\n1,5,0\n0,7,0\n";

	private JexCalendarActivity main;
	private MarkChangeWnd mc;

	private void open() {
		main = AppTestSupport.startMain().get();
		main.findViewById(R.id.btn_markhenko).performClick();
		mc = AppTestSupport.openStarted(main, MarkChangeWnd.class);
	}

	/** Types into the overlay field of mark i, column j (0 shape, 1 frame, 2 fill). */
	private void type(int i, int j, String value) {
		// Row i picks the mark and column j the value, so this reads one cell of the screen's
		// et2_help grid through AppTestSupport.field.
		EditText et = ((EditText[][]) field(mc, "et2_help"))[i][j];
		et.requestFocus();
		shadowOf(mc).setCurrentFocus(et);	// Robolectric's getCurrentFocus reports only this
		// Focus is set before the text, so this field is the focused one when the change is
		// handled.
		et.setText(value);
	}

	/** Mark 0 (every unlisted day) becomes an inverted triangle with a cyan frame. */
	private void changeMarkZero() {
		open();
		type(0, 0, "3");
		type(0, 1, "5");
		// Shape 3 and frame 5 are accepted values, so settei is expected to close the screen
		// rather than show the error dialog.
		mc.findViewById(R.id.btn_mc_settei).performClick();
		assertTrue(mc.isFinishing());
		// Passes mc's result to main, which then redraws the calendar with the new mark 0.
		AppTestSupport.deliverResult(main, mc);
	}

	private static String read(File f) throws Exception {
		// Shift_JIS is the encoding the other tests use when they write these data files.
		return new String(Files.readAllBytes(f.toPath()), Charset.forName("Shift_JIS"));
	}

	@Test
	public void fieldsShowTheMarksAndTypingUpdatesThePreview() {
		open();
		EditText[][] et = field(mc, "et2_help");
		assertEquals("1", et[1][0].getText().toString());
		assertEquals("2", et[1][1].getText().toString());
		assertEquals("2", et[1][2].getText().toString());
		ViewPanel vp3 = (ViewPanel) mc.findViewById(R.id.vp3);
		// Typing shape 1 into mark 3 updates its preview panel vp3 at once, with no press of
		// settei.
		type(3, 0, "1");
		assertEquals(1, vp3.getMark_type());
		assertTrue(vp3.isShape());
		// A frame of 9 makes the preview stop drawing a shape, as isShape turns false.
		type(3, 1, "9");
		assertFalse(vp3.isShape());
	}

	@Test
	public void setteiRedrawsTheMainCalendarWithTheNewLooks() {
		changeMarkZero();
		CalendarView cv = field(main, "cv");
		// Index [0][1] is January 2, which the holiday data does not list, so it takes mark 0's
		// looks.
		DayData jan2 = cv.getDayDatas()[0][1];
		assertEquals(3, jan2.getMark_type());
		assertEquals(5, jan2.getFrame_clr());
		// Only shape and frame were typed, so the fill keeps mark 0's default of 0.
		assertEquals(0, jan2.getFill_clr());
	}

	@Test
	public void badValuesShowTheDialogAndCancelChangesNothing() {
		open();
		// Mark 2 is 0,1,1: an empty shape, shape 4, frame 8, each put back after its dialog.
		String[][] bad = {{"0", "", "0"}, {"0", "4", "0"}, {"1", "8", "1"}};
		// Each pass types one bad value, presses settei, expects the error dialog with the screen
		// still open, then types the old value back so that the next case has only one bad field.
		for (String[] b : bad) {
			type(2, Integer.parseInt(b[0]), b[1]);
			mc.findViewById(R.id.btn_mc_settei).performClick();
			assertEquals("数値を確認してください。", AppTestSupport.dialogMessage());
			assertFalse(mc.isFinishing());
			type(2, Integer.parseInt(b[0]), b[2]);
		}
		// Cancel closes the screen without applying the restored values, so January 2 keeps shape
		// 0.
		mc.findViewById(R.id.btn_mc_cancel).performClick();
		assertTrue(mc.isFinishing());
		AppTestSupport.deliverResult(main, mc);
		assertEquals(0, ((CalendarView) field(main, "cv")).getDayDatas()[0][1].getMark_type());
	}

	@Test
	public void endAfterAChangeSavesTheMarksWhenAsked() throws Exception {
		// External storage is reported as mounted, so the save also writes the copy under the
		// public Downloads folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		changeMarkZero();
		main.findViewById(R.id.btn_end).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("マークの形・色定義情報ファイル保存確認画面", shadowOf(dlg).getTitle().toString());
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle();
		assertTrue(main.isFinishing());
		String saved = "3,5,0\n" + DEFAULT_MARKS.substring(6);
		assertEquals(saved, read(new File(main.getFilesDir(), "CalholiData/CALMARK.dat")));
		File pub = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "CalholiData");
		assertEquals(saved, read(new File(pub, "CALMARK.dat")));
	}

	@Test
	public void endAfterAChangeLeavesTheFileWhenNotAsked() throws Exception {
		changeMarkZero();
		main.findViewById(R.id.btn_end).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppTestSupport.idle();
		assertTrue(main.isFinishing());
		// Choosing the negative button still lets main finish, but the file keeps its default
		// content.
		assertEquals(DEFAULT_MARKS, read(new File(main.getFilesDir(), "CalholiData/CALMARK.dat")));
	}
}
