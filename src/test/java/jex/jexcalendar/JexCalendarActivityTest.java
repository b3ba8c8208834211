package jex.jexcalendar;

import static jex.jexcalendar.AppTestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JexCalendarActivityTest {

	@Test
	public void startShowsThisYearWithTodaySelectedAndHolidayMarks() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		JexCalendarActivity a = AppTestSupport.startMain().get();
		CalendarView cv = field(a, "cv");
		Calendar today = Calendar.getInstance();
		assertEquals(today.get(Calendar.YEAR), cv.getYear());
		assertEquals(today.get(Calendar.MONTH) + 1, cv.getMonth());
		assertEquals(today.get(Calendar.DATE), cv.getDay());
		File pub = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "CalholiData");
		assertTrue(new File(pub, "CALHOLI.dat").isFile());
		assertTrue(new File(pub, "CALMARK.dat").isFile());

		// The default data lists 2026/01/01 with mark 1 (circle, red frame, red fill).
		while (cv.getYear() > 2026) {
			a.findViewById(R.id.btn_backspace).performClick();
		}
		DayData newYear = cv.getDayDatas()[0][0];
		assertEquals(1, newYear.getMark_type());
		assertEquals(2, newYear.getFrame_clr());
		assertEquals(2, newYear.getFill_clr());
		assertEquals(0, cv.getDayDatas()[0][1].getMark_type());
	}

	@Test
	public void unreadableMarkFileShowsErrorAndOkEndsTheApp() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "CalholiData");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "CALMARK.dat"))) {
			out.write("not a mark table\n".getBytes("Shift_JIS"));
		}
		JexCalendarActivity a = Robolectric.buildActivity(JexCalendarActivity.class).setup().get();
		AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("CALHOLI.datおよびCALMARK.datが読込めませんでした。", shadowOf(dlg).getMessage().toString());
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle();
		assertTrue(a.isFinishing());
	}
}
