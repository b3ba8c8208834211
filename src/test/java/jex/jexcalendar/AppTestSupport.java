package jex.jexcalendar;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Starts the main screen the way Android does and waits for its worker thread. */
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
		ActivityController<JexCalendarActivity> c = Robolectric.buildActivity(JexCalendarActivity.class).setup();
		idleUntil(() -> field(c.get(), "cmt") != null);
		c.windowFocusChanged(true);
		idle();
		return c;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T> T field(Object o, String name) {
		return ReflectionHelpers.getField(o, name);
	}
}
