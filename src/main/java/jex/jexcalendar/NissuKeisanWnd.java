/*
 * Shows how many days of each calendar color fall in a chosen date range and in each month of one
 * year, and lets the user zoom that screen and enter a new range. The DayCalcParam from the
 * launching Intent carries the year, the start and end month and day, the year's per-day color
 * data and the mark table. siteikeisan counts the range into mark and kikan_d, calc counts every
 * month into mark_array, and display copies both into the TextViews and ViewPanels. On the first
 * window focus the layout is drawn into a bitmap shown by an ExpandCanvas inside an AllScrollView,
 * with five editable fields laid over it at positions scaled by magnify. Zoom and scroll callbacks
 * move and resize those fields, and the recalculate button validates them, recounts and redraws
 * the bitmap.
 */
package jex.jexcalendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.Arrays;

import jex.jexcallib.HolidayData;
import jex.jexcallib.Year;

/**
 * Serves as the click listener for the three buttons, the zoom listener of bringview and the
 * scroll listener of scrv, so each of those callbacks arrives here.
 */
public class NissuKeisanWnd extends Activity
	implements View.OnClickListener,
			   ExpandCanvas.ExpandCanvasListener,
			   AllScrollView.AllScrollListener
{
/* internal class&const define
--------------------------------------------*/
	private final static String HELP_NISSUKEISAN = "help/KEISAN_HELP.txt";
	private final static String TITLE_NISSUKEISAN = "日数計算画面のHELP画面";
	
/* Member Values
--------------------------------------------*/
	private LinearLayout ll_nk;
	private Button btn_saikeisan;
	private Button btn_back;
	private Button btn_help;
	private LinearLayout ll_yt;
	/**
	 * Width and height of ll_nk, measured on the first focus pass; they size the snapshot bitmap
	 * and the scaled frame and set the scroll range.
	 */
	private int wnd_width;
	private int wnd_height;
	/**
	 * The fields from the inflated layout are made non-focusable in onCreate and only appear
	 * inside the snapshot; the user types into the et2_ overlays instead.
	 */
	private EditText et_year;
	private EditText et_mon_start;
	private EditText et_day_start;
	private EditText et_mon_end;
	private EditText et_day_end;
	
	// system Layout
	private AllScrollView scrv;
	private FrameLayout fl_nissu;		// day calc top layout
	private ImageView bg_view;	// for display image
	private HorizontalScrollView hs_ks;
	private ScrollView sv_ks;
	private LinearLayout ll_ks;
	private View yearTotalView;
	/**
	 * Row 0 comes from the main layout and row 1 from the year-total table's figure row; column j
	 * of both rows is styled from marktable entry j.
	 */
	private ViewPanel[][] vp_zukei = new ViewPanel[2][8];		// view panel of zukei
	/**
	 * Slots 0 to 7 show the per-color counts for the range, slot 8 the range's total days and slot
	 * 9 the color 0 count again.
	 */
	private TextView[] tv_sitei = new TextView[10];			// design of sitei text view
	/**
	 * Rows 0 to 11 are the months and row 12 the year total; row i shows mark_array row i + 1, so
	 * the month number matches the array index.
	 */
	private TextView[][] tv_total = new TextView[13][10];		// monthly total text view
	
	private Bitmap bgbitmap;				// background bitmap
	public ExpandCanvas bringview;		// for display Bitmap
	public FrameLayout.LayoutParams flayp;// for view of ImageView
	public FrameLayout.LayoutParams layp;// for view of ImageView
	
	// work values for setLayout
	private int et_width;
	private int et_height;
	private int et_width2;
	private int et_height2;
	private Rect wndRect = new Rect();		// work of window view rect

	// work for expand view
	public LinearLayout.LayoutParams yt_layp = new LinearLayout.LayoutParams(0, 0);
	/**
	 * Holds the snapshot of ll_nk that bringview displays; canvas draws into it, and recalc
	 * redraws it after every recount.
	 */
	public Bitmap bitmap;			// for display image
	public Canvas canvas;			// draw window canvas

	// work
	private int[] mark = new int[8];				// daycount per mark
	/**
	 * Rows 1 to 12 are months and row 13 the year total; columns 0 to 7 count each color, column 8
	 * counts every day with color 0 to 7, and column 9 counts color 0 days plus color 7 days whose
	 * fill is 0. Row 0 is cleared but never counted.
	 */
	private int[][] mark_array = new int[14][11];	// monthly daycount per mark
	/**
	 * Counts every day in the range, including days whose color is outside 0 to 7, so it can
	 * exceed the sum of mark.
	 */
	private int kikan_d;					// 対象期間の総日数
		
	private Matrix matrix = new Matrix();	// for zoom/reduce bitmap
	/**
	 * Makes the one-time bitmap and overlay setup in onWindowFocusChanged run only on the first
	 * focus gain.
	 */
	private boolean isShowed = false;
	
	// expand/reduce parameter
	private float magnify = 1.0f;
	/**
	 * Overlay fields placed over the zoomed snapshot; their text is what checkKikan parses, and
	 * their size, margins and text size follow magnify.
	 */
	private EditText et2_year;
	private EditText et2_day_start;
	private EditText et2_day_end;
	private EditText et2_mon_start;
	private EditText et2_mon_end;
	/**
	 * Unscaled offsets of each overlay field inside the frame, taken from the layout on the first
	 * focus; every placement multiplies them by the current magnify.
	 */
	private int leftmgn_year = 0;		// absolute whole magnify
	private int leftmgn_days = 0;		// absolute whole magnify
	private int leftmgn_daye = 0;		// absolute whole magnify
	private int leftmgn_mons = 0;		// absolute whole magnify
	private int leftmgn_mone = 0;		// absolute whole magnify
	private int topmgn_year = 0;		// absolute whole magnify
	private int topmgn_days = 0;		// absolute whole magnify
	private int topmgn_daye = 0;		// absolute whole magnify
	private int topmgn_mons = 0;		// absolute whole magnify
	private int topmgn_mone = 0;		// absolute whole magnify
	
	/**
	 * Kept as fields so zoom and scroll callbacks can change the same params and reapply them to
	 * the overlay fields.
	 */
	public FrameLayout.LayoutParams etlayp_year = new FrameLayout.LayoutParams(0, 0);
	public FrameLayout.LayoutParams etlayp_days = new FrameLayout.LayoutParams(0, 0);
	public FrameLayout.LayoutParams etlayp_daye = new FrameLayout.LayoutParams(0, 0);
	public FrameLayout.LayoutParams etlayp_mons = new FrameLayout.LayoutParams(0, 0);
	public FrameLayout.LayoutParams etlayp_mone = new FrameLayout.LayoutParams(0, 0);
	
	/**
	 * Scroll offset saved by onSetStartScroll; moveScrollPoint measures the zoom target against
	 * it.
	 */
	private Point org_start = new Point();		// original point to start touch
	/**
	 * Replaced in onCreate by the object from the Intent; checkKikan writes the validated range
	 * back into it.
	 */
	private DayCalcParam dcp = new DayCalcParam();
	
	private Intent in_help;

/*************************************************
 	Layout解析
 ************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Rounds the default zoom to one decimal with half-up rounding; a value of 1.25, for
		// example, becomes 1.3.
		magnify = JexCalendarActivity.DEFAULT_MAGNIFY;
		magnify = new BigDecimal(magnify).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		
		// コンテントビュー設定
		setContentView(R.layout.wnd_nissukeisan);
		
		// layout解析
		ll_nk = (LinearLayout)findViewById(R.id.ll_nissukeisan);
		btn_saikeisan = (Button) findViewById(R.id.btn_nk_saikeisan);
		btn_back = (Button) findViewById(R.id.btn_nk_back);
		btn_help = (Button) findViewById(R.id.btn_nk_help);
		et_year = (EditText) findViewById(R.id.et_nk_year);
		et_mon_start = (EditText) findViewById(R.id.et_nk_mon_start);
		et_day_start = (EditText) findViewById(R.id.et_nk_day_start);
		et_mon_end = (EditText) findViewById(R.id.et_nk_mon_end);
		et_day_end = (EditText) findViewById(R.id.et_nk_day_end);
		et2_year = new EditText(this);
		et2_day_start = new EditText(this);
		et2_day_end = new EditText(this);
		et2_mon_start = new EditText(this);
		et2_mon_end = new EditText(this);

		btn_saikeisan.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_help.setOnClickListener(this);
		
		Intent intent = this.getIntent();
		this.in_help = new Intent(this, HelpWnd.class);
		
		// judgeMD runs before the fields are filled so the overlays show the range in
		// start-before-end order.
		dcp = (DayCalcParam)intent.getSerializableExtra(JexCalendarActivity.DAYDATA);
		judgeMD();
		
		// 計算をしたカレンダーのデータを表示
		et2_year.setText(String.valueOf(dcp.year));
		et2_mon_start.setText(String.valueOf(dcp.start_mon));
		et2_day_start.setText(String.valueOf(dcp.start_day));
		et2_mon_end.setText(String.valueOf(dcp.end_mon));
		et2_day_end.setText(String.valueOf(dcp.end_day));

		// 計算を実行
		setLayout();
		// setLayout must come before any display call, because display writes into the TextViews
		// and ViewPanels that setLayout collects; the two counts only fill the arrays.
		siteikeisan();
		calc();

		// 拡大表示ビューを作成
		bringview = new ExpandCanvas(this);
		bringview.setExpandCanvasListener(this);
		bringview.setScale(magnify);
		
		// 外側ScrollViewを作成
		scrv = new AllScrollView(this);
		scrv.setAllScrollListener(this);
		
		// 背景を表示するビュー
		bg_view = new ImageView(this);

		// 内側FrameLayoutを作成
		fl_nissu = new FrameLayout(this);
		
		// The inflated fields stay visible in the snapshot but cannot take focus, so input goes to
		// the overlays.
		et_year.setFocusable(false);
		et_day_start.setFocusable(false);
		et_day_end.setFocusable(false);
		et_mon_start.setFocusable(false);
		et_mon_end.setFocusable(false);
		et2_day_start.clearFocus();
		et2_day_end.clearFocus();
		et2_mon_start.clearFocus();
		et2_mon_end.clearFocus();
	}

	/**
	 * 開始期間/終了期間で逆転してないかチェック
	 */
	private final void judgeMD()
	{
		// Swaps start and end when the start comes later in the year. For example start 5/10 and
		// end 3/1 gives start_mon 5 > end_mon 3, so the range becomes 3/1 to 5/10; 4/7 to 4/7 is
		// left as it is.
		int start_mon = dcp.start_mon;
		int end_mon = dcp.end_mon;
		
		if(start_mon < end_mon) {
			return;		// 月が小さいので逆転してない
		}
		
		int start_day= dcp.start_day;
		int end_day = dcp.end_day;
		
		// Equal months with start_day <= end_day already form a valid range, even a single day.
		if(start_mon == end_mon && start_day <= end_day) {
			return;		// 月が同じで日の条件が満たされているので逆転してない
		}
		
		// 逆転してるので入れ替え
		dcp.start_mon = end_mon;
		dcp.start_day = end_day;
		dcp.end_mon = start_mon;
		dcp.end_day = start_day;
	}

	/**
	 * 日数表示部分のレイアウト設定
	 */
	private final void setLayout()
	{
		Resources r = getApplicationContext().getResources();
		final float dense = r.getDisplayMetrics().density;

		LayoutInflater li = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and added to ll_yt only at the end of this method, after its
		// rows have been rebuilt.
		this.yearTotalView = li.inflate(R.layout.year_total, null);
		
		// HorizontalScrollViewを解析
		this.hs_ks = (HorizontalScrollView)this.findViewById(R.id.hs_keisan);
		this.sv_ks = (ScrollView)this.hs_ks.findViewById(R.id.sv_keisan);
		this.ll_ks = (LinearLayout)this.sv_ks.findViewById(R.id.ll_keisan);
		this.ll_yt = (LinearLayout)this.ll_ks.findViewById(R.id.ll_yeartotal);

		// 下部動的画面部分をレイアウト解析
		TableLayout tl = (TableLayout)this.yearTotalView.findViewById(R.id.tl_yeartotal);
		TableRow tr_zu = (TableRow)tl.findViewById(R.id.tr_zukei);
		// Rows for January to December followed by the total row, so index 12 is the year total
		// and matches tv_total row 12.
		TableRow[] tr_m = {
				(TableRow)tl.findViewById(R.id.tr_jan),
				(TableRow)tl.findViewById(R.id.tr_feb),
				(TableRow)tl.findViewById(R.id.tr_mar),
				(TableRow)tl.findViewById(R.id.tr_apr),
				(TableRow)tl.findViewById(R.id.tr_may),
				(TableRow)tl.findViewById(R.id.tr_jun),
				(TableRow)tl.findViewById(R.id.tr_jul),
				(TableRow)tl.findViewById(R.id.tr_aug),
				(TableRow)tl.findViewById(R.id.tr_sep),
				(TableRow)tl.findViewById(R.id.tr_oct),
				(TableRow)tl.findViewById(R.id.tr_nov),
				(TableRow)tl.findViewById(R.id.tr_dec),
				(TableRow)tl.findViewById(R.id.tr_total)
		};

		// 選択肢TextView取得
		this.tv_sitei[0] = (TextView)this.findViewById(R.id.tv_siteitotal_0);
		this.tv_sitei[1] = (TextView)this.findViewById(R.id.tv_siteitotal_1);
		this.tv_sitei[2] = (TextView)this.findViewById(R.id.tv_siteitotal_2);
		this.tv_sitei[3] = (TextView)this.findViewById(R.id.tv_siteitotal_3);
		this.tv_sitei[4] = (TextView)this.findViewById(R.id.tv_siteitotal_4);
		this.tv_sitei[5] = (TextView)this.findViewById(R.id.tv_siteitotal_5);
		this.tv_sitei[6] = (TextView)this.findViewById(R.id.tv_siteitotal_6);
		this.tv_sitei[7] = (TextView)this.findViewById(R.id.tv_siteitotal_7);
		this.tv_sitei[8] = (TextView)this.findViewById(R.id.tv_siteitotal_8);
		this.tv_sitei[9] = (TextView)this.findViewById(R.id.tv_siteitotal_9);

		// 各月のTextViewとuv_zukeiを追加
		this.tv_total[12][0] = (TextView)tr_m[12].findViewById(R.id.tv_yeartotal_0);
		this.tv_total[12][1] = (TextView)tr_m[12].findViewById(R.id.tv_yeartotal_1);
		this.tv_total[12][2] = (TextView)tr_m[12].findViewById(R.id.tv_yeartotal_2);
		this.tv_total[12][3] = (TextView)tr_m[12].findViewById(R.id.tv_yeartotal_3);
		this.tv_total[12][4] = (TextView)tr_m[12].findViewById(R.id.tv_yeartotal_4);
		this.tv_total[12][5] = (TextView)tr_m[12].findViewById(R.id.tv_yeartotal_5);
		this.tv_total[12][6] = (TextView)tr_m[12].findViewById(R.id.tv_yeartotal_6);
		this.tv_total[12][7] = (TextView)tr_m[12].findViewById(R.id.tv_yeartotal_7);
		this.tv_total[12][8] = (TextView)tr_m[12].findViewById(R.id.tv_yeartotal_8);
		this.tv_total[12][9] = (TextView)tr_m[12].findViewById(R.id.tv_yeartotal_9);

		// 選択肢 ViewPanel取得
		this.vp_zukei[0][0] = (ViewPanel)findViewById(R.id.vp00);
		this.vp_zukei[0][1] = (ViewPanel)findViewById(R.id.vp01);
		this.vp_zukei[0][2] = (ViewPanel)findViewById(R.id.vp02);
		this.vp_zukei[0][3] = (ViewPanel)findViewById(R.id.vp03);
		this.vp_zukei[0][4] = (ViewPanel)findViewById(R.id.vp04);
		this.vp_zukei[0][5] = (ViewPanel)findViewById(R.id.vp05);
		this.vp_zukei[0][6] = (ViewPanel)findViewById(R.id.vp06);
		this.vp_zukei[0][7] = (ViewPanel)findViewById(R.id.vp07);
		this.vp_zukei[1][0] = (ViewPanel)tr_zu.findViewById(R.id.vp10);
		this.vp_zukei[1][1] = (ViewPanel)tr_zu.findViewById(R.id.vp11);
		this.vp_zukei[1][2] = (ViewPanel)tr_zu.findViewById(R.id.vp12);
		this.vp_zukei[1][3] = (ViewPanel)tr_zu.findViewById(R.id.vp13);
		this.vp_zukei[1][4] = (ViewPanel)tr_zu.findViewById(R.id.vp14);
		this.vp_zukei[1][5] = (ViewPanel)tr_zu.findViewById(R.id.vp15);
		this.vp_zukei[1][6] = (ViewPanel)tr_zu.findViewById(R.id.vp16);
		this.vp_zukei[1][7] = (ViewPanel)tr_zu.findViewById(R.id.vp17);
		
		// テーブルレイアウトの中身確認
		// TableRow毎にTextView/uvz_zukei追加
		int tvyt_len = this.tv_total[0].length;
		// Rebuilds each table row: a row with more than one child keeps its first child and loses
		// the next ten, then ten new right-aligned TextViews are appended, one per tv_total
		// column.
		for(int i = 0; i < 13; i++) {
			// 行のViewを削除
			if(tr_m[i].getChildCount() != 1) {
				tr_m[i].removeViews(1, 10);
			}
			
			// 各項目を追加
			for(int j = 0; j < tvyt_len; j++) {
				tv_total[i][j] = new TextView(this);
				// Width is 24 dp converted to pixels; with a density of 2.0 each cell is 48 pixels
				// wide.
				tv_total[i][j].setWidth((int)(16 * 1.5f * dense));
				tv_total[i][j].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				tv_total[i][j].setTextColor(Color.WHITE);
				tv_total[i][j].setGravity(Gravity.RIGHT);
				tr_m[i].addView(tv_total[i][j]);
			}
		}
		
		// ViewPanel 初期化
		int len1 = this.vp_zukei.length;
		int len2 = this.vp_zukei[0].length;
		for(int i = 0; i < len1; i++) {
			for(int j = 0; j < len2; j++) {
				this.vp_zukei[i][j].setSize(24, 24);
			}
		}
		
		this.ll_yt.addView(this.yearTotalView);
	}
	
	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onWindowFocusChanged(boolean)
	 * Activity画面変更時コールされるメソッド
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		
		// The setup below needs measured view sizes, which exist only once the window has focus,
		// and isShowed keeps it from running twice.
		if (!isShowed && hasFocus) {
			// Fills in the numbers before the snapshot is drawn, so the bitmap shows the computed
			// counts.
			display();

			// Overlay offsets: the year field sits at the top, the start fields one year-field
			// height down and the end fields a further start-field height down.
			this.leftmgn_year = this.findViewById(R.id.et_nk_year).getLeft();
			this.topmgn_year = 0;
			this.leftmgn_days = this.findViewById(R.id.et_nk_day_start).getLeft();
			this.topmgn_days = this.et_year.getHeight();
			this.leftmgn_daye = this.findViewById(R.id.et_nk_day_end).getLeft();
			this.topmgn_daye = this.et_year.getHeight() + this.et_day_start.getHeight();
			this.leftmgn_mons = this.findViewById(R.id.et_nk_mon_start).getLeft();
			this.topmgn_mons = this.et_year.getHeight();
			this.leftmgn_mone = this.findViewById(R.id.et_nk_mon_end).getLeft();
			this.topmgn_mone = this.et_year.getHeight() + this.et_day_start.getHeight();
			// These are the layout's declared width and height, later multiplied by magnify for
			// the overlays.
			et_width = et_year.getLayoutParams().width;
			et_height = et_year.getLayoutParams().height;
			et_width2 = et_day_start.getLayoutParams().width;
			et_height2 = et_day_start.getLayoutParams().height;

			// Layoutに余分なスペース(縦の画面で見たときに、画面の上部にタイトルやボタンの分の空間)が
			// 存在するので、LinearLayoutのサイズを取得できない(下部が表示されない)
			// そのため画面のサイズを画面サイズを取得して表示に使う
			Window win = this.getWindow();
			View wndView = win.findViewById(android.R.id.content);
			wndView.getDrawingRect(wndRect);

			this.wnd_width = ll_nk.getWidth();
			this.wnd_height = ll_nk.getHeight();

			this.layp = new FrameLayout.LayoutParams(wndRect.right - wndRect.left,
					   wndRect.bottom - wndRect.top - btn_back.getHeight());
			// The top margin equal to the back button's height keeps a band of that height above
			// the scroll view.
			layp.topMargin = btn_back.getHeight();
			layp.gravity = Gravity.LEFT | Gravity.TOP;
			// The width and height passed to the constructor above are replaced by WRAP_CONTENT
			// here, so from the window rect only the top margin and gravity remain.
			layp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
			layp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
			
			// 拡大表示ビューを作成
			bringview.setScaleType(ImageView.ScaleType.MATRIX);
			bgbitmap = Bitmap.createBitmap(wndRect.right - wndRect.left,
										  wndRect.bottom - wndRect.top - btn_back.getHeight(),
										  Bitmap.Config.ARGB_8888);
			bgbitmap.eraseColor(Color.BLACK);
			bg_view.setImageBitmap(bgbitmap);
			bg_view.invalidate();
			// Snapshot of the whole ll_nk on a black fill; the drawBitmap that follows copies the
			// bitmap onto itself shifted up by the back button's height, so the part below the
			// button row starts at the top.
			bitmap = Bitmap.createBitmap(wnd_width, wnd_height, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
			canvas.drawColor(Color.argb(255, 0, 0, 0));
			ll_nk.draw(canvas);
			canvas.drawBitmap(bitmap, new Rect(0, btn_back.getHeight(), wnd_width, wnd_height),
							 new Rect(0, 0, wnd_width, wnd_height - btn_back.getHeight()), null);
			// bringview is first given the unscaled size and resized to the scaled size once the
			// matrix is set below.
			bringview.setSize(this.wnd_width, this.wnd_height);
			bringview.setImageBitmap(bitmap);
			bringview.invalidate();
			
			// 外側ScrollViewを書き込み
			scrv.setVerticalFadingEdgeEnabled(true);
			scrv.setVerticalScrollBarEnabled(true);
			scrv.setHorizontalFadingEdgeEnabled(true);
			scrv.setHorizontalScrollBarEnabled(true);
			scrv.setBackgroundColor(Color.argb(255, 77, 77, 255));

			// 内側FrameLayout作成
			flayp = new FrameLayout.LayoutParams(	   (int)(wnd_width * magnify),
					   (int)((wnd_height - btn_back.getHeight()) * magnify));
			fl_nissu.setLayoutParams(flayp);
			fl_nissu.setBackgroundColor(Color.BLACK);
									   
			// EditText作成
			etlayp_year = new FrameLayout.LayoutParams(this.et_year.getLayoutParams());
			etlayp_year.gravity = Gravity.LEFT | Gravity.TOP;
			etlayp_year.setMargins(leftmgn_year, topmgn_year, 0, 0);
			et2_year.setBackgroundColor(Color.argb(255, 255, 255, 255));
			et2_year.setLayoutParams(etlayp_year);
			et2_year.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			et2_year.setInputType(InputType.TYPE_CLASS_NUMBER);
			et2_year.setBackgroundDrawable(getResources().getDrawable(android.R.drawable.edit_text));
			
			etlayp_days = new FrameLayout.LayoutParams(this.et_day_start.getLayoutParams());
			etlayp_days.gravity = Gravity.LEFT | Gravity.TOP;
			et2_day_start.setBackgroundColor(Color.argb(255, 255, 255, 255));
			et2_day_start.setLayoutParams(etlayp_days);
			et2_day_start.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			et2_day_start.setInputType(InputType.TYPE_CLASS_NUMBER);
			et2_day_start.setBackgroundDrawable(getResources().getDrawable(android.R.drawable.edit_text));
			
			etlayp_daye = new FrameLayout.LayoutParams(this.et_day_end.getLayoutParams());
			etlayp_daye.gravity = Gravity.LEFT | Gravity.TOP;
			et2_day_end.setBackgroundColor(Color.argb(255, 255, 255, 255));
			et2_day_end.setLayoutParams(etlayp_daye);
			et2_day_end.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			et2_day_end.setInputType(InputType.TYPE_CLASS_NUMBER);
			et2_day_end.setBackgroundDrawable(getResources().getDrawable(android.R.drawable.edit_text));

			etlayp_mons = new FrameLayout.LayoutParams(this.et_mon_start.getLayoutParams());
			etlayp_mons.gravity = Gravity.LEFT | Gravity.TOP;
			et2_mon_start.setBackgroundColor(Color.argb(255, 255, 255, 255));
			et2_mon_start.setLayoutParams(etlayp_mons);
			et2_mon_start.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			et2_mon_start.setInputType(InputType.TYPE_CLASS_NUMBER);
			et2_mon_start.setBackgroundDrawable(getResources().getDrawable(android.R.drawable.edit_text));
			
			etlayp_mone = new FrameLayout.LayoutParams(this.et_mon_end.getLayoutParams());
			etlayp_mone.gravity = Gravity.LEFT | Gravity.TOP;
			et2_mon_end.setBackgroundColor(Color.argb(255, 255, 255, 255));
			et2_mon_end.setLayoutParams(etlayp_mone);
			et2_mon_end.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			et2_mon_end.setInputType(InputType.TYPE_CLASS_NUMBER);
			et2_mon_end.setBackgroundDrawable(getResources().getDrawable(android.R.drawable.edit_text));

			// Scale調整
			etlayp_year.width = (int)(et_width * magnify);
			etlayp_year.height = (int)(et_height * magnify);
			etlayp_days.width = (int)(et_width2 * magnify);
			etlayp_days.height = (int)(et_height2 * magnify);
			etlayp_daye.width = (int)(et_width2 * magnify);
			etlayp_daye.height = (int)(et_height2 * magnify);
			etlayp_mons.width = (int)(et_width2 * magnify);
			etlayp_mons.height = (int)(et_height2 * magnify);
			etlayp_mone.width = (int)(et_width2 * magnify);
			etlayp_mone.height = (int)(et_height2 * magnify);
			etlayp_year.setMargins((int)(leftmgn_year * magnify), (int)(topmgn_year * magnify), 0, 0);
			etlayp_days.setMargins((int)(leftmgn_days * magnify), (int)(topmgn_days * magnify), 0, 0);
			etlayp_daye.setMargins((int)(leftmgn_daye * magnify), (int)(topmgn_daye * magnify), 0, 0);
			etlayp_mons.setMargins((int)(leftmgn_mons * magnify), (int)(topmgn_mons * magnify), 0, 0);
			etlayp_mone.setMargins((int)(leftmgn_mone * magnify), (int)(topmgn_mone * magnify), 0, 0);
			et2_year.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12 * magnify);
			et2_day_start.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10 * magnify);
			et2_day_end.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10 * magnify);
			et2_mon_start.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10 * magnify);
			et2_mon_end.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10 * magnify);

			// objectの微調整
			if(magnify < JexCalendarActivity.OBJECT_MAGNIFY) {
				if(et2_year.getVisibility() == View.VISIBLE) {
					et2_year.setVisibility(View.INVISIBLE);
					et2_day_start.setVisibility(View.INVISIBLE);
					et2_day_end.setVisibility(View.INVISIBLE);
					et2_mon_start.setVisibility(View.INVISIBLE);
					et2_mon_end.setVisibility(View.INVISIBLE);
				}
			} else {
				if(et2_year.getVisibility() == View.INVISIBLE) {
					et2_year.setVisibility(View.VISIBLE);
					et2_year.setEnabled(true);
					et2_day_start.setVisibility(View.VISIBLE);
					et2_day_start.setEnabled(true);
					et2_day_end.setVisibility(View.VISIBLE);
					et2_day_end.setEnabled(true);
					et2_mon_start.setVisibility(View.VISIBLE);
					et2_mon_start.setEnabled(true);
					et2_mon_end.setVisibility(View.VISIBLE);
					et2_mon_end.setEnabled(true);
				}
			}

			
			// 入力文字数切り替え
			InputFilter[] inpf_year = new InputFilter[1];
			InputFilter[] inpf_2d = new InputFilter[1];
			inpf_year[0] = new InputFilter.LengthFilter(4);
			et2_year.setFilters(inpf_year);
			inpf_2d[0] = new InputFilter.LengthFilter(2);
			et2_day_start.setFilters(inpf_2d);
			et2_day_end.setFilters(inpf_2d);
			et2_mon_start.setFilters(inpf_2d);
			et2_mon_end.setFilters(inpf_2d);

			// 拡大率を設定
			matrix.setScale(magnify, magnify);
			bringview.setImageMatrix(matrix);
			bringview.setSize((int)(wnd_width * magnify), (int)((wnd_height - btn_back.getHeight()) * magnify));

			// Viewを追加
			addContentView(scrv, layp);
			scrv.addView(fl_nissu);
			fl_nissu.addView(bg_view);		// ImageView(背景)
			fl_nissu.addView(bringview);	// ExpandCanvas(mainLayout)
			fl_nissu.addView(et2_year, etlayp_year);
			fl_nissu.addView(et2_day_start, etlayp_days);
			fl_nissu.addView(et2_day_end, etlayp_daye);
			fl_nissu.addView(et2_mon_start, etlayp_mons);
			fl_nissu.addView(et2_mon_end, etlayp_mone);
			
			// 表示済みフラグをセット
			isShowed = true;
		}
		
		// Runs on every focus gain, including the first right after setup, so the numbers are
		// refreshed after returning from the help screen.
		if (hasFocus) {
			display();
		}
	}
	
	/**
	 * 表示のみ
	 */
	private final void display()
	{
		// 選択肢表示
		for(int i = 0; i < 8; i++) {
			// Only the first eight slots take per-color counts; slots 8 and 9 are set just below.
			this.tv_sitei[i].setText(String.valueOf(this.mark[i]));
		}
		
		// 「期間の総日数」と「黒日数」データをセット
		this.tv_sitei[8].setText(String.valueOf(this.kikan_d));
		this.tv_sitei[9].setText(String.valueOf(this.mark[0]));

		// 各月のTextViewとuv_zukeiを表示
		int len1 = this.tv_total.length;
		int len2 = this.tv_total[0].length;
		for(int i = 0; i < len1; i++) {
			for(int j = 0; j < len2; j++) {
				// Reads mark_array from row 1, so tv_total row 11 shows December and row 12 shows
				// the year total.
				this.tv_total[i][j].setText(String.valueOf(this.mark_array[i + 1][j]));
			}
		}

		// 各月のTextViewとuv_zukeiを表示
		len1 = this.vp_zukei.length;
		len2 = this.vp_zukei[0].length;
		for(int i = 0; i < len1; i++) {
			for(int j = 0; j < len2; j++) {
				this.vp_zukei[i][j].setSize(24, 24);
				// Each column j of both panel rows takes the mark shape, frame color and fill
				// color of mark table entry j, so the figure heads line up with the count columns.
				this.vp_zukei[i][j].setMark_type(this.dcp.marktable.mt[j].mark);
				this.vp_zukei[i][j].setFrame_clr(this.dcp.marktable.mt[j].frame);
				this.vp_zukei[i][j].setFill_clr(this.dcp.marktable.mt[j].fill);
			}
		}
		
		// Requests a redraw of the live layout; the zoomed bitmap is refreshed only where recalc
		// redraws it.
		ll_nk.invalidate();
	}

	/*************************************************
 	指定期間の日数を色(0～7)ごとに数え、期間の総日数を求めます。
 ************************************************/
	private final void siteikeisan()
	{
		// 数値クリア
		Arrays.fill(this.mark, 0);
		this.kikan_d = 0;
		
		// 期間の取得
		int year = this.dcp.year;
		int start_mon = this.dcp.start_mon;
		int end_mon = this.dcp.end_mon;
		int start_day= this.dcp.start_day;
		int end_day = this.dcp.end_day;
		int mon, day;
		
		// Walks months from start to end of the same year: the first month starts at start_day,
		// the others at 1, and the last month ends at end_day instead of its length. For 3/30 to
		// 4/2 it counts March 30 and 31 and April 1 and 2, so kikan_d is 4.
		for (mon = start_mon; mon <= end_mon; mon++)
		{
			// Year.getMaxDay gives the month's length, so month and day index the 0-based months
			// and days arrays of the year data.
			int sp = Year.getMaxDay(year, mon); // 最大日数

			if(start_mon == mon) {
				day = start_day;
			} else {
				day = 1;
			}
			
			if(mon == end_mon) {
				sp = end_day;
			}
			
			// max最大日数と一日の繰り返し
			for (; day <= sp; day++)
			{

				// Every day counts toward the total before its color is checked; a color outside 0
				// to 7 adds to kikan_d only.
				this.kikan_d++;
	        	// 各日付のチェック
				if(this.dcp.yeardata.months[mon -1].days[day - 1].color == 0)
				{
					this.mark[0]++;
		        }
	        	else if(this.dcp.yeardata.months[mon -1].days[day - 1].color == 1)
	        	{
					this.mark[1]++;
		        }
	        	else if(this.dcp.yeardata.months[mon -1].days[day - 1].color == 2)
	        	{
					this.mark[2]++;
		        }
	        	else if(this.dcp.yeardata.months[mon -1].days[day - 1].color == 3)
	        	{
					this.mark[3]++;
		        }
	        	else if(this.dcp.yeardata.months[mon -1].days[day - 1].color == 4)
	        	{
					this.mark[4]++;
		        }
	        	else if(this.dcp.yeardata.months[mon -1].days[day - 1].color == 5)
	        	{
					this.mark[5]++;
		        }
	        	else if(this.dcp.yeardata.months[mon -1].days[day - 1].color == 6)
	        	{
					this.mark[6]++;
		        }
	        	else if(this.dcp.yeardata.months[mon -1].days[day - 1].color == 7)
	        	{
					this.mark[7]++;
		        }
			}
		}
	}
	
	/**
	 * Counts colors for all twelve months of dcp.year regardless of the chosen range, adding each
	 * day both to its month row and to row 13, the year total.
	 */
	private final void calc()
	{
		int length;			// 月の日数
		
		// 数値クリア
		Arrays.fill(this.mark_array[0], 0);
		Arrays.fill(this.mark_array[13], 0);
		
		// 年の取得
		int year = this.dcp.year;
		
		for (int mon = 1; mon <= 12; mon++)
		{
			Arrays.fill(this.mark_array[mon], 0);
			length = Year.getMaxDay(year, mon);

			// 最大日数と一日の繰り返し
			for (int day = 1; day <= length; day++)
			{
	        	// 各日付のチェック
				if(this.dcp.yeardata.months[mon -1].days[day - 1].color == 0)
				{
					// Color 0 also counts into column 9 of its month and of the year total, next
					// to the all-colors column 8.
					this.mark_array[mon][0]++;
					this.mark_array[mon][9]++;
					this.mark_array[mon][8]++;
					this.mark_array[13][0]++;
					this.mark_array[13][8]++;
					this.mark_array[13][9]++;
		        }
	        	else if(this.dcp.yeardata.months[mon -1].days[day - 1].color == 1)
	        	{
					this.mark_array[mon][1]++;
					this.mark_array[mon][8]++;
					this.mark_array[13][1]++;
					this.mark_array[13][8]++;
		        }
	        	else if(this.dcp.yeardata.months[mon -1].days[day - 1].color == 2)
	        	{
					this.mark_array[mon][2]++;
					this.mark_array[mon][8]++;
					this.mark_array[13][2]++;
					this.mark_array[13][8]++;
		        }
	        	else if(this.dcp.yeardata.months[mon -1].days[day - 1].color == 3)
	        	{
					this.mark_array[mon][3]++;
					this.mark_array[mon][8]++;
					this.mark_array[13][3]++;
					this.mark_array[13][8]++;
		        }
	        	else if(this.dcp.yeardata.months[mon -1].days[day - 1].color == 4)
	        	{
					this.mark_array[mon][4]++;
					this.mark_array[mon][8]++;
					this.mark_array[13][4]++;
					this.mark_array[13][8]++;
		        }
	        	else if(this.dcp.yeardata.months[mon -1].days[day - 1].color == 5)
	        	{
					this.mark_array[mon][5]++;
					this.mark_array[mon][8]++;
					this.mark_array[13][5]++;
					this.mark_array[13][8]++;
		        }
	        	else if(this.dcp.yeardata.months[mon -1].days[day - 1].color == 6)
	        	{
					this.mark_array[mon][6]++;
					this.mark_array[mon][8]++;
					this.mark_array[13][6]++;
					this.mark_array[13][8]++;
		        }
	        	else if(this.dcp.yeardata.months[mon -1].days[day - 1].color == 7)
	        	{
					this.mark_array[mon][7]++;
					this.mark_array[mon][8]++;
					this.mark_array[13][7]++;
					this.mark_array[13][8]++;
					
					// A color 7 day adds to column 9 only when its fill is 0; with any other fill
					// it counts in columns 7 and 8 only.
					if(this.dcp.yeardata.months[mon -1].days[day - 1].fill == 0)
					{
						// 塗りつぶしなしの場合はカウント
						this.mark_array[mon][9]++;
						this.mark_array[13][9]++;
					}
		        }
			}
		}
	}
	
	/**
	 * Returns 0 when all fields are valid, otherwise the message number for dispInputErrorMessage.
	 * dcp is changed only on the 0 path.
	 */
	private final int checkKikan()
	{
		// Checks run in a fixed order and the first failure returns its code, so only one error is
		// reported at a time; a year of 0 returns 2 before any month is read.
		int year, start_mon, start_day, end_day, end_mon;
		
		// 選択肢チェック
		try
		{
			// 年チェック
			year = Integer.parseInt(this.et2_year.getEditableText().toString().trim());
			
			// 年の範囲チェック
			if(year < 1 || year > 9999)
			{
				// 年の範囲異常
				return 2;
			}
		}
		catch(NumberFormatException ne)
		{
			// 年数値異常
			return 1;
		}

		// 開始日付チェック
		try
		{
			// Empty or non-numeric text throws NumberFormatException, which becomes that field's
			// code.
			start_mon = Integer.parseInt(this.et2_mon_start.getEditableText().toString().trim());
		}
		catch(NumberFormatException ne)
		{
			// 開始月数値異常
			return 3;
		}

		// 月チェック
		if(start_mon < 1 || start_mon > 12)
		{
			// 月の範囲異常
			return 4;
		}

		// 日チェック
		try
		{
			start_day = Integer.parseInt(this.et2_day_start.getEditableText().toString().trim());
		}
		catch(NumberFormatException ne)
		{
			// 開始日数値異常
			return 5;
		}

		// The maximum depends on the year and month already parsed, so February 29 passes only in
		// a year where Year.getMaxDay returns 29.
		if(start_day < 1)
		{
			// 日が1未満
			return 6;
		}
		else if(start_day > Year.getMaxDay(year, start_mon))
		{
			// 開始日が最大日数を超えている状態
			return 7;
		}

		// 終了日付チェック
		try
		{
			end_mon = Integer.parseInt(this.et2_mon_end.getEditableText().toString().trim());
		}
		catch(NumberFormatException ne)
		{
			// 終了月数値異常
			return 8;
		}

		// 月チェック
		if(end_mon < 1 || end_mon > 12)
		{
			// 月の範囲異常
			return 9;
		}

		// 日チェック
		try
		{
			end_day = Integer.parseInt(this.et2_day_end.getEditableText().toString().trim());
		}
		catch(NumberFormatException ne)
		{
			// 終了日数値異常
			return 10;
		}

		if(end_day < 1)
		{
			// 日が1未満
			return 11;
		}
		else if(end_day > Year.getMaxDay(year, end_mon))
		{
			// 終了日が最大日数を超えている状態
			return 12;
		}
		
		// 数字範囲チェック
		if(start_mon > end_mon || (start_mon == end_mon && start_day > end_day))
		{
			// 終了月日が開始月日より前を指定している状態
			return 13;
		}
		
		// A new year rebuilds the per-day data from the holiday list and mark table before the
		// counts read it; this must happen before dcp.year is overwritten, because the comparison
		// uses the old year.
		if(year != this.dcp.year) {
			// 年が変更されたので新規YearDataを作成
			this.dcp.yeardata.set(year, this.dcp.holidata.hd.toArray(new HolidayData[0]), this.dcp.marktable.mt);
		}
		
		// 各データをセット
		this.dcp.year = year;
		this.dcp.start_mon = start_mon;
		this.dcp.start_day = start_day;
		this.dcp.end_mon = end_mon;
		this.dcp.end_day = end_day;

		return 0;
	}

	/**
	 * エラーダイアログ表示
	 * @param message_No
	 */
	private final void dispInputErrorMessage(int message_No)
	{
		// Entry n - 1 holds the text for code n from checkKikan, so the order of this array must
		// follow the order of those return codes.
		String message[] = {
			"年は数値を指定してください。",
			"年は1～9999を指定してください。",
			"開始月は数値を指定してください。",
			"開始月は1～12を指定してください。",
			"開始日は数値を指定してください。",
			"開始日1以上を指定してください。",
			"開始日が最大日数を超えています。",
			"終了月は数値を指定してください。",
			"終了月は1～12を指定してください。",
			"終了日は数値を指定してください。",
			"終了日1以上を指定してください。",
			"終了日が最大日数を超えています。",
			"終了月日が開始月日より前を指定しています。"
		};
		
		// Codes outside 1 to 13 show no dialog, which keeps the array index in range.
		if(message_No < 1 || message_No > 13) {return;}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("エラー");
		builder.setMessage(message[message_No - 1]);
		// The OK listener does nothing itself; pressing the positive button dismisses the dialog.
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {				
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();
	}

/* public Methods/override Methods
--------------------------------------------*/
	@Override
	public void onClick(View v)
	{
		// Buttons are matched by identity against the three stored references, and other views are
		// ignored.
		if(v == btn_saikeisan) {
			// 再計算ボタン
			recalc();
		} else if(v == btn_back) {
			finish();
		} else if(v == btn_help){
			// HELP画面表示
			this.in_help.putExtra(JexCalendarActivity.HELP_FILENAME, HELP_NISSUKEISAN);
			this.in_help.putExtra(JexCalendarActivity.HELP_TITLE, TITLE_NISSUKEISAN);
			this.startActivity(this.in_help);
		}
	}
	
	/**
	 * 再計算
	 */
	private void recalc()
	{
		// 期間チェック
		int main_err = checkKikan();
		// On a validation error the dialog is shown and the previous counts and snapshot stay as
		// they were.
		if(main_err != 0)
		{
			dispInputErrorMessage(main_err);
			return;
		}
		
		siteikeisan();
		calc();
		display();
		ll_nk.invalidate();
		// Needs the bitmap and canvas created on the first focus pass; the snapshot is cleared to
		// black, redrawn from ll_nk and shifted up by the button height again, the same way as at
		// setup.
		bitmap.eraseColor(Color.argb(255, 0, 0, 0));
		ll_nk.draw(canvas);
		canvas.drawBitmap(bitmap, new Rect(0, btn_back.getHeight(), wnd_width, wnd_height),
								  new Rect(0, 0, wnd_width, wnd_height - btn_back.getHeight()), null);
		bringview.invalidate();
	}

	/**
	 * 拡大縮小時にコールされるメソッド
	 */
	@Override
	public void onZoomNotify(PointF pos1, PointF pos2, float zoom, float oldzoom)
	{
		// The zoom passed in becomes the single scale for the matrix, bringview, the frame and the
		// overlays.
		this.magnify = zoom;
		this.matrix.setScale(this.magnify, this.magnify);
		bringview.setImageMatrix(this.matrix);
		bringview.setSize((int)(wnd_width * magnify), (int)((wnd_height - btn_back.getHeight()) * magnify));
		// The frame takes bringview's reported size so the scroll view's content range follows the
		// zoom.
		flayp.width = bringview.getWidth();
		flayp.height = bringview.getHeight();
		etlayp_year.width = (int)(et_width * magnify);
		etlayp_year.height = (int)(et_height * magnify);
		etlayp_days.width = (int)(et_width2 * magnify);
		etlayp_days.height = (int)(et_height2 * magnify);
		etlayp_daye.width = (int)(et_width2 * magnify);
		etlayp_daye.height = (int)(et_height2 * magnify);
		etlayp_mons.width = (int)(et_width2 * magnify);
		etlayp_mons.height = (int)(et_height2 * magnify);
		etlayp_mone.width = (int)(et_width2 * magnify);
		etlayp_mone.height = (int)(et_height2 * magnify);
		// Runs before the params are applied, because it also sets the overlay margins and text
		// sizes for the new magnify.
		moveScrollPoint(pos1, pos2, oldzoom);
		et2_year.setLayoutParams(etlayp_year);
		et2_day_start.setLayoutParams(etlayp_days);
		et2_day_end.setLayoutParams(etlayp_daye);
		et2_mon_start.setLayoutParams(etlayp_mons);
		et2_mon_end.setLayoutParams(etlayp_mone);

		fl_nissu.setLayoutParams(flayp);
		fl_nissu.invalidate();
		scrv.invalidate();
	}
	
	/**
	 * 目的座標をスクロールする
	 * @param pos1 基準点
	 * @param pos2 目的点
	 * @param oldzoom 前回の拡大率
	 */
	private void moveScrollPoint(PointF pos1, PointF pos2, float oldzoom)
	{
		// pos2 goes through Coord.toView with the scroll offset saved at scroll start, then
		// Coord.shrink by oldzoom and Coord.expand by magnify, giving the target point at the new
		// scale.
		PointF pos3 = Coord.toView(pos2, org_start.x, org_start.y);
		Rect rect = getViewportLimitRange();
		
		// 前回の拡大率で補正する
		pos3 = Coord.shrink(pos3, oldzoom);
		pos3 = Coord.expand(pos3, magnify);
		
		// Subtracting pos1 gives the scroll offset that places the target under pos1; it is then
		// clamped into the range from getViewportLimitRange.
		int toX = (int)(pos3.x - pos1.x);
		int toY = (int)(pos3.y - pos1.y);
		
		if(toX < rect.left) {
			toX = rect.left;
		} else if(toX > rect.right) {
			toX = rect.right;
		}
		
		if(toY < rect.top) {
			toY = rect.top;
		} else if(toY > rect.bottom) {
			toY = rect.bottom;
		}
		
		scrv.scrollTo(toX, toY);
		
		// スクロールされた後に、サイズや位置を調整する
		this.etlayp_year.setMargins((int)(leftmgn_year * magnify), (int)(topmgn_year * magnify), 0, 0);
		this.etlayp_days.setMargins((int)(leftmgn_days * magnify), (int)(topmgn_days * magnify), 0, 0);
		this.etlayp_daye.setMargins((int)(leftmgn_daye * magnify), (int)(topmgn_daye * magnify), 0, 0);
		this.etlayp_mons.setMargins((int)(leftmgn_mons * magnify), (int)(topmgn_mons * magnify), 0, 0);
		this.etlayp_mone.setMargins((int)(leftmgn_mone * magnify), (int)(topmgn_mone * magnify), 0, 0);
		et2_year.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12 * magnify);
		et2_day_start.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10 * magnify);
		et2_day_end.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10 * magnify);
		et2_mon_start.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10 * magnify);
		et2_mon_end.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10 * magnify);

		// 微調整
		if(magnify < JexCalendarActivity.OBJECT_MAGNIFY) {
			if(et2_year.getVisibility() == View.VISIBLE) {
				et2_year.setVisibility(View.INVISIBLE);
				et2_day_start.setVisibility(View.INVISIBLE);
				et2_day_end.setVisibility(View.INVISIBLE);
				et2_mon_start.setVisibility(View.INVISIBLE);
				et2_mon_end.setVisibility(View.INVISIBLE);
			}
		} else {
			if(et2_year.getVisibility() == View.INVISIBLE) {
				et2_year.setVisibility(View.VISIBLE);
				et2_year.setEnabled(true);
				et2_day_start.setVisibility(View.VISIBLE);
				et2_day_start.setEnabled(true);
				et2_day_end.setVisibility(View.VISIBLE);
				et2_day_end.setEnabled(true);
				et2_mon_start.setVisibility(View.VISIBLE);
				et2_mon_start.setEnabled(true);
				et2_mon_end.setVisibility(View.VISIBLE);
				et2_mon_end.setEnabled(true);
			}
		}
	}
	
	/**
	 * ViewPortのスクロール限界レンジを取得
	 * @return スクロール可能範囲
	 */
	private Rect getViewportLimitRange()
	{
		Window win = this.getWindow();
		View wndv = win.findViewById(android.R.id.content);
		final int wnd_width = wndv.getWidth();
		final int wnd_height = wndv.getHeight();
		final int toW = this.wnd_width;
		final int toH = this.wnd_height;
		// The range is the window size times (magnify - 1), less one, plus the part of the layout
		// beyond the window, scaled. With a 480 wide window, a 480 wide layout and magnify 2.0
		// that gives 479 + 0 = 479; at magnify 1.0 it is -1 and is clamped to 0.
		int rngX = (int)(wnd_width * (magnify - 1.0f) - 1.0f) + (int)((toW - wnd_width) * magnify);
		int rngY = (int)(wnd_height * (magnify - 1.0f) - 1.0f) + (int)((toH - wnd_height) * magnify);
		// Negative results, from magnify at or below 1 or a layout smaller than the window, are
		// clamped to 0, which keeps scrolling at the origin.
		rngX = (rngX < 0)? 0: rngX;
		rngY = (rngY < 0)? 0: rngY;
		return new Rect(0, 0, rngX, rngY);
	}
	
	/**
	 * スクロール変化通知
	 * @param x 変化後のX点
	 * @param y 変化後のY点
	 */
	@Override
	public void onChangeScroll(int x, int y)
	{
		// Margins depend only on magnify, not on the scroll offset, since the overlays are
		// children of the frame and scroll with it; reapplying the params refreshes their layout.
		this.etlayp_year.setMargins((int)(leftmgn_year * magnify), (int)(topmgn_year * magnify), 0, 0);
		this.etlayp_days.setMargins((int)(leftmgn_days * magnify), (int)(topmgn_days * magnify), 0, 0);
		this.etlayp_daye.setMargins((int)(leftmgn_daye * magnify), (int)(topmgn_daye * magnify), 0, 0);
		this.etlayp_mons.setMargins((int)(leftmgn_mons * magnify), (int)(topmgn_mons * magnify), 0, 0);
		this.etlayp_mone.setMargins((int)(leftmgn_mone * magnify), (int)(topmgn_mone * magnify), 0, 0);
		et2_year.setLayoutParams(this.etlayp_year);
		et2_day_start.setLayoutParams(this.etlayp_days);
		et2_day_end.setLayoutParams(this.etlayp_daye);
		et2_mon_start.setLayoutParams(this.etlayp_mons);
		et2_mon_end.setLayoutParams(this.etlayp_mone);
	}
	
	/**
	 * スタートスクロール通知
	 */
	@Override
	public void onSetStartScroll()
	{
		// Saves the scroll offset at the start of a scroll, so moveScrollPoint can place the zoom
		// target relative to it.
		org_start = new Point(scrv.getScrollX(), scrv.getScrollY());
	}
	
	/**
	 * 機能別Bitmap表示タッチ処理メソッド
	 * @param event
	 */
	@Override
	public void onTouchGesture(MotionEvent event)
	{
		// Every touch routed here is passed on to bringview, which handles the pinch and calls
		// onZoomNotify back.
		bringview.startTouchEvent(event);
	}

}
