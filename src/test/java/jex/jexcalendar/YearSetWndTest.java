/*
 * Robolectric tests for the year setting screen, which main opens from btn_nensettei. A valid year
 * typed into et2_dispyear and run with btn_ys_jikkou closes the screen, and once deliverResult
 * passes the result back, main's calendar shows that year. Bad input shows an error dialog and
 * keeps the screen open. Pinch and drag gestures scale the screen's fields through its magnify
 * factor and scroll the AllScrollView.
 */
package jex.jexcalendar;

import static jex.jexcalendar.AppTestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YearSetWndTest {
	private JexCalendarActivity main;
	private YearSetWnd ys;

	private void open() {
		main = AppTestSupport.startMain().get();
		main.findViewById(R.id.btn_nensettei).performClick();
		ys = AppTestSupport.openStarted(main, YearSetWnd.class);
	}

	private void enter(String year) {
		EditText et = field(ys, "et2_dispyear");
		et.setText(year);
		ys.findViewById(R.id.btn_ys_jikkou).performClick();
	}

	@Test
	public void enteredYearIsShownOnTheMainCalendar() {
		open();
		EditText et = field(ys, "et2_dispyear");
		assertEquals(View.VISIBLE, et.getVisibility());
		// 2030 is inside the accepted range, so the screen closes on run.
		enter("2030");
		assertTrue(ys.isFinishing());
		AppTestSupport.deliverResult(main, ys);
		CalendarView cv = field(main, "cv");
		assertEquals(2030, cv.getYear());
		// The year's data and the year-month caption are rebuilt for 2030 along with the view's
		// own year.
		assertEquals(2030, cv.getYeardata().year);
		assertEquals("2030年", cv.getYearMonthPanel().getString());
	}

	@Test
	public void badYearsShowTheirErrorAndStay() {
		open();
		// An empty field and year 0 each show a different message.
		enter("");
		assertEquals("数値を入力してください。", AppTestSupport.dialogMessage());
		enter("0");
		assertEquals("年が範囲外です。", AppTestSupport.dialogMessage());
		assertFalse(ys.isFinishing());

		ys.findViewById(R.id.btn_ys_back).performClick();
		assertTrue(ys.isFinishing());
		AppTestSupport.deliverResult(main, ys);
		// Back returns no change, so the calendar keeps the current year.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), ((CalendarView) field(main, "cv")).getYear());
	}

	@Test
	public void pinchZoomsTheScreenAndDragScrollsIt() {
		open();
		AllScrollView scrv = field(ys, "scrv");
		EditText et = field(ys, "et2_dispyear");
		int w = ((FrameLayout.LayoutParams) et.getLayoutParams()).width;
		View snapshot = scrv.getChildAt(0);
		int sw = snapshot.getWidth();
		assertTrue(sw > 0);
		assertEquals(sw, snapshot.getLayoutParams().width);	// the container is sized at first focus
		long t = SystemClock.uptimeMillis();
		// The pinch's finger spacing goes from 50 to 100, giving magnify 2.0; the later pinch
		// multiplies it by 40/100, giving 0.8.
		AppTestSupport.pinch(scrv, t, 100, 100, 50, 100);
		assertEquals(2.0f, (float) field(ys, "magnify"), 0.001f);
		// The field's width and the container's width both double with magnify 2.0.
		assertEquals(2 * w, et.getLayoutParams().width);
		assertEquals(2 * sw, snapshot.getWidth());
		int x = scrv.getScrollX(), y = scrv.getScrollY();
		// Dragging by -60 in both directions moves the content up and left, so both scroll offsets
		// grow.
		AppTestSupport.drag(scrv, t + 2000, 200, 200, -60, -60);
		assertTrue(scrv.getScrollX() > x);
		assertTrue(scrv.getScrollY() > y);

		AppTestSupport.pinch(scrv, t + 4000, 100, 100, 100, 40);	// 0.8: below OBJECT_MAGNIFY
		assertEquals(View.INVISIBLE, et.getVisibility());
	}
}
