/*
 * A TextView that passes every touch to a GestureDetector and reports each double tap to an
 * optional EmptySpaceListener. Each constructor calls init, which creates the detector that
 * onTouchEvent uses.
 */
package jex.jexcalendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

public class EmptySpace extends TextView
{
	private EmptySpaceListener listener;
	
	private Context context;
	private GestureDetector gestureDetector;

	public EmptySpace(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.init(context);
	}

	public EmptySpace(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.init(context);
	}

	public EmptySpace(Context context)
	{
		super(context);
		this.init(context);
	}
	
	public void init(Context context)
	{
        this.context = context;          
        // onGestureListener is a field initializer, so it is already assigned when a constructor
        // body calls init.
        this.gestureDetector = new GestureDetector(this.context, onGestureListener);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		this.gestureDetector.onTouchEvent(event);
		super.onTouchEvent(event);
		// Returning true keeps the later events of the gesture coming; without it the detector
		// would not see the second tap.
		return true;
	}
	
    public final GestureDetector.SimpleOnGestureListener onGestureListener =
            new GestureDetector.SimpleOnGestureListener() {
        
        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            // The listener's boolean result is ignored, and the tap is handled the same way
            // whether or not a listener is set.
            if (listener != null) {
                listener.notifyEmptySpaceTap();
            }
            return super.onDoubleTap(e);
        }
    };	

	public void setEmptySpaceListener(EmptySpaceListener listener)
	{
		this.listener = listener;
	}
	
	public void removeEmptySpaceListener()
	{
		this.listener = null;
	}
	
	public static interface EmptySpaceListener {
		
		boolean notifyEmptySpaceTap();
	}
}
