/*
 * An ImageView that turns a two-finger pinch into zoom notifications. Its own onTouchEvent does
 * nothing, so the MotionEvents must be fed in through startTouchEvent. When a second finger goes
 * down, the view records the starting points, distance, midpoint, scroll and scale. Each later
 * two-finger move computes a new scale from the distance ratio, rounds and clamps it, and reports
 * it with both midpoints through ExpandCanvasListener. The measured size comes from setSize, not
 * from the layout.
 */
package jex.jexcalendar;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.Scroller;

import java.math.BigDecimal;

public class ExpandCanvas extends ImageView
{
	String debugt = new String("デバッグ中");
	
	/*
	 * Canvas Viewの大きさを管理
	 */
    private int view_width = 100;
    private int view_height = 100;
    
    private Scroller scroller = null;
    
	public static final int FLING_MOVE = 100;
	public static final int MIN_FLING_MOVE = 20; 	// 最低移動距離
	
	// ズーム率の閾値
	public static final float MAGNIFY_MIN = 0.2F;
	public static final float MAGNIFY_MAX = 3.0F;
	
	// 前回位置からのX/Y移動量がこれを超えるとズーム動作をしない
	public static final float THRESHOLD = 200.0F; 
	public static final float THRESHOLD_X = THRESHOLD;
	public static final float THRESHOLD_Y = THRESHOLD;
	
	//  EventListener連絡用
	private ExpandCanvasListener listener = null;
    
	//  MultiTouch開始時のスクロール量
    private Point org_start = new Point();

    //	MultiTouch開始時の基準値
    private float fscale = 1.0f; 			// ズーム倍率(現在時点)
    
    /*
     * MultiTouch操作時の各数値群
     */
    
	//  MultiTouch時点の拡大率
    private float fscale_start = 1.0f; 		// ズーム初期倍率
    private float fscale_prev = 1.0f; 		// 前回のループ時のズーム倍率

	//  MultiTouch時点の指定位置
    private PointF [] touch_start = new PointF[2]; // ズーム起点
	private PointF [] touch_prev = new PointF[2]; // 前回のタッチ位置

	//  MultiTouch時点の２点の中点
	private PointF center_start = new PointF();
	private PointF center_now = new PointF();

	//  MultiTouch時点の２点の距離
	private float dist_start = 0.0f;
	
	//	コンストラクタ
    public ExpandCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
 	public ExpandCanvas(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    public ExpandCanvas(Context context) {
        super(context);
        init(context);
    }
    
    //  Permanently consume the motion event after receiving it to simplify the
    //  calling code.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
    	// Here onTouchEvent always returns true, so the super call is not reached and every event
    	// ends in this view.
    	if (onTouchEvent(event) == true) {
    		return true;
    	}
    	return super.dispatchTouchEvent(event);
    }
    
    /*
     * タッチイベントを常に消費する
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
    	// No gesture handling happens here; zooming only runs through startTouchEvent.
    	return true;
    } 
    
	public boolean startTouchEvent(MotionEvent event)
	{
		int action = event.getActionMasked();
		int pointerNumber = event.getPointerCount();
		int actionindex = event.getActionIndex();

		// Only events with exactly two pointers are handled. A POINTER_DOWN at index 1 means the
		// second finger arrived and starts a pinch. Every other event returns false.
		if (pointerNumber == 2) {
			if (action == MotionEvent.ACTION_MOVE) {
				return setZoomEvent(event);
			} else if (action == MotionEvent.ACTION_POINTER_DOWN) {
				if (actionindex == 1) {
					return getMultiTouchStart(event);
				}
			}
		}
		return false;
	}
	
	/*
	 * マルチタッチ開始時に得られる、基準点を取得する
	 * MotionEventから得られる情報をメンバ変数に保持する
	 */
    private boolean  getMultiTouchStart(MotionEvent event)
	{
    	int [] id = {0, 0};
    	int [] pid = {0, 0};
    	PointF [] touch = new PointF[2];
    	PointF [] move = new PointF[2];
    	/*
    	 *  2タッチ前提による、初期起点のイベント取得
    	 */
		int pointerNumber = event.getPointerCount();
		// The arrays hold two entries; startTouchEvent only calls this method when there are
		// exactly two pointers.
		for (int i = 0; i < pointerNumber; i ++) {
		    id [i]= event.getPointerId(i);
		    pid [i] = event.findPointerIndex(id[i]);
		    if (pid [i] == -1) {
		    	// このタッチＩＤでは、タッチ数がおかしい
		    	return false;
		    }
		    touch[i] = new PointF();
		    move[i] = new PointF();
		    touch[i] .set(event.getX(pid[i]), event.getY(pid[i]));
		}

		// setZoomEvent clamps the scale, so a value below MAGNIFY_MIN can only come from setScale;
		// in that case no pinch starts and the old start state is kept.
		if (fscale < MAGNIFY_MIN) return false;
		
		// 現在のスクロール量をメンバ変数に保持する
		org_start = new Point(getScrollX(), getScrollY());
		// The listener gets onSetStartScroll before any onZoomNotify of this pinch.
		if (listener != null) {
			listener.onSetStartScroll();
		}
        
		// 初期位置の２タッチ位置から、マルチタッチ時の距離と中点を算出する
		float dx = touch[1].x - touch[0].x;
		float dy = touch[1].y - touch[0].y;
		
		// ２タッチ位置の間隔
		float dis = (float)Math.sqrt(dx * dx + dy * dy);
		
		// 中点を求める
		float cx = (touch[0].x + touch[1].x) / 2.0F;
		float cy = (touch[0].y + touch[1].y) / 2.0F;
		
		// 初期状態を保持
		touch_start[0].set(touch[0]);
		touch_start[1].set(touch[1]);
		
		touch_prev[0].set(touch[0]);
		touch_prev[1].set(touch[1]);
		
		dist_start = dis;
		// fscale_start is the base of the ratio for the whole pinch. fscale_prev is set only here,
		// so every onZoomNotify in this pinch reports the starting scale as pre_zoom.
		fscale_prev = fscale_start = fscale;
		center_start.set (cx, cy);
		
        // デバッグ用の位置情報
        debugt = String.format("%s", "初回位置 X1 = " + touch[0].x + " Y1 "
        		+ touch[0].y + " X2 = " + touch[1].x + " Y2 " + touch[1].y);

		return true;
	}
   
   /*
    * ２タッチの位置から倍率を算出し、リスナーに通知する
    * @param event イベント要素
    * @return ズーム処理したか否か
    */
   private boolean setZoomEvent(MotionEvent event)
	{
       	int [] id = {0, 0};
       	int [] pid = {0, 0};
       	PointF [] touch = new PointF[2];
       	
       	int pnum = event.getPointerCount();     // タッチしてる数のフラグ確認
		// If a pointer index cannot be found, the method returns false and changes neither the
		// scale nor the saved touch points.
		for (int i = 0; i < pnum; i ++) {
		    id[i] = event.getPointerId (i);
		    pid[i] = event.findPointerIndex(id[i]);
		    if (pid [i] == -1) return false; //: 指定IDのポインタが見つからない

		    touch[i] = new PointF();
		    touch[i] .set (event.getX(pid[i]), event.getY(pid[i]));
		}
		/*
		 * ズーム可能な範囲内か否かを、前回座標からの移動量が
		 * 閾値を超えるか否かで判断する。
		 */
		if   (Math.abs(touch_prev[0].x - touch[0].x) > THRESHOLD_X)	return false;
		else if (Math.abs(touch_prev[0].y - touch[0].y) > THRESHOLD_Y)	return false;
		else if (Math.abs(touch_prev[1].x - touch[1].x) > THRESHOLD_X)	return false;
		else if (Math.abs(touch_prev[1].y - touch[1].y) > THRESHOLD_Y)	return false;
		
		// 距離がゼロの場合、変倍率が無限大になってしまうからダメ
        if (dist_start <= 0.0) return false;
        
        /* 変倍させる */
	    float dx = touch[1].x - touch[0].x;
		float dy = touch[1].y - touch[0].y;
		float dist = (float)Math.sqrt(dx * dx + dy * dy);
		// The scale follows the ratio to the distance at pinch start, not the change since the
		// last step. If dist_start is 500 and the fingers are now 750 apart, magnify is 1.5, and a
		// start scale of 1.0 gives 1.5.
		float magnify = dist / dist_start;
	    fscale = fscale_start * magnify;
		
	    /*
	     *  倍率を小数1桁に丸め、範囲外の場合は制限する
	     */
	    BigDecimal bd = new BigDecimal(fscale);
	    // Rounds half-up to one decimal, so 1.46 becomes 1.5, then clamps to the range 0.2 to 3.0;
	    // the reported scale therefore moves in steps of 0.1.
	    fscale = bd.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
	    
	    if (fscale > MAGNIFY_MAX) fscale = MAGNIFY_MAX;
	    else if (fscale < MAGNIFY_MIN) fscale = MAGNIFY_MIN;
	    
	    float cx = (touch[0].x + touch[1].x) / 2.0F;
	    float cy = (touch[0].y + touch[1].y) / 2.0F;
	    // center_now and center_start are member objects passed by reference, so a listener that
	    // keeps them sees them change on later events.
	    center_now.set(cx,cy);

		// リスナーへ倍率の変更を通知する
	    if (listener != null) {
	    	listener.onZoomNotify(center_now, center_start, fscale, fscale_prev);
	    }
		
		// touch_prev is updated only after an accepted move. A jump of more than THRESHOLD (200)
		// on any axis is therefore rejected, and the next move is measured again from the last
		// accepted positions.
		touch_prev[0].set(touch[0]);
		touch_prev[1].set(touch[1]);

		return true;
   }
   
   private void init(Context context)
   {
	   // The PointF objects are created once here and afterwards only overwritten with set, so
	   // both touch methods depend on init having run.
	   setLongClickable(true);
	   setScaleType(ImageView.ScaleType.MATRIX);
       
	   this.touch_start[0] = new PointF();
	   this.touch_start[1] = new PointF();
	   this.touch_prev[0] = new PointF();
	   this.touch_prev[1] = new PointF();

	    measure(view_width, view_height);
        setFocusable(true);
        scroller = new Scroller(context);
    }
   
    public int getViewWidth()
    {
    	return view_width;
    }

    public int getViewHeight()
    {
    	return view_height;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size always comes from view_width and view_height (100 by 100 until setSize) and
        // ignores the parent's measure specs.
        setMeasuredDimension(view_width, view_height);
    }

    public void setSize (int w, int h)
    {
    	view_width = w;
    	view_height = h;
    	// Changing the fields alone would not resize the view; requestLayout triggers a new
    	// onMeasure that picks them up.
    	requestLayout();
    }
    
    /*
     * スクロール位置を初期化する
     */
    public void zeroscroll()
    {
    	scrollTo(0, 0);
    }

    @Override
    public void computeScroll()
    {
        // While the Scroller's animation runs, each call moves the view to the scroller's current
        // position.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
        }
    }
    
    /*
     * スケールを設定する
     */
    public void setScale(float scale)
    {
    	// Sets the scale that the next pinch start copies into fscale_start and fscale_prev.
    	this.fscale = scale;
    }

    public void setExpandCanvasListener(ExpandCanvasListener listener)
    {
    	this.listener = listener;
    }
    
    public void removeExpandCanvasListener()
    {
    	this.listener = null;
    }
    
    public interface ExpandCanvasListener
    {
    	/**
    	 * onSetStartScroll fires once per pinch start. onZoomNotify fires on each accepted move
    	 * with the current and starting midpoints, the new clamped scale and the scale at pinch
    	 * start.
    	 */
    	void onSetStartScroll();
    	void onZoomNotify(final PointF cur_center, final PointF start_center,
    			final float zoom, final float pre_zoom);
    }
}
