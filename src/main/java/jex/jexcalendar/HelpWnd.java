/*
 * Shows a help text read from an asset file, then swaps the plain text for a zoomable, scrollable
 * picture of it. onCreate decodes the asset named in the launching intent into the TextView and
 * builds the scroll view and the ExpandCanvas. The first focused onWindowFocusChanged uses the
 * measured sizes to draw the TextView into a bitmap and adds a black background and the scroll
 * view below the back button. Zoom callbacks from the ExpandCanvas rescale the image and scroll
 * the view. The scroll position recorded in onSetStartScroll, together with magnify, feeds that
 * scroll arithmetic.
 */
package jex.jexcalendar;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

public class HelpWnd extends Activity implements View.OnClickListener,
		ExpandCanvas.ExpandCanvasListener, AllScrollView.AllScrollListener {

	private AllScrollView scrv;
	private Rect wndRect;
	public FrameLayout.LayoutParams layp;
	public FrameLayout.LayoutParams bglayp;
	private Intent in_fromParent;
	/**
	 * read appends rather than replaces, so text builds up across calls; onCreate calls it once.
	 */
	private StringBuilder sb = new StringBuilder();
	private static final String CHARSET = "Shift_JIS";
	private TextView tv_help;
	private Button btn_back;
	private ImageView bg_view;
	private Bitmap bgbitmap;
	private Bitmap bitmap;
	private Canvas canvas;
	public ExpandCanvas bringview;
	private int wnd_width;
	private int wnd_height;
	private Matrix matrix = new Matrix();
	/**
	 * Makes the layout step run once: focus can be gained many times, and rerunning would add the
	 * views again.
	 */
	private boolean isShowed = false;
	private float magnify = 1.0f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		magnify = JexCalendarActivity.DEFAULT_MAGNIFY;
		// Rounds to one decimal place, half up, for example 1.25 becomes 1.3.
		magnify = new BigDecimal(magnify).
				setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

		this.setContentView(R.layout.wnd_help);

		this.wndRect = new Rect();
		this.btn_back = (Button) this.findViewById(R.id.btn_he_back);
		this.tv_help = (TextView) this.findViewById(R.id.tv_helptext);
		this.btn_back.setOnClickListener(this);

		this.in_fromParent = this.getIntent();

		String filename = in_fromParent.getStringExtra(JexCalendarActivity.HELP_FILENAME);
		String title = in_fromParent.getStringExtra(JexCalendarActivity.HELP_TITLE);

		// If read fails, sb stays empty and the help text is blank; the failure is only printed.
		this.read(filename);
		this.setTitle(title);
		this.tv_help.setText(this.sb.toString());

		this.scrv = new AllScrollView(this);
		this.scrv.setAllScrollListener(this);

		bg_view = new ImageView(this);
		this.bringview = new ExpandCanvas(this.scrv.getContext());
		this.bringview.setExpandCanvasListener(this);
		this.bringview.setScale(magnify);

	}

	// Reads an asset file into sb; returns 0 on success, -1 on failure.
	private final int read(String a_sFileUrl) {
		AssetManager assetManager = getResources().getAssets();

		byte[] buf = new byte[4096];
		int size = -1;
		InputStream in = null;

		try {
			in = assetManager.open(a_sFileUrl);
			ByteArrayOutputStream os = new ByteArrayOutputStream();

			// Copies in 4096-byte chunks until read returns -1 at end of stream.
			while (-1 < (size = in.read(buf)))
				os.write(buf, 0, size);

			// Decoding the whole buffer at once keeps multi-byte Shift_JIS characters from being
			// split at chunk boundaries.
			this.sb.append(os.toString(HelpWnd.CHARSET));

			return 0;

		} catch (IOException ioe) {
			ioe.printStackTrace();
			return -1;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// The views have their measured sizes only after layout, which is done once the window
		// first has focus.
		if (!this.isShowed && hasFocus) {
			this.getWindow().findViewById(android.R.id.content)
					.getDrawingRect(this.wndRect);

			this.wnd_width = tv_help.getWidth();
			// The button height added here is subtracted again when sizing bringview, for example
			// 800 + 100 = 900 then back to 800, the text height.
			this.wnd_height = tv_help.getHeight() + btn_back.getHeight();

			layp = new FrameLayout.LayoutParams(this.wnd_width,
					this.wnd_height);
			layp.topMargin = this.btn_back.getHeight();
			layp.gravity = Gravity.TOP | Gravity.LEFT;
			// WRAP_CONTENT replaces the sizes passed to the constructor, so the scroll view takes
			// the size of its child.
			layp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
			layp.height = FrameLayout.LayoutParams.WRAP_CONTENT;

			this.bringview.setScaleType(ImageView.ScaleType.MATRIX);

			// Fills the content area below the back button with black.
			bgbitmap = Bitmap.createBitmap(wnd_width, wndRect.bottom
					- wndRect.top - this.btn_back.getHeight(),
					Bitmap.Config.ARGB_8888);
			bgbitmap.eraseColor(Color.argb(0xFF, 0, 0, 0));
			this.bg_view.setImageBitmap(bgbitmap);
			this.bg_view.invalidate();

			// Render the help text into a bitmap so it can be zoomed.
			bitmap = Bitmap
					.createBitmap(wnd_width, tv_help.getHeight(), Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
			canvas.drawColor(Color.argb(0xFF, 0, 0, 0));
			// The text is drawn once at its current size; zooming scales this bitmap instead of
			// laying the text out again.
			tv_help.draw(canvas);

			this.bringview.setSize(wnd_width, wnd_height
					- this.btn_back.getHeight());
			this.bringview.setImageBitmap(bitmap);
			this.bringview.invalidate();

			this.scrv.setVerticalFadingEdgeEnabled(true);
			this.scrv.setVerticalScrollBarEnabled(true);
			this.scrv.setHorizontalFadingEdgeEnabled(true);
			this.scrv.setHorizontalScrollBarEnabled(true);
			this.scrv.setBackgroundColor(Color.argb(255, 77, 77, 255));

			bglayp = new FrameLayout.LayoutParams(wnd_width, wndRect.bottom
					- wndRect.top - this.btn_back.getHeight());
			bglayp.topMargin = this.btn_back.getHeight();
			bglayp.gravity = Gravity.TOP | Gravity.LEFT;
			// Applies the starting zoom, for example magnify 1.5 turns a width of 600 into 900.
			this.matrix.setScale(magnify, magnify);
			this.bringview.setImageMatrix(matrix);
			this.bringview.setSize((int)(wnd_width * magnify),
					(int)((wnd_height - this.btn_back.getHeight()) * magnify));

			// The background is added first so the scroll view is drawn on top of it.
			this.addContentView(bg_view, bglayp);
			this.addContentView(scrv, layp);

			this.scrv.addView(bringview);

			this.isShowed = true;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == this.btn_back)
			this.finish();
	}

	@Override
	public void onZoomNotify(PointF start, PointF end, float scale, float pre_zoom) {

		// magnify must be updated before moveScrollPoint, which treats it as the new zoom and
		// pre_zoom as the old one.
		magnify = scale;

		this.matrix.setScale(scale, scale);
		this.bringview.setImageMatrix(this.matrix);
		this.bringview.setSize((int)(wnd_width * scale),
				(int)((wnd_height - this.btn_back.getHeight()) * scale));

		moveScrollPoint(start, end, pre_zoom);
		this.bringview.invalidate();
		this.scrv.invalidate();
	}

	private Point org_start = new Point();

	// Scrolls so the zoom focus point stays under the gesture, clamped to the viewport range.
	private void moveScrollPoint(PointF start, PointF end, float pre_zoom) {

		// The gesture end point is taken relative to the scroll position saved in
		// onSetStartScroll.
		PointF earth = Coord.toView(end, org_start.x, org_start.y);
		Rect area = this.getViewportLimitRange();

		PointF mag = Coord.shrink(earth, pre_zoom);
		mag = Coord.expand(mag, magnify);

		int x, y;
		x = (int) (mag.x - start.x);
		y = (int) (mag.y - start.y);
		// Clamps each axis into the range from getViewportLimitRange, for example x = -40 becomes
		// 0.
		if (x < area.left)
			x = area.left;
		else if (x > area.right)
			x = area.right;
		if (y < area.top)
			y = area.top;
		else if (y > area.bottom)
			y = area.bottom;
		this.scrv.scrollTo(x, y);
	}

	private Rect getViewportLimitRange() {
		int b_width, b_height;
		// The limit is the view size times (magnify - 1) minus 1, floored at 0: width 600 at
		// magnify 1.5 gives 299, and any magnify of 1 or less gives 0.
		int d_width = (int) (this.bringview.getWidth() * (magnify - 1) - 1);
		int d_height = (int) (this.bringview.getHeight() * (magnify - 1) - 1);

		b_width = (d_width < 0) ? 0 : d_width;
		b_height = (d_height < 0) ? 0 : d_height;


		return new Rect(0, 0, b_width, b_height);
	}

	@Override
	public void onSetStartScroll() {
		// Saves the scroll offset when a scroll starts, as the origin for the next zoom's scroll
		// math.
		org_start = new Point(this.scrv.getScrollX(),
				this.scrv.getScrollY());
	}

	@Override
	public void onChangeScroll(int x, int y) {}

	@Override
	public void onTouchGesture(MotionEvent event) {
		// Passes the scroll view's touch events on to bringview.
		this.bringview.startTouchEvent(event);
	}
}
