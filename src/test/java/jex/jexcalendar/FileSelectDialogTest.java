/*
 * Robolectric tests for picking a holiday file through the file selection dialog. Each test writes
 * Shift_JIS files for the current year into the mounted public Downloads folder and starts the
 * main screen with AppTestSupport. It then reads the mark of January 2 from the calendar view to
 * see which holiday data is shown. The tests cover three cases: a good file that stays chosen
 * after a restart, a file with a bad date that is rejected with a message, and a remembered file
 * that no longer exists.
 */
package jex.jexcalendar;

import static jex.jexcalendar.AppTestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileSelectDialogTest {
	/**
	 * The data lines use this year so that they land in the year shown at start.
	 */
	private final int y = LocalDate.now().getYear();
	private File downloads;

	@Before
	public void mount() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		downloads.mkdirs();
	}

	private File write(String name, String text) throws Exception {
		File f = new File(downloads, name);
		Files.write(f.toPath(), text.getBytes(Charset.forName("Shift_JIS")));
		return f;
	}

	private static DayData jan2(JexCalendarActivity main) {
		// Month index 0 and day index 1 give January 2.
		return ((CalendarView) field(main, "cv")).getDayDatas()[0][1];
	}

	/** 休日データ, ファイル選択, the file's name in the list, then OK. */
	private static void choose(JexCalendarActivity main, String name) {
		main.findViewById(R.id.btn_calholi).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		dlg.findViewById(R.id.btn_fsd_filesel).performClick();
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		int index = Arrays.asList(shadowOf(list).getItems()).indexOf(name);
		shadowOf(list).clickOnItem(index);
		assertTrue(((TextView) dlg.findViewById(R.id.actv_fsd_filepath)).getText().toString().endsWith(name));
		dlg.findViewById(R.id.btn_fsd_ok).performClick();
		AppTestSupport.idle();
	}

	@Test
	public void chosenFileIsShownAndStillReadAfterARestart() throws Exception {
		write("CALHOLI_MY.dat", y + "/01/02,3\n");
		JexCalendarActivity main = AppTestSupport.startMain().get();
		// Before the choice, January 2 has no mark in the default data.
		assertEquals(0, jan2(main).getMark_type());
		choose(main, "CALHOLI_MY.dat");
		assertEquals(2, jan2(main).getMark_type());		// mark 3: triangle, green frame
		assertEquals(4, jan2(main).getFrame_clr());

		// A second activity is built over the same app storage, so the choice must have been
		// remembered.
		JexCalendarActivity again = AppTestSupport.startMain().get();
		assertEquals(2, jan2(again).getMark_type());
	}

	@Test
	public void unreadableFileShowsTheErrorAndKeepsTheDisplay() throws Exception {
		// February 30 fails the date check, so the whole file is rejected.
		File bad = write("CALHOLI_BAD.dat", y + "/02/30,1\n");
		JexCalendarActivity main = AppTestSupport.startMain().get();
		main.findViewById(R.id.btn_calholi).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		// Cancel just closes the dialog; the file is then chosen through a fresh one.
		dlg.findViewById(R.id.btn_fsd_cancel).performClick();
		assertFalse(dlg.isShowing());

		choose(main, "CALHOLI_BAD.dat");
		assertEquals(bad.getPath() + "が読込めませんでした。表示は反映されません。",
				AppTestSupport.dialogMessage());
		assertEquals(0, jan2(main).getMark_type());
	}

	@Test
	public void rememberedExternalFileThatIsGoneFallsBackToTheDefault() throws Exception {
		// Points the saved settings at an external file that is never created.
		RuntimeEnvironment.getApplication().getSharedPreferences("JexCalendar", Context.MODE_PRIVATE).edit()
				.putString("CalholiPath", new File(downloads, "CALHOLI_GONE.dat").getPath())
				.putBoolean("ExternalStorageFlg", true).commit();
		ActivityController<JexCalendarActivity> c = Robolectric.buildActivity(JexCalendarActivity.class).setup();
		// The notice comes before the data are loaded. After OK, the test waits for the mark table
		// as startMain does.
		AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("外部ストレージ内の休日データファイルが読込めません。\nデフォルトの休日データファイルを読込みます。",
				shadowOf(notice).getMessage().toString());
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.idleUntil(() -> field(c.get(), "cmt") != null);
		c.windowFocusChanged(true);
		AppTestSupport.idle();
		CalendarView cv = field(c.get(), "cv");
		assertEquals(y, cv.getYear());
		File used = field(c.get(), "calholiPath");
		// The fallback is the copy under the app's files directory.
		assertEquals(new File(c.get().getFilesDir(), "CalholiData/CALHOLI.dat"), used);
	}
}
