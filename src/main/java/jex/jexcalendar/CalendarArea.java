/*
 * Detects two-finger pinch gestures on a frame layout and reports the zoom to a registered
 * listener. When the second finger lands, the start positions, distance, center, first child's
 * scroll offset and current magnification are recorded. Each two-finger move then computes a new
 * magnification from the ratio of current to start distance, rounds it to one decimal and clamps
 * it to 1.0–3.0. The move then passes both centers, the start scroll and the magnifications to the
 * listener. Handled events are consumed before children see them.
 */
package jex.jexcalendar;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.math.BigDecimal;

public class CalendarArea extends FrameLayout {
	
	private static final float MAGNIFY_MAX = 3.0f;
	private static final float MAGNIFY_MIN = 1.0f;
	
	private static final float THRESHOLD = 200;
	/**
	 * These are the largest per-axis jumps in pixels allowed between consecutive move samples; a
	 * larger jump drops that event.
	 */
	private static final float THRESHOLD_X = 200;
	private static final float THRESHOLD_Y = 200;
	private float magnify = 1.0f;
	private float magnify_start = 1.0f;
	private float magnify_prev = 1.0f;
	private Point org_start = new Point();
	private PointF[] touch_start = new PointF[2];
	private PointF[] touch_prev = new PointF[2];
	private PointF center_start = new PointF();	// スケーリング開始した時点の中心座標。
	private PointF center_now = new PointF();
	/**
	 * This stays 0 until the first pinch starts, and moves are ignored while it is not positive.
	 */
	private float dist_start = 0.0f;

	private CalendarAreaListener listener = null;

	public CalendarArea(Context context) {
		super(context);
		init(context);
	}

	public CalendarArea(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CalendarArea(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.setLongClickable(true);
		touch_start[0] = new PointF();
		touch_start[1] = new PointF();
		touch_prev[0] = new PointF();
		touch_prev[1] = new PointF();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Checking the pinch first lets this layout consume two-finger events, so only unhandled
		// events reach the children.
		if (onTouchEvent(event)) {
			return true;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		int pointer_count = event.getPointerCount();
		int idx = event.getActionIndex();

		switch (action) {
		// マルチタッチ
		case MotionEvent.ACTION_POINTER_DOWN:
			// Only the moment a second finger lands starts a pinch; a third finger is ignored.
			if (pointer_count == 2 && idx == 1) {
				return getMultiTouchStart(event);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves with any other pointer count return false and go on to the children.
			if (pointer_count == 2) {
				return setZoomEvent(event);
			}
			break;
		}

		return false;
	}

	/**
	 * マルチタッチスケーリング開始
	 * @param event
	 * @return
	 */
	private boolean getMultiTouchStart(MotionEvent event) {

		int[] ids = new int[2];
		int[] index = new int[2];
		PointF[] p = new PointF[2];
		PointF[] prev = new PointF[2];

		// 各指のポインタidを取得
		int count = event.getPointerCount();
		for (int i = 0; i < count; i++) {
			ids[i] = event.getPointerId(i);
			index[i] = event.findPointerIndex(ids[i]);
			if (index[i] == MotionEvent.INVALID_POINTER_ID) {
				return false;
			}
			p[i] = new PointF();
			prev[i] = new PointF();
			p[i].set(event.getX(index[i]), event.getY(index[i]));
		}
		// 拡大率が1未満なら無効
		if (magnify < MAGNIFY_MIN) {
			return false;
		}

		float dx,dy;
		
		// 開始時の画面左上座標
		org_start = new Point(
			this.getChildAt(0).getScrollX(),
			this.getChildAt(0).getScrollY()
		);
		// 2点間距離
		dx = p[1].x - p[0].x;
		dy = p[1].y - p[0].y;
		float dist = (float)Math.sqrt(dx * dx + dy * dy);

		// 2点の中心位置
		float center_x = (p[0].x + p[1].x) / 2.0f;
		float center_y = (p[0].y + p[1].y) / 2.0f;
		
		// 初期座標
		touch_start[0].set(p[0]);
		touch_start[1].set(p[1]);
		touch_prev[0].set(p[0]);
		touch_prev[1].set(p[1]);
		dist_start = dist;
		// magnify_prev is set only here, so during the whole pinch the listener's previous value
		// is the magnification at pinch start.
		magnify_prev = magnify_start = magnify;
		// 中心座標
		center_start.set(center_x, center_y);
		return true;
	}

	/**
	 * ズーム処理
	 * @param event
	 * @return
	 */
	private boolean setZoomEvent(MotionEvent event) {

		int[] ids = new int[2];
		int[] index = new int[2];
		PointF[] p = new PointF[2];

		// 各指のポインタidを取得
		int count = event.getPointerCount();
		for (int i = 0; i < count; i++) {
			ids[i] = event.getPointerId(i);
			index[i] = event.findPointerIndex(ids[i]);
			if (index[i] == MotionEvent.INVALID_POINTER_ID) {
				return false;
			}
			p[i] = new PointF();
			p[i].set(event.getX(index[i]), event.getY(index[i]));
		}

		// 直前の座標から大きく離れた座標が来たら無視
		if (Math.abs( touch_prev[0].x - p[0].x ) > THRESHOLD_X || Math.abs( touch_prev[0].y - p[0].y ) > THRESHOLD_Y
			|| Math.abs( touch_prev[1].x - p[1].x ) > THRESHOLD_X || Math.abs( touch_prev[1].y - p[1].y ) > THRESHOLD_Y ) {
			return false;
		}
		// 開始座標が無い場合は無視
		if (dist_start <= 0) return false;

		float dx,dy;
		
		// 開始時からの拡大率
		dx = p[1].x - p[0].x;
		dy = p[1].y - p[0].y;
		float dist = (float)Math.sqrt(dx * dx + dy * dy);
		// Example: a start distance of 200 and a current distance of 300 give a rate of 1.5, so a
		// start magnification of 1.2 becomes 1.8.
		float rate = dist / dist_start;
		magnify = magnify_start * rate;
		// Rounding happens before clamping, so 1.26 becomes 1.3 and a value of 3.4 is then cut to
		// 3.0.
		magnify = new BigDecimal(magnify).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
		// 拡大率が基準値を超えていたらストップ
		if (magnify > MAGNIFY_MAX) {
			magnify = MAGNIFY_MAX;
		} else if (magnify < MAGNIFY_MIN) {
			magnify = MAGNIFY_MIN;
		}
		
		// 中心座標
		float center_x = (p[0].x + p[1].x) / 2.0f;
		float center_y = (p[0].y + p[1].y) / 2.0f;
		center_now.set(center_x, center_y);
		// スケーリング
		if (listener != null) {
			listener.onZoomNotify(
				center_now, center_start, org_start, magnify, magnify_prev
			);
		}
		
		// 座標保存
		touch_prev[0].set(p[0]);
		touch_prev[1].set(p[1]);
		return true;
	}

	/**
	 * 各種リスナー
	 */
	public interface CalendarAreaListener {
		void onZoomNotify(
			PointF now, PointF start, Point orgstart, float mag, float before
		);
	}

	// リスナー登録
	public void setCalendarAreaListener (CalendarAreaListener _cl){
		// Only one listener is kept, so a new one replaces the previous one.
		listener = _cl;
	}		
		
	// リスナー解除
	public void removeCalendarAreaListener (){
		listener = null;
	}
}
