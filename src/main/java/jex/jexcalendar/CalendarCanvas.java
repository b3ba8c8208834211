/*
 * An image view with a fixed, caller-set size that the user pans inside a smaller parent by
 * dragging or flinging, and that reports double taps in content coordinates. Every touch goes to a
 * GestureDetector. Drags set the scroll offset directly, clamped between 0 and the view size minus
 * the parent size minus one. Flings start a Scroller, which computeScroll advances on each redraw.
 */
package jex.jexcalendar;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.Scroller;

public class CalendarCanvas extends ImageView {
	public CalendarCanvas(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init(context);
	}
	public CalendarCanvas(Context context){
		super(context);
		init(context);
	}
	public CalendarCanvas(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	private void init(Context context){
		setLongClickable(true);
		setScaleType(ScaleType.MATRIX);
		measure(view_width, view_height);
		setFocusable(true);
		
        gd = new GestureDetector(context, onGestureListener);
        scroller = new Scroller(context);
	}
	private static final int FLING_MOVE = 100;
	private static final int MIN_FLING_MOVE = 20;
	private int view_width = 100;
	private int view_height = 100;
	public int getViewWidth(){
		return view_width;
	}
	public int getViewHeight(){
		return view_height;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);		
		// The parent's measure specs are overridden: the size is the one given to setSize, and
		// layout pins the view at the origin.
		setMeasuredDimension(view_width, view_height);
		layout(0, 0, view_width, view_height);
	}
	public void setSize(int w, int h){
		view_width = w;
		view_height = h;
		// Triggers a new measure pass so onMeasure applies the new size.
		requestLayout();
	}
	private GestureDetector gd = null;
	private Scroller scroller = null;

	private int parent_width = -1;
	private int parent_height = -1;
	public void setParentSize(int w, int h){
		parent_width = w;
		parent_height = h;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {		
		// Both calls run before the OR, so the detector's result cannot keep the superclass, which
		// handles click and long-click, from seeing the event.
		boolean a = gd.onTouchEvent(event);
		boolean b = super.onTouchEvent(event);
		if (a || b){
			return true;
		}
		return false;
	}

    public final GestureDetector.SimpleOnGestureListener onGestureListener 
    = new GestureDetector.SimpleOnGestureListener(){
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			float ex = e.getX();
			float ey = e.getY();
			int pan_x = getScrollX();
			int pan_y = getScrollY();
			// Adding the scroll offset turns a screen point into a canvas point; a tap at x 30
			// with scrollX 200 reports 230.
			float px = ex + pan_x;
			float py = ey + pan_y;
			if(listener!=null){
				listener.onDoubleTapNotify(new PointF(px, py));
			}
			return true;
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy){

			int dx = (int)(e2.getX() - e1.getX());
			int dy = (int)(e2.getY() - e1.getY());

			// A gesture that moves less than MIN_FLING_MOVE on both axes is not treated as a
			// fling.
			if((Math.abs(dx) < MIN_FLING_MOVE) && (Math.abs(dy) < MIN_FLING_MOVE)){
				super.onFling(e1, e2, vx, vy);
				return false;
			}
			int temp_x = 0;
			int temp_y = 0;			
			int cur_x = getScrollX();
			int cur_y = getScrollY();
			// The largest allowed scroll offset; a 1000-pixel view in a 300-pixel parent gives
			// 699.
			int canvas_x = view_width-parent_width-1;
			int canvas_y = view_height-parent_height-1;
			// A positive velocity moves the offset toward 0. If either axis is already at its edge
			// in the fling's direction, the whole fling is dropped, even when the other axis could
			// still move.
			if(vx > 0){
				if (cur_x <= 0){
					return false;
				}
				temp_x = Math.max(cur_x - FLING_MOVE, 0);
			}
			else{
				if (cur_x >= canvas_x){
					return false;
				}
				temp_x = Math.min(cur_x + FLING_MOVE, canvas_x);
			}
			if(vy > 0){
				if(cur_y <= 0){
					return false;
				}
				temp_y = Math.max(cur_y - FLING_MOVE, 0);
			}
			else{
				if (cur_y >= canvas_y){
					return false;
				}
				temp_y = Math.min(cur_y + FLING_MOVE, canvas_y);
			}		
			if(isFlingMode){
				// Velocity is negated because scroll offsets grow opposite to finger movement. The
				// bounds keep the fling within FLING_MOVE pixels of the start and inside the canvas.
				scroller.fling(
					cur_x, cur_y,
					-(int)vx, -(int)vy,
					Math.min(cur_x, temp_x),
					Math.max(cur_x, temp_x),
					Math.min(cur_y, temp_y),
					Math.max(cur_y, temp_y));
			}
			else{
				// Without fling mode, the view scrolls a fixed step of at most FLING_MOVE pixels
				// per axis.
				scroller.startScroll(
					cur_x, cur_y,
					temp_x - cur_x,
					temp_y - cur_y);
			}
			// Redraws the view so that computeScroll runs and the animation begins.
			invalidate();
			
			return true;
		}

		@Override
		public boolean onScroll (MotionEvent e1, MotionEvent e2, float vx, float vy){
			if((parent_width == -1)&&(parent_height == -1)){
				return false;
			}
			// Dragging works only when the view is larger than the parent on both axes.
			if((view_width <= parent_width)||(view_height <= parent_height)){
				return false;
			}
			{
				int cur_x = getScrollX();
				int cur_y = getScrollY();
				int canvas_x = view_width-parent_width-1;
				int canvas_y = view_height-parent_height-1;
				int new_x = cur_x + (int)vx;
				int new_y = cur_y + (int)vy;
				// keep the scroll position inside the canvas
				if(new_x < 0){
					new_x = 0;
				}
				else if(new_x > canvas_x){
					new_x = canvas_x;
				}
				if(new_y < 0){
					new_y = 0;
				}
				else if(new_y > canvas_y){
					new_y = canvas_y;
				}
				scrollTo(new_x, new_y);
			}
			return true;
		}
    };
	@Override
	public void computeScroll() {
		// While the scroller is still animating, each draw applies its next position, and scrollTo
		// causes another draw.
		if(scroller.computeScrollOffset()){
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
		}
	}

	public static interface CalendarCanvasListener{
		/**
		 * The tap point includes the scroll offset. Its return value is ignored.
		 */
		public boolean onDoubleTapNotify(PointF point);
	}
	private CalendarCanvasListener listener = null;
	public void setCalendarCanvasListener(CalendarCanvasListener listener){
		this.listener = listener;
	}
	public void removeCalendarCanvasListener(){
		this.listener = null;
	}
	/**
	 * Chooses between a velocity fling and a fixed-step scroll in onFling.
	 */
	private boolean isFlingMode = true;
}
