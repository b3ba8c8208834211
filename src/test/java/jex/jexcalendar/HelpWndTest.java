/*
 * Robolectric tests for the help screen. One test opens it through six entry points: two buttons
 * and two popup entries on the main screen, plus the help buttons of the mark change and day count
 * screens. It checks that each shows the whole text of its asset and the right title, and that the
 * back button finishes the screen. Other tests check pinch zoom and drag scrolling of the text,
 * and an empty text for a missing file.
 */
package jex.jexcalendar;

import static jex.jexcalendar.AppTestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HelpWndTest {
	private static final String MAIN = "help/KARENDAR_HELP.txt";
	private static final String MARKSET = "help/MarkSet_Dell.txt";

	/**
	 * Decodes the asset's bytes as Shift_JIS, which is the same text the screen is expected to
	 * show.
	 */
	private static String asset(String name) throws Exception {
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString("Shift_JIS");
		}
	}

	/** Opens the help screen that from started, checks its text and title, and closes it. */
	private static HelpWnd assertHelp(Activity from, String file, String title) throws Exception {
		HelpWnd help = AppTestSupport.openStarted(from, HelpWnd.class);
		assertEquals(asset(file), ((TextView) help.findViewById(R.id.tv_helptext)).getText().toString());
		assertEquals(title, help.getTitle().toString());
		help.findViewById(R.id.btn_he_back).performClick();
		assertTrue(help.isFinishing());
		return help;
	}

	private static void popupEntry(JexCalendarActivity main, int id) {
		// The menu key opens the popup menu, and the given entry is then clicked.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	@Test
	public void eachWayInOpensItsOwnText() throws Exception {
		JexCalendarActivity main = AppTestSupport.startMain().get();
		main.findViewById(R.id.btn_help).performClick();
		assertHelp(main, MAIN, "万年カレンダー画面のHELP画面");
		main.findViewById(R.id.btn_marksettei).performClick();
		assertHelp(main, MARKSET, "マークの設定/削除の方法");
		popupEntry(main, R.id.popup_help);
		assertHelp(main, MAIN, "万年カレンダー画面のHELP画面");
		popupEntry(main, R.id.popup_marksettei);
		assertHelp(main, MARKSET, "マークの設定/削除の方法");

		main.findViewById(R.id.btn_markhenko).performClick();
		MarkChangeWnd mc = AppTestSupport.openStarted(main, MarkChangeWnd.class);
		mc.findViewById(R.id.btn_mc_help).performClick();
		assertHelp(mc, "help/MarkChange.txt", "マークの変更画面のHELP画面");

		main.findViewById(R.id.btn_nissu).performClick();
		NissuKeisanWnd nk = AppTestSupport.openStarted(main, NissuKeisanWnd.class);
		nk.findViewById(R.id.btn_nk_help).performClick();
		assertHelp(nk, "help/KEISAN_HELP.txt", "日数計算画面のHELP画面");
	}

	@Test
	public void pinchZoomsTheTextAndDragScrollsIt() {
		JexCalendarActivity main = AppTestSupport.startMain().get();
		main.findViewById(R.id.btn_help).performClick();
		HelpWnd help = AppTestSupport.openStarted(main, HelpWnd.class);
		AllScrollView scrv = field(help, "scrv");
		long t = SystemClock.uptimeMillis();
		// Finger spacing goes from 50 to 75, and the test expects a zoom factor of 75 / 50 = 1.5.
		AppTestSupport.pinch(scrv, t, 100, 100, 50, 75);
		assertEquals(1.5f, (float) field(help, "magnify"), 0.001f);
		int x = scrv.getScrollX(), y = scrv.getScrollY();
		// The drag starts two seconds later, after the pinch has ended. Moving the finger up and
		// left by 60 and 100 should pan toward larger offsets on both axes, since AllScrollView
		// scrolls by the previous position minus the current one.
		AppTestSupport.drag(scrv, t + 2000, 200, 300, -60, -100);
		assertTrue(scrv.getScrollX() > x);
		assertTrue(scrv.getScrollY() > y);
	}

	@Test
	public void missingHelpFileLeavesTheTextEmpty() {
		// Opens the screen directly with an asset name that does not exist.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), HelpWnd.class)
				.putExtra("HELP_FILENAME", "help/none.txt").putExtra("HELP_TITLE", "HELP");
		ActivityController<HelpWnd> c = Robolectric.buildActivity(HelpWnd.class, in).setup();
		c.windowFocusChanged(true);
		assertEquals("", ((TextView) c.get().findViewById(R.id.tv_helptext)).getText().toString());
	}
}
