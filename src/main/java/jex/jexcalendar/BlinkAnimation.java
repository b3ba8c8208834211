/*
 * Draws a blinking cursor over today's cell on the calendar view's canvas. Each animation frame
 * redraws the cached today bitmap at the view's today rect, and in the second half of each run
 * also draws a rectangle in the cursor color. changeCursor replaces the cached bitmap with a fresh
 * one from the view.
 */
package jex.jexcalendar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class BlinkAnimation extends Animation {
	CalendarView cv = null;
	Bitmap cur_bitmap = null;

	public BlinkAnimation(CalendarView cv) {
		this.cv = cv;
		cur_bitmap = cv.getTodayBitmap();
	}

	public void changeCursor() {
		if (cur_bitmap != null) {
			cur_bitmap = null;
		}
		cur_bitmap = cv.getTodayBitmap();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);

		Rect rect = cv.getTodayRect();
		Paint paint = cv.getTodayPaint();
		Canvas canvas = cv.getCanvas();
		// The first half shows only the bitmap, and the second half adds the rectangle, so the
		// cursor appears and disappears once per run.
		if (interpolatedTime < 0.5f) {
			canvas.drawBitmap(cur_bitmap, rect.left, rect.top, paint);
		} else {
			canvas.drawBitmap(cur_bitmap, rect.left,
					rect.top, paint);
			paint.setColor(PaintData.CURSOR_COLOR);
			canvas.drawRect(rect, paint);
		}
	}
}
