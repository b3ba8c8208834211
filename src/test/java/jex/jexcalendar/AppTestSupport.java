package jex.jexcalendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Drives the app's screens the way Android and a user's fingers do. */
final class AppTestSupport {
	private AppTestSupport() {}

	/** Runs main-looper work until the condition holds (the data is read on a worker thread). */
	static void idleUntil(BooleanSupplier done) {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out");
	}

	/** Create, start, resume, the data read, then the first window focus. */
	static ActivityController<JexCalendarActivity> startMain() {
		ActivityController<JexCalendarActivity> c = Robolectric.buildActivity(JexCalendarActivity.class);
		// A touch screen: no view holds the focus, so the menu key reaches the activity.
		((Instrumentation) field(c.get(), "mInstrumentation")).setInTouchMode(true);
		c.setup();
		idleUntil(() -> field(c.get(), "cmt") != null);
		c.windowFocusChanged(true);
		idle();
		return c;
	}

	/** Android hands a started screen, and a result, a parcelled copy of the Intent. */
	static Intent parcelled(Intent in) {
		Parcel p = Parcel.obtain();
		in.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent out = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return out;
	}

	/** Opens the screen that from started last, up to its first window focus. */
	static <T extends Activity> T openStarted(Activity from, Class<T> cls) {
		Intent started = shadowOf(from).getNextStartedActivity();
		if (!cls.getName().equals(started.getComponent().getClassName())) {
			throw new AssertionError("started " + started.getComponent());
		}
		ActivityController<T> c = Robolectric.buildActivity(cls, parcelled(started)).setup();
		idle();
		c.windowFocusChanged(true);
		idle();
		return c.get();
	}

	/** Hands the closed screen's result back to the screen that started it for a result. */
	static void deliverResult(Activity from, Activity closed) {
		Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
		Intent result = shadowOf(closed).getResultIntent();
		shadowOf(from).receiveResult(request, shadowOf(closed).getResultCode(),
				result == null ? null : parcelled(result));
	}

	/** The message of the dialog shown last. */
	static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A touch event with one pointer per x,y pair (pointer ids 0, 1, ...). */
	static MotionEvent touch(long down, long at, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(down, at, action, n, pp, pc, 0, 0, 1f, 1f, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	/**
	 * Two fingers on a horizontal line through (cx, cy), spread from one distance to another;
	 * each move gets its frame (layout) before the next.
	 */
	static void pinch(View v, long t, float cx, float cy, float from, float to) {
		v.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, cx - from / 2, cy));
		v.dispatchTouchEvent(touch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN
				| (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - from / 2, cy, cx + from / 2, cy));
		float d = from;
		for (int i = 1; i < 100; i++) {
			v.dispatchTouchEvent(touch(t, t + 10 + 10 * i, MotionEvent.ACTION_MOVE, cx - d / 2, cy, cx + d / 2, cy));
			idle();
			if (d == to) {
				break;
			}
			d = (to > from) ? Math.min(to, d + 40) : Math.max(to, d - 40);
		}
		v.dispatchTouchEvent(touch(t, t + 500, MotionEvent.ACTION_POINTER_UP
				| (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - to / 2, cy, cx + to / 2, cy));
		v.dispatchTouchEvent(touch(t, t + 510, MotionEvent.ACTION_UP, cx - to / 2, cy));
	}

	/** One finger from (x, y) moved by (dx, dy) in five steps. */
	static void drag(View v, long t, float x, float y, float dx, float dy) {
		v.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, x, y));
		for (int i = 1; i <= 5; i++) {
			v.dispatchTouchEvent(touch(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5));
		}
		v.dispatchTouchEvent(touch(t, t + 120, MotionEvent.ACTION_UP, x + dx, y + dy));
	}

	static void doubleTap(View v, long t, float x, float y) {
		v.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, x, y));
		v.dispatchTouchEvent(touch(t, t + 50, MotionEvent.ACTION_UP, x, y));
		v.dispatchTouchEvent(touch(t + 100, t + 100, MotionEvent.ACTION_DOWN, x, y));
		v.dispatchTouchEvent(touch(t + 100, t + 150, MotionEvent.ACTION_UP, x, y));
	}

	static <T> T field(Object o, String name) {
		return ReflectionHelpers.getField(o, name);
	}
}
