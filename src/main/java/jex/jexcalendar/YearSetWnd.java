/*
 * Shows the current date and time, lets the user type a year, and returns that year to the calling
 * activity. After the first layout, the content view is copied into a bitmap. The bitmap is shown
 * in a zoomable ExpandCanvas inside an AllScrollView, with a live EditText placed over the copied
 * input field. Zoom and scroll callbacks rescale the image, its container and the overlay field
 * together, and scroll so that the touched point stays under the finger. The run button checks the
 * overlay field's text and finishes with the year; the back button finishes without one.
 */
package jex.jexcalendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.Calendar;

public class YearSetWnd extends Activity implements View.OnClickListener,
													 ExpandCanvas.ExpandCanvasListener,
													 AllScrollView.AllScrollListener{
	private AlertDialog.Builder dlg;	// ダイアログ
	private Button btn_jikkou, btn_back;
	private EditText et_dispyear;
	private Intent in_toParent;
	private TextView tv_hour, tv_month, tv_day, tv_year,
					 tv_minute;
	public Canvas canvas;				// 画像を構成するキャンバス
	public Bitmap bitmap;
	public FrameLayout.LayoutParams layp;
	public FrameLayout.LayoutParams flayp;
	public FrameLayout.LayoutParams etlayp = new FrameLayout.LayoutParams(0,0);
	public ExpandCanvas bringview;
	private EditText et2_dispyear;
	private FrameLayout fl_year;
	private AllScrollView scrv;
	private int wnd_width, wnd_height;
	private int et_width, et_height;
	private ImageView bg_view;
	private Bitmap bgbitmap;
	private Matrix matrix = new Matrix();
	private boolean isShowed = false;
	/**
	 * Current zoom factor. Every overlay size, margin and text size is its layout value multiplied
	 * by this.
	 */
	private float magnify = 1.0f;
	/**
	 * Position of the layout's year field at scale 1. It is recorded once in onWindowFocusChanged
	 * and multiplied by magnify to place et2_dispyear.
	 */
	private int leftmgn = 0;
	private int topmgn = 0;
	/**
	 * Scroll position captured by onSetStartScroll when a gesture begins. moveScrollPoint measures
	 * the touched image point from it.
	 */
	private Point org_start = new Point();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		magnify = JexCalendarActivity.DEFAULT_MAGNIFY;
		// Rounds to one decimal place, so a factor of 1.25 becomes 1.3.
		magnify = new BigDecimal(magnify).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

		this.setContentView(R.layout.wnd_yearset);

		btn_jikkou = (Button)findViewById(R.id.btn_ys_jikkou);
		btn_back = (Button)findViewById(R.id.btn_ys_back);
		et_dispyear = (EditText)findViewById(R.id.et_ys_dispyear);
		// ダイアログの生成
		dlg = new AlertDialog.Builder(this); 
		
		Calendar calendar = Calendar.getInstance();
		tv_year = (TextView)findViewById(R.id.tv_ys_year);
		tv_year.setText(String.valueOf(calendar.get(Calendar.YEAR)));
		tv_month = (TextView)findViewById(R.id.tv_ys_month);
		// Calendar months start at zero, so 1 is added.
		tv_month.setText(String.valueOf(calendar.get(Calendar.MONTH)+1));
		tv_day = (TextView)findViewById(R.id.tv_ys_day);
		tv_day.setText(String.valueOf(calendar.get(Calendar.DATE)));
		tv_hour = (TextView)findViewById(R.id.tv_ys_hour);
		tv_hour.setText(String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
		tv_minute = (TextView)findViewById(R.id.tv_ys_minute);
		tv_minute.setText(String.valueOf(calendar.get(Calendar.MINUTE)));

		// リスナを登録
		btn_jikkou.setOnClickListener(this);
		btn_back.setOnClickListener(this);

		// 返答用Intentを生成
		in_toParent = new Intent();
		// These views are only created here. They are sized and attached in onWindowFocusChanged,
		// once real view dimensions exist.
		fl_year = new FrameLayout(this);
		scrv = new AllScrollView(this);
		scrv.setAllScrollListener(YearSetWnd.this);
		bringview = new ExpandCanvas(scrv.getContext());
		bringview.setExpandCanvasListener(this);
		bringview.setScale(magnify);
		bg_view = new ImageView(this);
		et2_dispyear = new EditText(this);
		et2_dispyear.setDuplicateParentStateEnabled(true);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// View sizes are not yet known in onCreate, so the build waits for the first gain of
		// focus. isShowed stops it from running again on later focus changes.
		if(!isShowed){
			if(hasFocus){
				// Layoutの座標をとってくる
				leftmgn = this.findViewById(R.id.et_ys_dispyear).getLeft();
				topmgn = tv_year.getHeight();
				et_width = et_dispyear.getLayoutParams().width;
				et_height = et_dispyear.getLayoutParams().height;
				wnd_width = findViewById(android.R.id.content).getWidth();
				wnd_height = findViewById(android.R.id.content).getHeight();
				layp=new FrameLayout.LayoutParams(wnd_width,
												  wnd_height);
				// Places the scroll view below the button bar. The bar's height is also taken off
				// the background and the zoomed sizes.
				layp.topMargin = btn_back.getHeight();
				layp.gravity = Gravity.TOP | Gravity.LEFT;

				bringview.setScaleType(ImageView.ScaleType.MATRIX);
				
				// 背景を作成する(黒)
				bgbitmap = Bitmap.createBitmap(wnd_width,
										 		wnd_height-btn_back.getHeight(),
										 		Bitmap.Config.ARGB_8888);
				bgbitmap.eraseColor(Color.BLACK);
				bg_view.setImageBitmap(bgbitmap);
				bg_view.invalidate();

				// 現状をコピー
				bitmap=Bitmap.createBitmap(wnd_width,
											wnd_height,
											Bitmap.Config.ARGB_8888);
				canvas = new Canvas(bitmap);
				canvas.drawColor(Color.argb(255, 0, 0, 0));
				// Draws the laid-out screen into the bitmap, then copies the bitmap onto itself
				// shifted up by the button-bar height to drop the menu strip. With a 100-pixel
				// bar, the rows from 100 down to the bottom move to row 0.
				findViewById(android.R.id.content).draw(canvas);
				// 背景のメニューを除外
				canvas.drawBitmap(bitmap,
								 new Rect(0, btn_back.getHeight(), wnd_width, wnd_height),
								 new Rect(0,0,wnd_width, wnd_height-btn_back.getHeight()),
								 null);
				bringview.setSize(wnd_width, wnd_height);
				bringview.setImageBitmap(bitmap);
				bringview.invalidate();
				etlayp = new FrameLayout.LayoutParams(et_dispyear.getLayoutParams());
				etlayp.gravity = Gravity.TOP | Gravity.LEFT;
				// Places the overlay where the layout's field sits, scaled by magnify; at magnify
				// 2, a field 40 pixels from the left ends up 80 pixels in.
				etlayp.setMargins((int)(leftmgn*magnify),
								  (int)(topmgn*magnify),
								  0, 0);
				etlayp.width = (int)(et_width*magnify);
				etlayp.height = (int)(et_height*magnify);
				et2_dispyear.setBackgroundColor(Color.argb(255, 255, 255, 255));
				et2_dispyear.setLayoutParams(etlayp);
				et2_dispyear.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				et2_dispyear.setInputType(InputType.TYPE_CLASS_NUMBER);
				et2_dispyear.setTextSize(TypedValue.COMPLEX_UNIT_DIP, magnify*12);
				et2_dispyear.setBackgroundDrawable(getResources().getDrawable(android.R.drawable.edit_text));
				// The overlay is hidden below OBJECT_MAGNIFY and shown and enabled again at or
				// above it. moveScrollPoint applies the same rule after each zoom.
				if(magnify < JexCalendarActivity.OBJECT_MAGNIFY &&
					et2_dispyear.getVisibility() == EditText.VISIBLE){
					et2_dispyear.setVisibility(EditText.INVISIBLE);
				}else if(magnify >= JexCalendarActivity.OBJECT_MAGNIFY &&
						et2_dispyear.getVisibility() == EditText.INVISIBLE){
					et2_dispyear.setVisibility(EditText.VISIBLE);
					et2_dispyear.setEnabled(true);
				}

				// 4桁以内に制限
				InputFilter[] inputFilterArray;
				// Number input limited to four characters keeps typed values at 9999 or less.
				// setYear still rejects 0 and empty text.
				inputFilterArray = new InputFilter[]{
						new InputFilter.LengthFilter(4) };
				et2_dispyear.setFilters(inputFilterArray);

				scrv.setVerticalFadingEdgeEnabled(true);
				scrv.setVerticalScrollBarEnabled(true);
				scrv.setHorizontalFadingEdgeEnabled(true);
				scrv.setHorizontalScrollBarEnabled(true);
				scrv.setBackgroundColor(Color.argb(255, 77, 77, 255));

				flayp = new FrameLayout.LayoutParams((int)(wnd_width*magnify),
													 (int)((wnd_height-btn_back.getHeight())*magnify));
				fl_year.setLayoutParams(flayp);
				fl_year.setBackgroundColor(Color.BLACK);

				matrix.setScale(magnify, magnify);
				bringview.setImageMatrix(matrix);
				bringview.setSize((int)(wnd_width*magnify),
								  (int)((wnd_height-btn_back.getHeight())*magnify));
				// Child order sets drawing order: the black background first, then the snapshot,
				// then the editable field on top.
				addContentView(scrv, layp);
				scrv.addView(fl_year);
				fl_year.addView(bg_view);
				fl_year.addView(bringview);
				fl_year.addView(et2_dispyear, etlayp);
				isShowed = true;
			}
		}
	}

	// 年をいれる
	private final void setYear(){
		Editable ed_year = et2_dispyear.getText();
		// inputをチェック
		int year = 0;
		// cause indexes causes: 0 for text that is not an integer, including empty text, and 1 for
		// a number outside 1 to 9999, such as 0.
		int err=0, cause=0;
		try{
			year = Integer.parseInt(ed_year.toString().trim());
			if(year >= 1 && year <= 9999){
				// OK
			}else{
				err=1;
				cause=1;
			}
		}catch(NumberFormatException e){
			err=1;
			cause=0;
		}
		if(err == 1){
			String causes[]={"数値を入力してください。",
					"年が範囲外です。"};
			dlg.setTitle("不正な処理");
			dlg.setMessage(causes[cause]);
			// The builder is shared, so the title, message and button are set again before each
			// show.
			dlg.setPositiveButton("OK", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dlg.show();
		}else{
			// Intentに年をつけて返す
			in_toParent.putExtra(JexCalendarActivity.RES_YEARSET, year);
			setResult(Activity.RESULT_OK, in_toParent);
			finish();
		}
	}

	
	@Override
	public void onClick(View view) {
		if(view == btn_jikkou){
			// 実行
			setYear();
		}else if(view == btn_back){
			// Finishing without setResult leaves the caller with the default cancelled result.
			finish();
		}
	}

	@Override
	public void onZoomNotify(PointF p_ontouch,
			PointF p_onimage,
            float scale,
            float pre_zoom) {
		// 倍率を更新
		magnify = scale;
		// The matrix, image size and container size are updated before moveScrollPoint, which
		// reads the new magnify for its scroll limits and overlay placement.
		matrix.setScale(scale, scale);
		bringview.setImageMatrix(matrix);
		bringview.setSize((int)(wnd_width*scale),
						  (int)((wnd_height-btn_back.getHeight())*scale));
		flayp.width = bringview.getWidth();
		flayp.height = bringview.getHeight();
		etlayp.width = (int)(et_width*scale);
		etlayp.height = (int)(et_height*scale);
		moveScrollPoint(p_ontouch, p_onimage, pre_zoom);
		et2_dispyear.setLayoutParams(etlayp);
		fl_year.setLayoutParams(flayp);
		et2_dispyear.invalidate();
		fl_year.invalidate();
	}

	private void moveScrollPoint(PointF p_ontouch, PointF p_onimage, float pre_zoom){
		// Takes the touched image point relative to the scroll origin at the start of the gesture
		// and rescales it from pre_zoom to the new magnify. It then subtracts the finger's screen
		// position to get the scroll offset, so an image point at 300 under a finger at 100 gives
		// a scroll of 200.
		PointF p_onimgxy = Coord.toView(p_onimage, org_start.x, org_start.y);
		Rect rangepos = getViewportLimitRange();
		int x = 0;
		int y = 0;
		PointF p_onimgxy_sextend =
			Coord.expand(Coord.shrink(p_onimgxy, pre_zoom), magnify);

		// 画面上でタッチしていた座標情報から、スクロールさせるべき座標(実画面の左上座標)が算出される
		x = (int)(p_onimgxy_sextend.x - p_ontouch.x);
		y = (int)(p_onimgxy_sextend.y - p_ontouch.y);

		// 極値処理
		if(x<rangepos.left){
			x=rangepos.left;
		}else if(x>rangepos.right){
			x=rangepos.right;
		}
		if(y<rangepos.top){
			y=rangepos.top;
		}else if(y>rangepos.bottom){
			y=rangepos.bottom;
		}

		scrv.scrollTo(x,y);
		etlayp.setMargins((int)(leftmgn*magnify),
						  (int)(topmgn*magnify),
						  0, 0);
		et2_dispyear.setTextSize(TypedValue.COMPLEX_UNIT_DIP, magnify*12);
		if(magnify < JexCalendarActivity.OBJECT_MAGNIFY &&
			et2_dispyear.getVisibility() == EditText.VISIBLE){
			et2_dispyear.setVisibility(EditText.INVISIBLE);
		}else if(magnify >= JexCalendarActivity.OBJECT_MAGNIFY &&
				et2_dispyear.getVisibility() == EditText.INVISIBLE){
			et2_dispyear.setVisibility(EditText.VISIBLE);
			et2_dispyear.setEnabled(true);
		}
	}


	private Rect getViewportLimitRange(){
		// The largest scroll is the extra zoomed size minus one. A width of 480 at magnify 1.5
		// allows 0 to 239, and any magnify of 1 or less gives 0.
		float rangex = wnd_width * (magnify - 1);
		float rangey = wnd_height * (magnify - 1);
		int range_x = (int)(rangex - 1);
		int range_y = (int)(rangey - 1);

		if(range_x < 0){ range_x = 0; }
		if(range_y < 0){ range_y = 0; }
		return( new Rect(0, 0, range_x, range_y) );
	}

	@Override
	public void onChangeScroll(int x, int y) {
		// 入力欄の位置を現在の倍率に合わせる
		etlayp.setMargins((int)(leftmgn*magnify),
						  (int)(topmgn*magnify),
						  0, 0);
		et2_dispyear.setLayoutParams(etlayp);
	}

	@Override
	public void onSetStartScroll() {
		// Recorded here so that later zoom steps in the same gesture measure from one fixed
		// origin.
		org_start = new Point(scrv.getScrollX(),
							  scrv.getScrollY());
	}

	@Override
	public void onTouchGesture(MotionEvent event) {
		// Passes each touch from the scroll view on to bringview, the view whose zoom reports
		// arrive in onZoomNotify.
		bringview.startTouchEvent(event);
	}
}
