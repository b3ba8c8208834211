/*
 * Pans one oversized child in both directions and passes every raw touch event to an optional
 * listener. dispatchTouchEvent gives each event to the listener before normal dispatch.
 * onInterceptTouchEvent and onTouchEvent both feed one drag state machine, which keeps the last
 * finger position and a dragging flag across events. A drag that passes the touch slop notifies
 * the listener once, then moves the offset with clamped scrollTo calls, and each offset change
 * goes back to the listener through onScrollChanged.
 */
package jex.jexcalendar;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Scrolls its one larger child on both axes; the child is measured at its own size. Every touch
 * event goes to the listener first (for pinch zoom); a one-finger drag scrolls, and is taken from
 * the children only once it is a drag, so taps still reach them.
 */
public class AllScrollView extends FrameLayout {

	private AllScrollListener listener = null;
	private final int touchSlop;
	private float last_x, last_y;
	private boolean dragging = false;

	public AllScrollView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAllScrollListener(AllScrollListener listener) {
		this.listener = listener;
	}

	// 子は縦横とも制限なしで測り、子自身の大きさで置く(ScrollView と同じく子の layout_width/height は見ない)
	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// Without the unspecified specs the child would be clamped to this view's size, and there
		// would be nothing to scroll.
		child.measure(unspecified, unspecified);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (listener != null) {
			listener.onTouchGesture(event);
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// This returns true only once a drag has begun. From then on the children get a cancel and
		// the rest of the gesture comes to onTouchEvent.
		return drag(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		drag(event);
		return true;
	}

	// 1本指のドラッグでスクロールする。ドラッグ中なら true
	private boolean drag(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last_x = event.getX();
			last_y = event.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 残った指の位置から続ける
			int keep = (event.getActionIndex() == 0) ? 1 : 0;
			last_x = event.getX(keep);
			last_y = event.getY(keep);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() != 1) {
				break;	// 2本指はズーム
			}
			float dx = last_x - event.getX();
			float dy = last_y - event.getY();
			// Inside the slop, last_x/last_y stay at the down point, so the first scroll covers
			// the whole distance the finger has moved.
			if (!dragging && Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
				break;
			}
			if (!dragging) {
				dragging = true;
				if (listener != null) {
					listener.onSetStartScroll();
				}
			}
			View child = getChildAt(0);
			if (child != null) {
				// dx is the last position minus the current one, so a finger moving left 60 px
				// scrolls right 60 px. When the child is smaller than the view, the upper bound is
				// negative and max pins the offset at 0.
				int x = Math.max(0, Math.min(getScrollX() + (int) dx, child.getWidth() - getWidth()));
				int y = Math.max(0, Math.min(getScrollY() + (int) dy, child.getHeight() - getHeight()));
				scrollTo(x, y);
			}
			last_x = event.getX();
			last_y = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null) {
			listener.onChangeScroll(l, t);
		}
	}

	public interface AllScrollListener {
		void onChangeScroll(int x, int y);
		void onSetStartScroll();
		void onTouchGesture(MotionEvent event);
	}
}
