/*
 * Robolectric tests of the main calendar screen, driven through its buttons, key events, popup
 * menu and touch gestures with the helpers in AppTestSupport. They check the start state: this
 * year, today, holiday marks and the data copies in Downloads. They also check a fatal error for
 * an unreadable mark file, and cursor moves by day, week, month and year, including month ends,
 * leap days and the year 1 and 9999 limits. The rest cover double taps, pinch zoom, drag and fling
 * panning, the popup menu and ending the app. Most tests share the activity and calendar view
 * fields set by start().
 */
package jex.jexcalendar;

import static jex.jexcalendar.AppTestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JexCalendarActivityTest {

	@Test
	public void startShowsThisYearWithTodaySelectedAndHolidayMarks() {
		// With external storage mounted, the start is expected to leave copies of both data files
		// in Downloads/CalholiData.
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
			// Each backspace steps back one year until 2026 is shown.
			a.findViewById(R.id.btn_backspace).performClick();
		}
		DayData newYear = cv.getDayDatas()[0][0];
		assertEquals(1, newYear.getMark_type());
		assertEquals(2, newYear.getFrame_clr());
		assertEquals(2, newYear.getFill_clr());
		assertEquals(0, cv.getDayDatas()[0][1].getMark_type());
		// Each day sits under its weekday column (日 … 土 after the month's label column).
		int p = cv.getPanelSize();
		assertEquals(5 * p, newYear.getRect().left);				// Thursday
		assertEquals(7 * p, cv.getDayDatas()[0][2].getRect().left);	// Saturday 1/3
		assertEquals(p, cv.getDayDatas()[0][3].getRect().left);		// Sunday 1/4, next row
		// January 4 starts the next row, exactly one panel below January 1.
		assertEquals(newYear.getRect().top + p, cv.getDayDatas()[0][3].getRect().top);
	}

	@Test
	public void unreadableMarkFileShowsErrorAndOkEndsTheApp() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "CalholiData");
		dir.mkdirs();
		// A line that is not three comma-separated numbers makes the mark table read fail.
		try (FileOutputStream out = new FileOutputStream(new File(dir, "CALMARK.dat"))) {
			out.write("not a mark table\n".getBytes("Shift_JIS"));
		}
		// startMain waits for the cmt field, so here the activity is built directly and the test
		// waits for the error dialog instead.
		JexCalendarActivity a = Robolectric.buildActivity(JexCalendarActivity.class).setup().get();
		AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("CALHOLI.datおよびCALMARK.datが読込めませんでした。", shadowOf(dlg).getMessage().toString());
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle();
		assertTrue(a.isFinishing());
	}

	private JexCalendarActivity a;
	private CalendarView cv;

	private void start() {
		a = AppTestSupport.startMain().get();
		cv = field(a, "cv");
	}

	private void press(int id, int times) {
		for (int i = 0; i < times; i++) {
			a.findViewById(id).performClick();
		}
	}

	private void assertDate(LocalDate d) {
		assertEquals(d.getYear(), cv.getYear());
		assertEquals(d.getMonthValue(), cv.getMonth());
		assertEquals(d.getDayOfMonth(), cv.getDay());
	}

	/** The year-set screen's result, as YearSetWnd returns it. */
	private void setYear(int year) {
		press(R.id.btn_nensettei, 1);
		Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("RES_YEARSET", year));
	}

	@Test
	public void moveButtonsMoveTheCursor() {
		start();
		LocalDate today = LocalDate.now();
		press(R.id.btn_arrowright, 1);
		assertDate(today.plusDays(1));
		// Left undoes the step, so the week move starts from today.
		press(R.id.btn_arrowleft, 1);
		press(R.id.btn_arrowdown, 1);
		assertDate(today.plusWeeks(1));
		// Two steps up from +1 week land on -1 week.
		press(R.id.btn_arrowup, 2);
		assertDate(today.minusWeeks(1));
		press(R.id.btn_home, 1);
		press(R.id.btn_pagedown, 1);
		assertDate(today.plusMonths(1));
		press(R.id.btn_pageup, 1);
		press(R.id.btn_tab, 1);
		assertDate(today.plusYears(1));
		assertEquals(today.getYear() + 1, cv.getYeardata().year);
		assertEquals((today.getYear() + 1) + "年", cv.getYearMonthPanel().getString());
		press(R.id.btn_backspace, 2);
		assertDate(today.minusYears(1));
		press(R.id.btn_home, 1);
		assertDate(today);
		// Space jumps to December 31 of the shown year, and pressing it again returns to the
		// previous date.
		press(R.id.btn_space, 1);
		assertDate(LocalDate.of(today.getYear(), 12, 31));
		press(R.id.btn_space, 1);
		assertDate(today);

		// A redraw draws each day's number once, over its mark: "15" once in each month.
		ShadowCanvas drawn = shadowOf(cv.getCanvas());
		// Clears the recorded drawing so that only the redraw caused by the next move is counted.
		drawn.resetCanvasHistory();
		press(R.id.btn_arrowright, 1);
		int fifteenths = 0;
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
			fifteenths += "15".equals(drawn.getDrawnTextEvent(i).text) ? 1 : 0;
		}
		// There are twelve months with one 15th each, so a day drawn twice would raise the count.
		assertEquals(12, fifteenths);
	}

	@Test
	public void weekAndMonthMovesAcrossMonthAndYearEnds() {
		start();
		int y = LocalDate.now().getYear();
		press(R.id.btn_space, 1);			// to: 12/31
		press(R.id.btn_arrowleft, 3);
		press(R.id.btn_arrowdown, 1);		// 12/28 + one week
		assertDate(LocalDate.of(y + 1, 1, 4));
		assertEquals(y + 1, cv.getYeardata().year);
		press(R.id.btn_arrowup, 1);
		assertDate(LocalDate.of(y, 12, 28));
		press(R.id.btn_arrowright, 3);
		press(R.id.btn_pagedown, 1);		// 12/31 + one month
		assertDate(LocalDate.of(y + 1, 1, 31));
		press(R.id.btn_pagedown, 1);		// 1/31 + one month
		// February of the next year has no 31st, so the date clamps to its last day, as
		// LocalDate.plusMonths does.
		assertDate(LocalDate.of(y + 1, 1, 31).plusMonths(1));

		setYear(2028);
		press(R.id.btn_home, 1);
		setYear(2028);
		press(R.id.btn_space, 1);			// 2028/12/31
		// Nine months back from 12/31 is 3/31.
		press(R.id.btn_pageup, 9);
		assertDate(LocalDate.of(2028, 3, 31));
		press(R.id.btn_pageup, 1);			// 3/31 - one month in a leap year
		assertDate(LocalDate.of(2028, 2, 29));
		setYear(2029);						// 2/29 becomes 2/28
		assertDate(LocalDate.of(2029, 2, 28));
		press(R.id.btn_pagedown, 2);		// 4/30, the base day still 31
		setYear(2030);
		assertDate(LocalDate.of(2030, 4, 30));
	}

	@Test
	public void movesPastYear1Or9999ShowTheErrorAndStay() {
		start();
		setYear(9999);
		press(R.id.btn_tab, 1);
		assertEquals("西暦10000年以上のカレンダーには対応できません。", AppTestSupport.dialogMessage());
		assertEquals(9999, cv.getYear());
		// From 9999/12/31, even a one-day step would reach year 10000.
		press(R.id.btn_space, 1);
		press(R.id.btn_arrowright, 1);
		assertEquals("西暦10000年以上のカレンダーには対応できません。", AppTestSupport.dialogMessage());
		assertDate(LocalDate.of(9999, 12, 31));

		setYear(1);
		press(R.id.btn_backspace, 1);
		assertEquals("西暦0年以下のカレンダーには対応できません。", AppTestSupport.dialogMessage());
		assertEquals(1, cv.getYear());
		press(R.id.btn_home, 1);
		setYear(1);
		// Starting from today's month in year 1, the first presses reach January. The rest would
		// enter year 0, so the error shows and the month stays at 1.
		press(R.id.btn_pageup, 12);
		assertEquals("西暦0年以下のカレンダーには対応できません。", AppTestSupport.dialogMessage());
		assertEquals(1, cv.getMonth());
	}

	@Test
	public void doubleTapOnADaySelectsIt() {
		start();
		// Picks a day other than the current one, so a tap on it must move the selection. Row 1 is
		// February.
		int day = (cv.getMonth() == 2 && cv.getDay() == 10) ? 11 : 10;
		android.graphics.Rect r = cv.getDayDatas()[1][day - 1].getRect();
		// The tap goes to the calendar area at the centre of that day's rectangle.
		AppTestSupport.doubleTap(a.findViewById(R.id.fl_ca), SystemClock.uptimeMillis(), r.exactCenterX(), r.exactCenterY());
		assertEquals(2, cv.getMonth());
		assertEquals(day, cv.getDay());
	}

	@Test
	public void pinchZoomsTheCalendarAndDragPansIt() {
		start();
		View area = a.findViewById(R.id.fl_ca);
		CalendarCanvas canvas = (CalendarCanvas) ((android.view.ViewGroup) area).getChildAt(0);
		int w = canvas.getViewWidth();
		long t = SystemClock.uptimeMillis();
		// Finger spacing goes 50, 90, 100, and the test expects a zoom of 100 / 50 = 2 with the
		// canvas width doubled.
		AppTestSupport.pinch(area, t, 100, 100, 50, 100);
		assertEquals(2.0f, (float) field(a, "magnify"), 0.001f);
		assertEquals(2 * w, canvas.getViewWidth());
		int x = canvas.getScrollX(), y = canvas.getScrollY();
		// Moving the finger up and left should raise both scroll offsets.
		AppTestSupport.drag(area, t + 2000, 200, 200, -60, -60);
		assertTrue(canvas.getScrollX() > x);
		assertTrue(canvas.getScrollY() > y);
	}

	/** A quick flick by (dx, dy), then the frames that run the fling; the offsets at the lift and after. */
	private int[] flick(View area, CalendarCanvas canvas, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		area.dispatchTouchEvent(AppTestSupport.touch(t, t, MotionEvent.ACTION_DOWN, 150, 150));
		for (int i = 1; i <= 3; i++) {
			// Three moves within 30 ms and a lift at 40 ms make a fast gesture, so a fling should
			// follow the lift.
			area.dispatchTouchEvent(AppTestSupport.touch(t, t + 10 * i, MotionEvent.ACTION_MOVE, 150 + dx * i / 3, 150 + dy * i / 3));
		}
		area.dispatchTouchEvent(AppTestSupport.touch(t, t + 40, MotionEvent.ACTION_UP, 150 + dx, 150 + dy));
		int[] at = {canvas.getScrollX(), canvas.getScrollY(), 0, 0};
		// Runs 200 steps of 16 ms, each followed by computeScroll to advance the fling by one
		// frame.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			canvas.computeScroll();
		}
		at[2] = canvas.getScrollX();
		at[3] = canvas.getScrollY();
		return at;
	}

	@Test
	public void flingGoesOnAfterTheLiftAndStopsAtTheEdge() {
		start();
		View area = a.findViewById(R.id.fl_ca);
		CalendarCanvas canvas = (CalendarCanvas) ((android.view.ViewGroup) area).getChildAt(0);
		// Zooms in first, with spacing from 40 to 120, so the canvas is larger than the area and
		// can scroll.
		AppTestSupport.pinch(area, SystemClock.uptimeMillis(), 100, 100, 40, 120);
		int[] left = flick(area, canvas, -60, 0);	// a straight flick goes on too
		// The fling must add movement in the flick's direction, but no more than 100 px past where
		// the lift left it.
		assertTrue(left[2] > left[0] && left[2] <= left[0] + 100);
		// A purely horizontal flick must not move the vertical offset.
		assertEquals(left[1], left[3]);
		int[] up = flick(area, canvas, -60, -60);
		assertTrue(up[2] > up[0] && up[2] <= up[0] + 100);
		assertTrue(up[3] > up[1] && up[3] <= up[1] + 100);
		int[] down = flick(area, canvas, 60, 60);
		assertTrue(down[2] < down[0] && down[2] >= down[0] - 100);
		assertTrue(down[3] < down[1] && down[3] >= down[1] - 100);
		// Repeated flicks toward the origin must never go below zero and must finally rest at the
		// top left edge.
		for (int i = 0; i < 10; i++) {
			int[] at = flick(area, canvas, 30, 30);
			assertTrue(at[2] >= 0 && at[3] >= 0);
		}
		assertEquals(0, canvas.getScrollX());
		assertEquals(0, canvas.getScrollY());
	}

	private PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private String popupText(int id) {
		return ((TextView) popup().getContentView().findViewById(id)).getText().toString();
	}

	@Test
	public void popupMenuShowsFromToAndReshowsAfterAMove() {
		start();
		LocalDate today = LocalDate.now();
		// The menu key shows the popup. At today's date its label reads "from", and its last entry
		// reads 終了.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		PopupWindow first = popup();
		assertTrue(first.isShowing());
		assertEquals(String.format("from: %02d/%02d", today.getMonthValue(), today.getDayOfMonth()), popupText(R.id.popup_fromto));
		assertEquals("終了", popupText(R.id.popup_end));

		popup().getContentView().findViewById(R.id.popup_arrowright).performClick();
		// Lets the delayed work after the click run; the test then expects a new popup in place of
		// the first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		LocalDate next = today.plusDays(1);
		assertDate(next);
		assertNotSame(first, popup());
		assertFalse(first.isShowing());
		assertTrue(popup().isShowing());
		assertEquals(String.format("from: %02d/%02d", next.getMonthValue(), next.getDayOfMonth()), popupText(R.id.popup_fromto));
		// After a move, the last entry reads 戻る instead of 終了.
		assertEquals("戻る", popupText(R.id.popup_end));

		popup().getContentView().findViewById(R.id.popup_space).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		// At 12/31 the label shows "to" instead of "from".
		assertEquals("to: 12/31", popupText(R.id.popup_fromto));

		popup().getContentView().findViewById(R.id.popup_end).performClick();	// 戻る closes the popup
		assertFalse(popup().isShowing());
		assertFalse(a.isFinishing());

		// The menu key toggles: the first press shows the popup and the second hides it.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(popup().isShowing());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertFalse(popup().isShowing());
	}

	@Test
	public void doubleTapOnAnEmptySpaceOpensThePopupAndItsEndEndsTheApp() {
		start();
		// A double tap on the emp_space2 view at (5, 5) opens the popup, with 終了 as its last
		// entry.
		AppTestSupport.doubleTap(a.findViewById(R.id.emp_space2), SystemClock.uptimeMillis(), 5, 5);
		assertTrue(popup().isShowing());
		assertEquals("終了", popupText(R.id.popup_end));
		popup().getContentView().findViewById(R.id.popup_end).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void endWithoutMarkChangesEndsAtOnce() {
		start();
		press(R.id.btn_end, 1);
		assertTrue(a.isFinishing());
		// No confirmation dialog appears when no mark was changed.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}
}
