/*
 * Runs the perpetual-calendar screen: it loads the holiday data and the mark table, builds a
 * zoomable calendar canvas, and sends button, popup-menu and key input to cursor and year
 * navigation on CalendarView. onCreate resolves the file paths and starts reading the holiday file
 * on a worker thread. Handler messages then run in order: 1 reads the mark table, 2 saves the
 * paths, copies both files to the public Downloads folder and shows the window, and any other
 * value shows an error and ends the screen. The first window focus measures the content area,
 * sizes the menu, button and calendar regions, creates CalendarView and PopupMenu, and sends
 * message 3 to start the cursor blink. disp_year mirrors CalendarView's year and is read back
 * after every move. finish asks whether to save a changed mark table before ending.
 */
package jex.jexcalendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

import jex.jexcallib.AssetUtil;
import jex.jexcallib.CalHoliData;
import jex.jexcallib.CalMarkTable;
import jex.jexcallib.MarkTables;

public class JexCalendarActivity extends Activity implements View.OnClickListener, FileSelectDialog.FileSelectDialogListener, Handler.Callback, CalendarCanvas.CalendarCanvasListener,CalendarArea.CalendarAreaListener,PopupMenu.PopupMenuListener,EmptySpace.EmptySpaceListener, CalendarView.CalendarUpdateListener {
	

	public static final String DAYDATA = "DAYDATA";		//呼び出し先に渡す日数計算データ
	public static final String DATA_CALMARK = "DATA_CALMARK";	//カレンダーデータファイル更新受渡し用
	public static final String RES_YEARSET = "RES_YEARSET";		//結果受取り年毎カレンダーデータ
	public static final String HELP_FILENAME = "HELP_FILENAME";	//HELP用ファイル名指定
	public static final String HELP_TITLE = "HELP_TITLE";		//HELP表示用タイトルヘッダ
	private static final String HELP_MAIN = "help/KARENDAR_HELP.txt";			//カレンダー画面HELP用テキスト
	private static final String TITLE_MAIN = "万年カレンダー画面のHELP画面";
	private static final String HELP_MARKSETTEI = "help/MarkSet_Dell.txt";		//マークの登録/変更/削除テキスト
	private static final String TITLE_MARKSETTEI = "マークの設定/削除の方法";
	private static final String CALMARK_NAME = "CALMARK.dat";			//カレンダーデータファイル
	private static final String CALHOLIDIR_NAME = "CalholiData";		//休日データディレクトリ
	private static final String CALHOLI_NAME = "CALHOLI.dat";			//休日データファイル

	private static final int WRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT;	//wrap_contentのサイズ値

	/**
	 * Overwritten on first focus with the smaller of the content-to-config width and height
	 * ratios.
	 */
	public static float DEFAULT_MAGNIFY = 1.0f;			//呼び出し時のデフォルト倍率
	public static final float MAGNIFY_MIN = 1.0f;		//最小表示倍率
	/**
	 * Asset read by ReadDisplayConfig; its text is split at the first comma into a width and a
	 * height.
	 */
	private static final String CONFIG_MAXDISP = "config/MaxDisplaySize.txt";

	private static final String CHARSET = "Shift_JIS";			//日本語固定
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	private static final int WND_YEARSET = 1001;
	private static final int WND_MARKCHANGE = 1002;
	private static final int WND_NISSUKEISAN = 1003;

	/**
	 * Dialog id passed to showDialog and built in onCreateDialog.
	 */
	private static final int DLG_KAKUNIN = 101;					//確認ダイアログ
	
	public static float OBJECT_MAGNIFY = 0.9f;					//ボタン等の表示オブジェクトのデフォルト倍率
	private static final int BUTTON_HEIGHT = 30;				//ボタンの高さ(下部ボタン以外)
	private static final int BUTTON_ROWS = 3;					//ボタン行数
	/**
	 * Set in onCreate from the display metrics, before any button height is computed as
	 * BUTTON_HEIGHT * DENSITY.
	 */
	public static float DENSITY = 1.0f;							//ボタンの高さ等のDPIを意識してスケールする為のdensity

	public static final String ACTION_TO_WIDGET = "jex.jexcalwidget.LAUNCH";

	/**
	 * Size of the content view, measured once on first window focus.
	 */
	private int main_width=0,main_height=0;
	private Rect wndRect = new Rect();					//ウィンドウサイズ格納
	/**
	 * Width and height are filled in onWindowFocusChanged; only lp_sv_bt and lp_sv_ca are applied
	 * to views.
	 */
	private LinearLayout.LayoutParams
		lp_sv_me = new LinearLayout.LayoutParams(0,0),			//メニューボタン用スクロールビュー
		lp_sv_ca = new LinearLayout.LayoutParams(0,0),			//カレンダー用スクロールビュー
		lp_sv_bt = new LinearLayout.LayoutParams(0,0);			//操作ボタン用スクロールビュー
	private MainLayout ml = new MainLayout();
	/**
	 * One holder per operation button, keeping the font size and layout params captured on first
	 * focus so setButtonProp can reapply them.
	 */
	private ButtonProp
		btnp_up = new ButtonProp(),
		btnp_down = new ButtonProp(),
		btnp_left = new ButtonProp(),
		btnp_right = new ButtonProp(),
		btnp_bksp = new ButtonProp(),
		btnp_tab = new ButtonProp(),
		btnp_hm = new ButtonProp(),
		btnp_spc = new ButtonProp(),
		btnp_pgup = new ButtonProp(),
		btnp_pgdn = new ButtonProp();
	private int bgcolor;									//背景色
	private CalendarView cv;								//カレンダー描画
	private Intent
		in_yearset=null,		//年毎カレンダー機能呼び出しIntent
		in_markchange=null,		//マーク設定変更機能呼び出しIntent
		in_nissukeisan=null,	//日数計算機能呼び出しインテント
		in_help=null;			//ヘルプ画面呼び出しインテント

	private Button
		btn_nens, btn_markset, btn_nissu, btn_markchg, btn_calholi, btn_help, btn_end,
		btn_up,btn_down,btn_left,btn_right,btn_bksp,btn_tab,btn_hm,btn_spc,btn_pgup,btn_pgdn;
	/**
	 * Taps on these spaces open the popup menu through notifyEmptySpaceTap.
	 */
	private EmptySpace es1, es2,es3;
	
	/**
	 * Rebuilt on every call to dispNissukeisan.
	 */
	private DayCalcParam dcp = null;
	/**
	 * Start as the display size in pixels, then ReadDisplayConfig replaces them with the config
	 * values that serve as the reference size for DEFAULT_MAGNIFY.
	 */
	private int max_width=0, max_height=0;

	/**
	 * Created in handleMessage case 3 and told about cursor changes in notifyCalendarUpdate.
	 */
	private BlinkAnimation ba;

	/*
	 * onCreate処理
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Keeps the window hidden until handler message 2 has loaded both data files;
	    // onWindowFocusChanged builds CalendarView from chd and cmt, so it depends on this order.
	    setVisible(false);

	    // The hardware size is used later to place cal_screen in screen coordinates.
	    Display disp = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
	    hardware.right=disp.getWidth();
	    hardware.bottom=disp.getHeight();

	    max_width = disp.getWidth();
		max_height = disp.getHeight();

		// datapath must be set before loadDataPath, because the default holiday and mark paths are
		// built from it.
		datapath = getFilesDir().getPath() + "/" + CALHOLIDIR_NAME + "/";
		File fp = new File(datapath);
		if(fp.exists()==false){
			//ディレクトリ作成
			fp.mkdirs();
		}
		//CALHOLI.dat、CALMARK.datの格納場所とファイル指定
		loadDataPath();
		// Passes the mark file name only when calmarkPath already exists, otherwise null;
		// calmarkPath has to be resolved by loadDataPath first.
		String[] datas = new String[]{CALMARK_NAME};
		if(calmarkPath.exists()==false){
			datas = null;
		}
		AssetUtil.copyAssets(getApplicationContext(),datapath, datas);
		
	    //CALMARK_NAME、CALHOLI_NAMEから読込み
	    readDataFiles();

	    DENSITY = getResources().getDisplayMetrics().density;
	    setContentView(R.layout.main);
	    ml.ll_ma = (LinearLayout)findViewById(R.id.ll_main);

	    ml.sv_me = ( ScrollView ) findViewById( R.id.sv_menu );
	    ml.hs_me = ( HorizontalScrollView ) ml.sv_me.findViewById( R.id.hs_menu );
	    ml.ll_me = (LinearLayout ) ml.hs_me.findViewById( R.id.ll_menu );

	    ml.fl_ca = ( CalendarArea ) findViewById( R.id.fl_ca );
	    // Created in code, not from the layout, and added to fl_ca only on first focus.
	    ml.iv_ca = new CalendarCanvas(this);

	    ml.sv_bt = ( ScrollView ) findViewById( R.id.sv_buttons );
	    ml.hs_bt = ( HorizontalScrollView ) ml.sv_bt.findViewById( R.id.hs_buttons );
	    ml.ll_bt = (LinearLayout ) ml.hs_bt.findViewById( R.id.ll_buttons );
	    ml.tl_bt = (TableLayout) ml.ll_bt.findViewById(R.id.tl_buttons);

	    //メニュー1行目ボタン
	    btn_nens = (Button)ml.ll_me.findViewById(R.id.btn_nensettei);
	    btn_nens.setOnClickListener(this);
	    btn_markset = (Button)ml.ll_me.findViewById(R.id.btn_marksettei);
	    btn_markset.setOnClickListener(this);
	    //メニュー2行目ボタン
	    btn_nissu = (Button)ml.ll_me.findViewById(R.id.btn_nissu);
	    btn_nissu.setOnClickListener(this);
	    btn_markchg = (Button)ml.ll_me.findViewById(R.id.btn_markhenko);
	    btn_markchg.setOnClickListener(this);
	    btn_calholi = (Button)ml.ll_me.findViewById(R.id.btn_calholi);
	    btn_calholi.setOnClickListener(this);
	    //メニュー3行目ボタン
	    btn_help = (Button)ml.ll_me.findViewById(R.id.btn_help);
	    btn_help.setOnClickListener(this);
	    btn_end = (Button)ml.ll_me.findViewById(R.id.btn_end);
	    btn_end.setOnClickListener(this);

	    es1 = (EmptySpace)ml.ll_me.findViewById(R.id.emp_space1);
	    es1.setEmptySpaceListener(this);
	    es2 = (EmptySpace)ml.ll_bt.findViewById(R.id.emp_space2);
	    es2.setEmptySpaceListener(this);
	    es3 = (EmptySpace)ml.ll_bt.findViewById(R.id.emp_space3);
	    es3.setEmptySpaceListener(this);

	    //操作ボタン
	    btn_up = (Button)ml.tl_bt.findViewById(R.id.btn_arrowup);
	    btn_up.setOnClickListener(this);
	    btn_down = (Button)ml.tl_bt.findViewById(R.id.btn_arrowdown);
	    btn_down.setOnClickListener(this);
	    btn_left = (Button)ml.tl_bt.findViewById(R.id.btn_arrowleft);
	    btn_left.setOnClickListener(this);
	    btn_right = (Button)ml.tl_bt.findViewById(R.id.btn_arrowright);
	    btn_right.setOnClickListener(this);
	    btn_bksp = (Button)ml.tl_bt.findViewById(R.id.btn_backspace);
	    btn_bksp.setOnClickListener(this);
	    btn_tab = (Button)ml.tl_bt.findViewById(R.id.btn_tab);
	    btn_tab.setOnClickListener(this);
	    btn_hm = (Button)ml.tl_bt.findViewById(R.id.btn_home);
	    btn_hm.setOnClickListener(this);
	    btn_spc = (Button)ml.tl_bt.findViewById(R.id.btn_space);
	    btn_spc.setOnClickListener(this);
	    btn_pgup = (Button)ml.tl_bt.findViewById(R.id.btn_pageup);
	    btn_pgup.setOnClickListener(this);
	    btn_pgdn = (Button)ml.tl_bt.findViewById(R.id.btn_pagedown);
	    btn_pgdn.setOnClickListener(this);


	    // Each intent is created once and reused, so extras put on it are overwritten by later
	    // calls.
	    in_yearset = new Intent(this,YearSetWnd.class);
		in_markchange = new Intent(this,MarkChangeWnd.class);
		in_nissukeisan = new Intent(this,NissuKeisanWnd.class);
		in_help = new Intent(this,HelpWnd.class);

	    //開始年設定
		Calendar cal = Calendar.getInstance();
		// The calendar opens on the current year.
		disp_year = cal.get(Calendar.YEAR);

		ml.fl_ca.setCalendarAreaListener(this);
		ml.iv_ca.setCalendarCanvasListener(this);
	}

	//ファイルコピー
	private boolean copyFile(String src, String dst, boolean force) {
		File fsrc = new File(src);
		File fdst = new File(dst);

		FileInputStream fis = null;
		FileOutputStream fos = null;
		FileChannel fcSrc = null;
		FileChannel fcDst = null;

		try {
			fis = new FileInputStream(fsrc);
			if(fdst.exists() && !force){
				return false;
			}else{	
				fos = new FileOutputStream(fdst);
				fcSrc = fis.getChannel();
				fcDst = fos.getChannel();

				fcSrc.transferTo(0, fcSrc.size(), fcDst);
			}
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				if(fcDst != null) {
				    fcDst.close();
				}
			} catch( IOException e ){}
			try {
			    if(fcSrc != null) {
			        fcSrc.close();
			    }
			} catch(IOException e) {	}
			if(fos != null) {
				try {
				    fos.close();
				} catch( IOException e ){}
			}
			if(fis != null) {
				try {
				    fis.close();
				} catch( IOException e ){}
			}
		}
		return true;				
	}

	//休日データ
	//外部ストレージがマウントされている場合のみダウンロードフォルダへコピーする
	private void copyCalholitoSdcard(){

		// Copies the current holiday file to Downloads/CalholiData/CALHOLI.dat and overwrites any
		// file already there; the copy result is ignored.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			String pubpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/"+CALHOLIDIR_NAME+"/";
			File fp = new File(pubpath);
			if(fp.exists()==false){
				//ディレクトリ作成
				fp.mkdirs();
			}else{
				Environment.getExternalStorageState(fp);
			}
			copyFile(calholiPath.getPath(),pubpath+CALHOLI_NAME,true);
		}
	}
	//マークデータ
	//外部ストレージがマウントされている場合のみダウンロードフォルダへコピーする
	private void copyCalmarktoSdcard(){

		// Same destination directory as the holiday copy; it is called after saving marks so the
		// public copy matches the internal file.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			String pubpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/"+CALHOLIDIR_NAME+"/";
			File fp = new File(pubpath);
			if(fp.exists()==false){
				//ディレクトリ作成
				fp.mkdirs();
			}
			copyFile(calmarkPath.getPath(),pubpath+CALMARK_NAME,true);
		}
	}

	/*
	 * 背景色設定
	 */
	private void setBkColor(){
		// Called once on first focus, after bgcolor is set to black.
		ml.ll_ma.setBackgroundColor(bgcolor);
		ml.sv_me.setBackgroundColor(bgcolor);
		ml.hs_me.setBackgroundColor(bgcolor);
		ml.ll_me.setBackgroundColor(bgcolor);
		ml.fl_ca.setBackgroundColor(bgcolor);
		ml.iv_ca.setBackgroundColor(bgcolor);
		ml.sv_bt.setBackgroundColor(bgcolor);
		ml.hs_bt.setBackgroundColor(bgcolor);
		ml.tl_bt.setBackgroundColor(bgcolor);
	}

	/*
	 * メニューボタン 参照・変更・設定
	 */
	private void setMenuButton(){
		btn_nens.setVisibility(View.VISIBLE);
		btn_markset.setVisibility(View.VISIBLE);
		btn_nissu.setVisibility(View.VISIBLE);
		btn_markchg.setVisibility(View.VISIBLE);
		btn_calholi.setVisibility(View.VISIBLE);
	}

	/*
	 * 操作ボタン 参照・変更・設定
	 */
	private void setSizeOpeButton(){
		// Needs the btnp_* holders filled on first focus; before that their params are the 0x0
		// defaults.
		ml.tl_bt.setVisibility(View.VISIBLE);
		setButtonProp(btn_up, btnp_up);
		setButtonProp(btn_down, btnp_down);
		setButtonProp(btn_left, btnp_left);
		setButtonProp(btn_right, btnp_right);
		setButtonProp(btn_bksp, btnp_bksp);
		setButtonProp(btn_tab, btnp_tab);
		setButtonProp(btn_hm, btnp_hm);
		setButtonProp(btn_spc, btnp_spc);
		setButtonProp(btn_pgup, btnp_pgup);
		setButtonProp(btn_pgdn, btnp_pgdn);
	}
	
	/*
	 * Buttonサイズプロパティを変更
	 */
	private void setButtonProp(Button button, ButtonProp btnp){
		// The font was stored in sp and is set back in dip units. The height is recomputed, for
		// example 30 * 2.0 density = 60 px. btnp.lp is the button's own params object taken on
		// first focus.
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,btnp.font);
		btnp.lp.height =  (int)( BUTTON_HEIGHT * DENSITY );
		
		button.setLayoutParams( btnp.lp );
	}


	//終了処理
	public void endApp(){
		// Calls super.finish so the override below, which may show the save prompt, is not entered
		// again.
		super.finish();
	}

	/*
	 * 終了処理
	 */
	@Override
	public void finish() {
	    //マークデータの変更があったら書き込むかユーザーに確認する。
	    if(cmt.isUpdated()){
			// The dialog's buttons end through endApp, not finish, so answering does not open the
			// dialog again.
			showDialog(DLG_KAKUNIN);	//更新あれば書き込む。
	    }else{
			endApp();
	    }
	}

	/**
	 * showDialog caches the dialog built here, so it is created once and reused on later calls.
	 */
	@Override
	protected Dialog onCreateDialog(int id){

		Dialog dialog=null;
		switch(id){
		case DLG_KAKUNIN:	//確認ダイアログ。CALMARK.datに書き込むかどうかユーザーに聞く
			dialog = new AlertDialog.Builder( this )
			.setTitle("マークの形・色定義情報ファイル保存確認画面")
			.setMessage("「マーク変更による」変更を保存しますか?")
			.setPositiveButton("する", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					// The write comes first, so the public copy made next holds the saved marks.
					cmt.write();
					copyCalmarktoSdcard();
					endApp();
				}
				})
				.setNegativeButton("しない", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						endApp();
					}
				}).create();
			break;
		default:
			dialog= null;
			break;
		}
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// The returned year defaults to the current one when the extra is missing; the canvas is
		// redrawn only if the year changed.
		if(requestCode == WND_YEARSET){
			if(resultCode == RESULT_OK) {
				int prev_year = disp_year;
				disp_year = data.getIntExtra(RES_YEARSET, disp_year);
				if(disp_year != prev_year){
					cv.moveYear(disp_year);
					ml.iv_ca.invalidate();
				}
			}
		}else if(requestCode == WND_MARKCHANGE){
			if(resultCode == RESULT_OK) {
				// The calendar is rebuilt only when cmt.setTable returns true;
				// setMarkUpdating(true) is set before updateCalendar.
				MarkTables mt = (MarkTables)data.getSerializableExtra(DATA_CALMARK);
				if( cmt.setTable(mt.mt) ){
					cv.setMarkUpdating(true);
					cv.updateCalendar();
					ml.iv_ca.invalidate();
				}
			}
		}
	}
	
	private static final String EXTERNALSTORAGE_KEY = "ExternalStorageFlg";
	/**
	 * Records whether the chosen holiday file came from external storage; readDataFiles reads it
	 * to decide whether to fall back to the default file. Every preference helper here uses the
	 * same private "JexCalendar" file.
	 */
	private void saveExternalStorageFlg(boolean flg){
		SharedPreferences pref = getSharedPreferences("JexCalendar", Activity.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		e.putBoolean(EXTERNALSTORAGE_KEY,flg);
		e.commit();
	}
		
	private boolean loadExternalStorageFlg(){
		SharedPreferences pref = getSharedPreferences("JexCalendar", Activity.MODE_PRIVATE);
		return pref.getBoolean(EXTERNALSTORAGE_KEY, false);
	}

	private static final String CALHOLI_KEY = "CalholiPath";
	private static final String CALMARK_KEY = "CalmarkPath";
	
	//ファイルパスをSharedPreferencesに持つ。
	
	private final int loadDataPath(){
		int ret=0;
		
		if(loadCalholiPath()==true)ret|=1;
		if(loadCalmarkPath()==true)ret|=2;
		
		return ret;
	}
	/**
	 * An empty or missing preference counts as not stored and falls back to datapath +
	 * CALHOLI.dat.
	 */
	private final boolean loadCalholiPath(){
		boolean flg = false;
		SharedPreferences pref = getSharedPreferences("JexCalendar", Activity.MODE_PRIVATE);
		String path = pref.getString(CALHOLI_KEY, "");
		if(!path.equals("")){
			calholiPath = new File(path);
			flg = true;
		}else{
			calholiPath = new File(datapath+CALHOLI_NAME);
		}
		return flg;
	}
	/**
	 * An empty or missing preference counts as not stored and falls back to datapath +
	 * CALMARK.dat.
	 */
	private final boolean loadCalmarkPath(){
		boolean flg = false;
		SharedPreferences pref = getSharedPreferences("JexCalendar", Activity.MODE_PRIVATE);
		String path = pref.getString(CALMARK_KEY, "");
		if(!path.equals("")){
			calmarkPath = new File(path);
			flg = true;
		}else{
			calmarkPath = new File(datapath+CALMARK_NAME);
		}
		return flg;
	}
	
	/**
	 * Stores the paths in use so the next start opens the same files; called only after a
	 * successful load.
	 */
	private final void saveDataPath(){
		saveCalholiPath();
		saveCalmarkPath();
	}
	private final void saveCalholiPath(){
		SharedPreferences pref = getSharedPreferences("JexCalendar", Activity.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		e.putString(CALHOLI_KEY, calholiPath.getPath());
		e.commit();
	}
	private final void saveCalmarkPath(){
		SharedPreferences pref = getSharedPreferences("JexCalendar", Activity.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		e.putString(CALMARK_KEY, calmarkPath.getPath());
		e.commit();
	}

	/**
	 * Shown when a holiday file chosen from external storage fails to read at startup.
	 */
	private static final String CALHOLI_NG_MSG = "外部ストレージ内の休日データファイルが読込めません。\nデフォルトの休日データファイルを読込みます。";


	/**
	 * chd is assigned on the worker thread in readDataFiles and read on the UI thread; cmt is set
	 * in handler message 1.
	 */
	private CalHoliData chd;
	private CalMarkTable cmt;
	private int disp_year;
	private String datapath;
	
	private File calholiPath;
	private File calmarkPath;

	/**
	 * Created with the activity on the UI thread, so handleMessage runs there even when messages
	 * come from the worker thread.
	 */
	private Handler handler = new Handler(this);

	/**
	 * The dialog is built here on the UI thread before the worker starts. The worker reads the
	 * holiday file. If that fails and the last chosen file was external, it shows the dialog and
	 * blocks until dismissal. The dismiss listener then runs on the UI thread, switches
	 * calholiPath to the default file and reads it again. The outcome is sent as message 1 for
	 * success or -1 for failure.
	 */
	private void readDataFiles(){
		//CalHoliDataクラスで祝日データファイル読み込み処理
		final Dialog dialog = new AlertDialog.Builder( this )
		.setTitle(R.string.title_main)
		.setMessage(CALHOLI_NG_MSG)
		.setPositiveButton("OK", null).create();

		new Thread( new Runnable(){
			public void run(){
				boolean externalFlg = loadExternalStorageFlg();
				
				chd = new CalHoliData(calholiPath.getPath());
				
				if( chd.read() != 0){
					if(externalFlg){
						//読込めない旨を表示し、閉じた後にデフォルトの休日データを読込む
						showDialogWaitDismiss(handler,dialog,new DialogInterface.OnDismissListener(){
							@Override
							public void onDismiss(DialogInterface dialog) {
								calholiPath = new File(datapath+CALHOLI_NAME);
								chd = new CalHoliData(calholiPath.getPath());
								if(chd.read()!=0){
									handler.sendEmptyMessage(-1);
								}else{
									handler.sendEmptyMessage(1);
								}
							}
							
						});
					}else{
						//エラー処理
						handler.sendEmptyMessage(-1);
					}
				}else{
					handler.sendEmptyMessage(1);
				}
			}
		}).start();

	}
	//ダイアログをUIスレッドで表示し、別スレッドからの呼び出しでは閉じられるまで待つ
	public static final void showDialogWaitDismiss(Handler handler, final Dialog dialog,
			final DialogInterface.OnDismissListener dismissListener ){
		// Count of one, released when the dialog closes; countDown runs in finally so the waiting
		// thread is freed even if the listener throws.
		final CountDownLatch s = new CountDownLatch(1);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface arg0) {
				try {
					if (dismissListener != null) {
						dismissListener.onDismiss(arg0);
					}
				} finally {
					s.countDown();
				}
			}
		});
		// From another thread the show is posted and the caller blocks until dismissal. On the
		// looper thread it only shows, because waiting there would stop the dismissal from ever
		// being handled. An interrupt ends the wait early without a dismissal.
		if (Thread.currentThread() != handler.getLooper().getThread()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					dialog.show();
				}
			});
			try {
				s.await();
			} catch (InterruptedException e) { }
		} else {
			dialog.show();
		}
	}

	//ハンドラー
	@Override
	public boolean handleMessage(Message msg) {
		// Messages run in sequence: 1 after the holiday file loads, 2 after the mark file loads,
		// and 3 after first-focus layout. Any other value, including -1, shows the error and ends
		// the screen.
		boolean ret = true;
		switch(msg.what){
		case 1:
			// The mark file is read on the UI thread, from the path resolved in onCreate.
			cmt = new CalMarkTable(calmarkPath.getPath());
			if( cmt.read() != 0){
				//エラー処理-処理終了
				handler.sendEmptyMessage(-1);
				ret = false;
			}else{
				handler.sendEmptyMessage(2);	//次処理呼び出し
			}

			break;
		case 2:
			// The paths are saved only after both files have loaded, then both files are copied
			// out and the window becomes visible.
			saveDataPath();
			copyCalholitoSdcard();
			copyCalmarktoSdcard();

			setVisible(true);

			break;
		case 3:	//カーソル点滅アニメーション開始
			// Registering here replaces PopupMenu as CalendarView's update listener, which is why
			// notifyCalendarUpdate forwards to pm.
			cv.setCalendarUpdateListener(this);
			ba = new BlinkAnimation(cv);
			// Each cycle lasts 750 ms after an initial 500 ms delay, reversing direction and
			// repeating without end.
			ba.setDuration(750);
			ba.setStartOffset(500);
			ba.setRepeatMode(Animation.REVERSE);
			ba.setRepeatCount(Animation.INFINITE);
			ml.iv_ca.setAnimation(ba);

			break;
		default:
			//エラーダイアログ-終了
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("エラー");
			builder.setMessage("CALHOLI.datおよびCALMARK.datが読込めませんでした。");
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					endApp();
				}
			});
			builder.show();
			ret = false;
			break;
		}
		return ret;
	}

	@Override
	public void onClick(View v) {
		// The keyboard-named buttons map as follows: tab and backspace move a year, home goes to
		// today, space toggles the highlight, left/right move a day, up/down a week, page up/down
		// a month. onClickPopup uses the same mapping.
		switch(v.getId()){
		case R.id.btn_nensettei://年設定画面呼び出し
			dispYearSet();
			break;
		case R.id.btn_marksettei://マーク設定画面
			dispHelp(HELP_MARKSETTEI,TITLE_MARKSETTEI);
			break;
		case R.id.btn_nissu://日数計算画面
			dispNissukeisan();
			break;
		case R.id.btn_markhenko://マーク変更画面
			dispMarkChange();
			break;
		case R.id.btn_calholi://休日データ変更
			//休日データファイル選択ダイアログ
			readCalholi();
			break;
		case R.id.btn_help://Help画面表示
			dispHelp(HELP_MAIN,TITLE_MAIN);
			break;
		case R.id.btn_end:
			finish();
			break;
		case R.id.btn_tab:
			moveYear(true);
			break;
		case R.id.btn_backspace:
			moveYear(false);
			break;
		case R.id.btn_home:
			moveToday();
			break;
		case R.id.btn_space:
			setHanten();
			break;
		case R.id.btn_arrowleft:
			moveDay(false);
			break;
		case R.id.btn_arrowright:
			moveDay(true);
			break;
		case R.id.btn_pageup:
			moveMonth(false);
			break;
		case R.id.btn_pagedown:
			moveMonth(true);
			break;
		case R.id.btn_arrowup:
			moveWeek(false);
			break;
		case R.id.btn_arrowdown:
			moveWeek(true);
			break;
		}
	}

	/**
	 * Keeps the layout in onWindowFocusChanged to a single run, on the first focus gain.
	 */
	private boolean isShowed=false;
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);

		if(isShowed==false && hasFocus==true){

			//呼び出しウィンドウ W X Hの設定
			Window window = getWindow();
			View view = window.findViewById(android.R.id.content);
			// Measures the content view rather than the display, so the title and status bars are
			// left out.
			view.getDrawingRect(wndRect);

			main_width = wndRect.right - wndRect.left;
			main_height = wndRect.bottom - wndRect.top;

			// Must run before the ratios below, since it replaces max_width and max_height.
			ReadDisplayConfig();
			
			// Example: content 720x1100, density 2, config 480x800 gives mw = 720/960 = 0.75 and
			// mh = 1100/1600 = 0.6875, so 0.6875 is used.
			float mw = main_width / (max_width*DENSITY);
			float mh = main_height / (max_height*DENSITY);
			if(mw<mh){
				DEFAULT_MAGNIFY = mw;
			}else{
				DEFAULT_MAGNIFY = mh;
			}


			DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
			/*
			 * 各操作ボタンの元フォントサイズと
			 * レイアウト関連サイズを保持する。
			 */
			btn_up.setLayoutParams(new TableRow.LayoutParams(WRAP_CONTENT, (int)( BUTTON_HEIGHT * DENSITY )));

			// Converts the pixel text size to sp, truncated: 42 px at scaledDensity 3.0 gives 14.
			btnp_up.font = (int) (btn_up.getTextSize()/metrics.scaledDensity);
			btnp_up.lp = (LinearLayout.LayoutParams)btn_up.getLayoutParams();
			
			btnp_down.font = (int) (btn_down.getTextSize()/metrics.scaledDensity);		
			btnp_down.lp = (LinearLayout.LayoutParams)btn_down.getLayoutParams();
			
			btnp_left.font = (int) (btn_left.getTextSize()/metrics.scaledDensity);
			btnp_left.lp = (LinearLayout.LayoutParams)btn_left.getLayoutParams();
			
			btnp_right.font = (int) (btn_right.getTextSize()/metrics.scaledDensity);
			btnp_right.lp = (LinearLayout.LayoutParams)btn_right.getLayoutParams();

			btnp_bksp.font = (int) (btn_bksp.getTextSize()/metrics.scaledDensity);
			btnp_bksp.lp = (LinearLayout.LayoutParams)btn_bksp.getLayoutParams();
			
			btnp_tab.font = (int) (btn_tab.getTextSize()/metrics.scaledDensity);
			btnp_tab.lp = (LinearLayout.LayoutParams) btn_tab.getLayoutParams();
			
			btnp_hm.font = (int) (btn_hm.getTextSize()/metrics.scaledDensity);
			btnp_hm.lp = (LinearLayout.LayoutParams)btn_hm.getLayoutParams();
			
			btnp_spc.font = (int) (btn_spc.getTextSize()/metrics.scaledDensity);
			btnp_spc.lp = (LinearLayout.LayoutParams)btn_spc.getLayoutParams();
			
			btnp_pgup.font = (int) (btn_pgup.getTextSize()/metrics.scaledDensity);
			btnp_pgup.lp = (LinearLayout.LayoutParams)btn_pgup.getLayoutParams();
			
			btnp_pgdn.font = (int) (btn_pgdn.getTextSize()/metrics.scaledDensity);
			btnp_pgdn.lp = (LinearLayout.LayoutParams)btn_pgdn.getLayoutParams();

			setMenuButton();

			//メニュースクロールビューサイズ
			lp_sv_me.width = main_width;
			// The menu keeps the height the layout already gave it.
			lp_sv_me.height = ml.sv_me.getHeight();

			bgcolor = Color.BLACK;

			setBkColor();

			//操作ボタンの幅の変更
			setSizeOpeButton();


			//メニューと操作ボタンを除いて残り領域がカレンダー用スクロールビューになる。
			lp_sv_bt.width = main_width;
			// Three rows of 30 dp: at density 2 that is 60 * 3 = 180 px.
			lp_sv_bt.height = (int)( BUTTON_HEIGHT * DENSITY ) * BUTTON_ROWS;

			ml.sv_bt.setLayoutParams( lp_sv_bt );

			// This local shadows the max_height field. The calendar gets whatever height is left:
			// 1100 content - 200 menu - 180 buttons = 720.
			int max_height = lp_sv_me.height + lp_sv_bt.height;
			int dispHeight = main_height - max_height;
			lp_sv_ca.width = main_width;
			lp_sv_ca.height = dispHeight;

			// Built with the loaded holiday and mark data at magnify 1.0, the size before any
			// zoom.
			cv = new CalendarView( ml.iv_ca, lp_sv_ca.width, lp_sv_ca.height, chd, cmt, magnify );

			//set hardware drawing rect on Hardware Screen.
			cal_screen.left=0;
			// Simplifies to hardware.bottom - button height - calendar height, so the calendar
			// sits directly above the buttons at the screen bottom. Example: 1280 - 180 - 720 =
			// 380, with bottom 380 + 720 - 1 = 1099.
			cal_screen.top=hardware.bottom - max_height - dispHeight + lp_sv_me.height;
			cal_screen.right = hardware.right-1;
			cal_screen.bottom = cal_screen.top + lp_sv_ca.height-1;

			ml.fl_ca.setLayoutParams( lp_sv_ca );
			ml.iv_ca.setSize(lp_sv_ca.width, lp_sv_ca.height);
			ml.fl_ca.addView( ml.iv_ca );

			// The canvas shows CalendarView's bitmap and is redrawn through invalidate after each
			// change.
			ml.iv_ca.setImageBitmap(cv.getBitmap());
			ml.iv_ca.setParentSize(lp_sv_ca.width,lp_sv_ca.height);

			isShowed=true;
			
			//PopupMenuクラスの初期化
			View v = findViewById( R.id.ll_main );
			LayoutInflater inflater = (LayoutInflater)getSystemService( LAYOUT_INFLATER_SERVICE );
			// The popup menu works on the same CalendarView as the buttons.
			pm = new PopupMenu(v,inflater,DENSITY,cv);
			pm.setPopupMenuListener(this);
			
			// Queued rather than called directly, so the animation starts after this layout pass
			// returns.
			handler.sendEmptyMessage(3);
		}

	}

	public static final boolean isPathSDCard(String path){
		// A plain prefix test against the external storage root path.
		return path.startsWith(Environment.getExternalStorageDirectory().getPath());
	}
	
	/**
	 * cv.moveYear returns 0 on success and -1 below the supported range; any other failure counts
	 * as above it. After success, disp_year is reloaded from cv in case it settled on a different
	 * year. Example: 2024 forward asks for 2025.
	 */
	private final boolean moveYear(boolean forward){
		int ser_year = forward ? disp_year+1 : disp_year-1;
		int ret = cv.moveYear(ser_year);
		if(ret==0){
			disp_year = ser_year;

			cv.updateCalendar();
			ml.iv_ca.invalidate();
			
			int yy = cv.getYear();
			if(yy!=disp_year){
				disp_year = yy;
			}

			return true;
		}

		dispMoveYearMessage(ret==-1?0:1);
		return false;
	}
	/**
	 * A forward failure shows the upper-limit message (index 1) and a backward failure the lower
	 * one (index 0). The year bitmap is rebuilt only when the cursor crosses into another year;
	 * the canvas is always invalidated.
	 */
	private final boolean moveDay(boolean forward){
		if(forward){
			if(!cv.forwardDay()){
				dispMoveYearMessage(1);
				return false;
			}
		}else{
			if(!cv.backDay()){
				dispMoveYearMessage(0);
				return false;
			}
		}

		int yy = cv.getYear();
		if(yy != disp_year){
			disp_year = yy;
			cv.updateCalendar();
		}

		ml.iv_ca.invalidate();
		return true;
	}
	/**
	 * Same pattern as moveDay, moving seven days at a time through CalendarView.
	 */
	private final boolean moveWeek(boolean forward){
		if(forward){
			if(!cv.forwardWeek()){
				dispMoveYearMessage(1);
				return false;
			}
		}else{
			if(!cv.backWeek()){
				dispMoveYearMessage(0);
				return false;
			}
		}
		int yy = cv.getYear();
		if(yy != disp_year){
			disp_year = yy;
			cv.updateCalendar();
		}

		ml.iv_ca.invalidate();
		return true;
	}
	/**
	 * Same pattern as moveDay, by months.
	 */
	private final boolean moveMonth(boolean forward){
		if(forward){
			if(!cv.forwardMonth()) {
				dispMoveYearMessage(1);
				return false;
			}
		}else{
			if(!cv.backMonth()){
				dispMoveYearMessage(0);
				return false;
			}
		}

		int yy = cv.getYear();
		if(yy!=disp_year){
			disp_year = yy;
			cv.updateCalendar();
		}

		ml.iv_ca.invalidate();
		return true;
	}
	/**
	 * cv.setToday returns the year of today's date; the year view is rebuilt only if that differs
	 * from the one shown.
	 */
	private final boolean moveToday(){
		int yy = cv.setToday();
		if(yy != disp_year){
			disp_year = yy;
			cv.updateCalendar();
		}
		ml.iv_ca.invalidate();
		return true;
	}
	/**
	 * Toggles the highlight through changeHanten, then resyncs disp_year as the move methods do.
	 */
	private final boolean setHanten(){
		cv.changeHanten();
		int yy = cv.getYear();
		if(yy != disp_year){
			disp_year = yy;
			cv.updateCalendar();
		}
		ml.iv_ca.invalidate();
		return true;
	}
	/**
	 * Index 0 selects the lower-limit text (year 0 or earlier) and 1 the upper-limit text (10000
	 * or later).
	 */
	private final void dispMoveYearMessage(int ret){
		String[] msg = new String[]{
				"西暦0年以下のカレンダーには対応できません。"
				,"西暦10000年以上のカレンダーには対応できません。"};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("エラー");
		builder.setMessage(msg[ret]);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				//何もしない
			}
		});
		builder.show();

	}

	private final void dispYearSet(){
		startActivityForResult(in_yearset,WND_YEARSET);
	}
	/**
	 * Wraps the current table in a Serializable MarkTables; the edited table comes back through
	 * onActivityResult with WND_MARKCHANGE.
	 */
	private final void dispMarkChange(){
		MarkTables mt = new MarkTables();
		mt.mt = cmt.marktable;
		in_markchange.putExtra(DATA_CALMARK, mt);
		startActivityForResult(in_markchange,WND_MARKCHANGE);
	}
	/**
	 * The shared help intent gets both extras overwritten on each call.
	 */
	private final void dispHelp(String fname, String title){
		in_help.putExtra(HELP_FILENAME, fname);
		in_help.putExtra(HELP_TITLE, title );
		startActivity(in_help);
	}
	/**
	 * Snapshots the year, the start and end of the highlight (getHanten* with false and true), the
	 * year data, holidays and marks into a DayCalcParam. The screen is started without a request
	 * code, so no result returns.
	 */
	private final void dispNissukeisan(){
		//日数計算画面呼び出し
		dcp = new DayCalcParam();
		dcp.year = disp_year;
		dcp.start_mon = cv.getHantenMonth(false);
		dcp.start_day = cv.getHantenDay(false);
		dcp.end_mon = cv.getHantenMonth(true);
		dcp.end_day = cv.getHantenDay(true);
		dcp.yeardata = cv.getYeardata();
		dcp.holidata.hd = chd.holidata;
		dcp.marktable.mt = cv.getMarkTable();
		in_nissukeisan.putExtra(DAYDATA, dcp);
		startActivity(in_nissukeisan);
	}
	
	//休日データファイル選択ダイアログ表示
	private final void readCalholi(){
		// Lists files in the internal data directory; the choice arrives in onSelectFileName.
		FileSelectDialog dlg = new FileSelectDialog(this,"休日データ選択画面");
		dlg.setFileSelectDialogListener(this);
		dlg.setDirectory(datapath);
		dlg.show();
	}
	@Override
	public void onSelectFileName(FileInfo selectFile) {
		if(chd.setFile(selectFile.getFile().getPath())){
			calholiPath = new File(selectFile.getFile().getPath());
			if(chd.read()==0){
				//再読込み成功すれば、データ再設定して再画面表示
				saveExternalStorageFlg(selectFile.isExternalStorage());
				saveDataPath();
				copyCalholitoSdcard();

				//更新フラグを持ちカレンダーの表示更新を行う
				cv.setMarkUpdating(true);
				cv.updateCalendar();
				ml.iv_ca.invalidate();
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("エラー");
				builder.setMessage(selectFile.getFile().getPath()+"が読込めませんでした。表示は反映されません。");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						//何もしない
					}
				});
				builder.show();
			}
		}
	}
	//Gestureリスナー機能
	public final GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener(){
		@Override
		public boolean onDoubleTap(MotionEvent e){
			float x = e.getX();
			float y = e.getY();
			x -= cal_screen.left;
			y -= cal_screen.top;
			
			return super.onDoubleTap(e);
		}
	};
	
	/**
	 * Reused for each zoom step, holding a uniform scale of magnify.
	 */
	private Matrix matrix = new Matrix();
	/**
	 * Current zoom factor; MAGNIFY_MIN (1.0) means the canvas is unscaled.
	 */
	private float magnify = 1.0f;

	private Rect hardware = new Rect();
	private Rect cal_screen = new Rect();
	@Override
	public boolean onDoubleTapNotify(PointF coord) {
		float x = coord.x;
		float y = coord.y;
		
		PointF scaling = new PointF(0.0f,0.0f);
		if(magnify!=MAGNIFY_MIN) {
			scaling = Coord.shrink(x, y, magnify);
		} else {
			scaling.set(x, y);
		}
		
		cv.notifyCoordinate2DayData(scaling.x,  scaling.y);
		ml.iv_ca.invalidate();
		
		return false;
	}

	@Override
	public void onZoomNotify(PointF orgcoord, PointF curcoord, Point size, float curmag, float newmag) {
		magnify = curmag;
		matrix.setScale(curmag, curmag);
		ml.iv_ca.setImageMatrix(matrix);
		ml.iv_ca.setSize((int)(lp_sv_ca.width * curmag),(int)(lp_sv_ca.height * curmag));
		
		moveScrollPoint(orgcoord,curcoord,size,newmag);
	}

	/**
	 * Converts the current point to view coordinates, scales it by newmag and magnify, then
	 * scrolls so the original touch point stays under the finger, clamped to
	 * getViewportLimitRange.
	 */
	private void moveScrollPoint(PointF orgcoord, PointF curcoord, Point size, float newmag){
		PointF vrect = Coord.toView(curcoord, size.x, size.y);
		
		Rect mlimit = getViewportLimitRange();
		PointF shrnk = Coord.expand(Coord.shrink(vrect, newmag), magnify);
		int toX = (int)( shrnk.x - orgcoord.x );
		int toY = (int)( shrnk.y - orgcoord.y );

		if(toX<mlimit.left){
			toX=mlimit.left;
		}else if(toX>mlimit.right){
			toX=mlimit.right;
		}
		if(toY<mlimit.top){
			toY=mlimit.top;
		}else if(toY>mlimit.bottom){
			toY=mlimit.bottom;
		}
		ml.iv_ca.scrollTo(toX,toY);
	}
	
	/**
	 * The largest scroll offset is size * (magnify - 1) - 1, floored at 0. Example: width 720 at
	 * 1.5 gives 359, and at 1.0 gives -1, which becomes 0.
	 */
	private Rect getViewportLimitRange(){
		int w = ml.fl_ca.getWidth();
		int h = ml.fl_ca.getHeight();
		final float align = magnify - MAGNIFY_MIN;
		int mw = (int)(w * align - 1);
		int mh = (int)(h * align - 1);
		if(mw<0)mw=0;
		if(mh<0)mh=0;
		
		return new Rect(0,0,mw,mh);
	}

	private String configText = new String();
	/**
	 * Reads one buffer of up to 4096 bytes from the asset, decodes it as Shift_JIS and parses the
	 * parts before and after the first comma as max_width and max_height. On an IOException it
	 * returns -1 and keeps the display-pixel values.
	 */
	private final int ReadDisplayConfig(){

		AssetManager as = getResources().getAssets();
		byte[]b = new byte[4096];
		InputStream is = null;
		ByteArrayOutputStream bos = null;

		int ret=0;

		try{

			is = as.open(CONFIG_MAXDISP);
			bos = new ByteArrayOutputStream();
			int rsize = is.read(b);
			if(rsize!=0){
				bos.write(b,0,rsize);
				configText = bos.toString(CHARSET);
				String[] res = configText.split(",", 2);
				max_width = Integer.valueOf(res[0]).intValue();
				max_height = Integer.valueOf(res[1]).intValue();
			}
		}catch(IOException ex){
			ex.printStackTrace();
			ret=-1;
		}finally{
			try{
				if(is!=null)is.close();
			}catch(IOException ex){}
		}
		return ret;
	}

	private PopupMenu pm;
	/**
	 * The menu key toggles the popup, and false is returned even when it was handled; other keys
	 * go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if( event.getKeyCode() == KeyEvent.KEYCODE_MENU ){
			if(pm.isShowing()){
				pm.dismiss();
			}else{
				pm.showPopupMenu( main_height );
			}
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	public void onClickPopup(int id) {
		switch( id ){
			case R.id.popup_nensettei://年設定画面呼び出し
				dispYearSet();
				break;
			case R.id.popup_marksettei://マーク設定画面
				dispHelp(HELP_MARKSETTEI,TITLE_MARKSETTEI);
				break;
			case R.id.popup_nissu://日数計算画面
				dispNissukeisan();
				break;
			case R.id.popup_markhenko://マーク変更画面
				dispMarkChange();
				break;
			case R.id.popup_calholi://休日データ変更
				//休日データファイル選択ダイアログ
				readCalholi();
				break;
			case R.id.popup_help://Help画面表示
				dispHelp(HELP_MAIN,TITLE_MAIN);
				break;
			case R.id.popup_tab:
				moveYear(true);
				break;
			case R.id.popup_backspace:
				moveYear(false);
				break;
			case R.id.popup_home:
				moveToday();
				break;
			case R.id.popup_space:
				setHanten();
				break;
			case R.id.popup_arrowleft:
				moveDay(false);
		    	break;
		 	case R.id.popup_arrowright:
				moveDay(true);
		 		break;
		  	case R.id.popup_pageup:
				moveMonth(false);
			   	break;
			case R.id.popup_pagedown:
				moveMonth(true);
				break;
			case R.id.popup_arrowup:
				moveWeek(false);
		    	break;
		   	case R.id.popup_arrowdown:
				moveWeek(true);
		   		break;
		   	case PopupMenu.END_WITH_NO_HOLD:	//終了
		   		finish();
		   		break;
		}
	}

	@Override
	public boolean notifyEmptySpaceTap() {
		if( !pm.isShowing() ){
			pm.showPopupMenu( main_height );
		}
		return false;
	}
	
	@Override
	public void notifyCalendarUpdate(){
		// ba is set in handleMessage case 3, in the same step that registers this listener. That
		// replaces the PopupMenu as CalendarView's listener, so the update is handed on to it.
		ba.changeCursor();
		pm.notifyCalendarUpdate();
	}
	@Override
	protected void onRestart(){

		// Calls printStatus on a popup that stayed open while the screen was in the background,
		// before the normal restart.
		if(pm!=null && pm.isShowing()){
			pm.printStatus();
		}
		super.onRestart();
	}

	//シンプルホルダー
	class ButtonProp {
		int width,height;
		/**
		 * Text size in sp, derived from the pixel size divided by scaledDensity.
		 */
		int font;
		/**
		 * Replaced by the button's own params on first focus, so this 0x0 instance is never
		 * applied to a view.
		 */
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,0);
	}
	/**
	 * Views found in onCreate; iv_ca is made in code there and added to fl_ca on first focus.
	 */
	class MainLayout {
		public LinearLayout ll_ma;
		public ScrollView sv_me;
		public HorizontalScrollView hs_me;
		public LinearLayout ll_me;
		public CalendarArea fl_ca;
		public CalendarCanvas iv_ca;
		public ScrollView sv_bt;
		public HorizontalScrollView hs_bt;
		public LinearLayout ll_bt;
		public TableLayout tl_bt;
	}
}
