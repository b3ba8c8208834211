/*
 * Lets the user edit eight calendar marks, each made of a shape number and frame and fill colour
 * numbers, received as a MarkTables extra and sent back with RESULT_OK. onCreate wires the
 * layout's buttons, previews and EditTexts, and fills a second set of built-in-code EditTexts with
 * the current values. The first focused onWindowFocusChanged, once sizes are known, draws the
 * whole form into a bitmap and shows it in a zoomable ExpandCanvas inside an AllScrollView, with
 * those EditTexts laid over the image at scaled positions. Typing redraws the preview row and the
 * bitmap, zoom and scroll callbacks rescale and reposition the overlay, and the set button checks
 * every field before writing back.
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
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;

import java.math.BigDecimal;

import jex.jexcallib.MarkTables;

/**
 * The activity is its own listener for buttons, focus, text edits, canvas zoom and scroll-view
 * scrolling, so all of these share the fields below, most of which are only usable after the first
 * focused onWindowFocusChanged.
 */
public class MarkChangeWnd extends Activity implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher,
        ExpandCanvas.ExpandCanvasListener, AllScrollView.AllScrollListener {

    /**
     * 表示ヘルプＴＸＴファイル名
     */
    private static final String MARKHENKO = "help/MarkChange.txt";
    /**
     * ヘルプタイトル
     */
    private static final String TITLE_MARKHENKO = "マークの変更画面のHELP画面";

    /**
     * Content of the scroll view: a black background image, the zoomable form image and the
     * overlay EditTexts, all stacked in this frame.
     */
    private FrameLayout fl_mark;
    private AllScrollView scrv;
    /**
     * The intent that started this window; it is reused as the result intent, with the mark table
     * extra replaced.
     */
    private Intent in_fromParent;//情報から情報を伝える中継用
    private Intent in_help;//別ウィンドウのヘルプ
    public ExpandCanvas bringview;// 画面を捕らえるためのView
    public Canvas canvas;
    public FrameLayout.LayoutParams layp;//動的に生成したViewを張り付けるときのセル情報を作成する
    public FrameLayout.LayoutParams flayp;// キャンバスのレイアウトセル
    /**
     * EditTexts from the layout, indexed [mark 0..7][shape, frame, fill]; they are drawn into the
     * bitmap and serve as the size and position template for the overlay editors.
     */
    private EditText[][] et_help = new EditText[8][3];
    /**
     * Overlay editors with the same indexing, created in code and tagged "i,j" so afterTextChanged
     * can find their row and column; their text is what gets checked and saved.
     */
    private EditText[][] et2_help;
    /**
     * Layout cells of the overlay editors; they are rebuilt on first show and then changed in
     * place on zoom and scroll.
     */
    public FrameLayout.LayoutParams[][] etlayp;// EditTextレイアウトセル
    private Button btn_settei, btn_cancel, btn_help;
    /**
     * Preview panels, one per mark, showing the shape for the current row values.
     */
    private ViewPanel[] vp_zukei = new ViewPanel[8];
    /**
     * Replaced in onCreate by the table passed in; its mt array is read for indexes 0..7, so it
     * needs at least eight entries.
     */
    private MarkTables mtw = new MarkTables();
    private int et_width, et_height;
    private Rect wndRect = new Rect();

    private Matrix matrix = new Matrix();
    private FrameLayout fl_mc;
    private LinearLayout ll_mc;
    public Bitmap bitmap;
    /**
     * Guards the one-time layout work in onWindowFocusChanged, which would otherwise add the views
     * again on every focus gain.
     */
    private boolean isShowed = false;
    /**
     * Offsets in unscaled pixels from the form's top-left to the first layout EditText; overlay
     * positions are these plus whole cells, times magnify.
     */
    private int leftmgn = 0, topmgn = 0;
    /**
     * Current zoom factor shared by the image matrix, the content size, the overlay positions and
     * the text size.
     */
    private float magnify = 1.0f;
    /**
     * Scroll offset saved when a gesture starts, so moveScrollPoint can map touch points into
     * content coordinates.
     */
    private Point org_start = new Point();
    private ImageView bg_view;
    private Bitmap bgbitmap;

    /**
     * Size of the fl_markchange frame, used as the unscaled content size for bitmap sizing and
     * scroll limits.
     */
    private int wnd_height;

    private int wnd_width;

    /**
     * Only builds views and loads values here; anything that needs measured sizes waits for
     * onWindowFocusChanged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        magnify = JexCalendarActivity.DEFAULT_MAGNIFY;
        // Rounds the starting zoom to one decimal, half up; for example 1.25 becomes 1.3.
        magnify = new BigDecimal(magnify).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        setContentView(R.layout.wnd_markchange);

        fl_mc = (FrameLayout) findViewById(R.id.fl_markchange);
        ll_mc = (LinearLayout) findViewById(R.id.mark_linearLayout);
        btn_settei = (Button) findViewById(R.id.btn_mc_settei);
        btn_cancel = (Button) findViewById(R.id.btn_mc_cancel);
        btn_help = (Button) findViewById(R.id.btn_mc_help);
        btn_settei.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_help.setOnClickListener(this);

        in_fromParent = getIntent();// 呼び出し元のIntentを取得
        in_help = new Intent(this, HelpWnd.class);
        // The caller must put a MarkTables under DATA_CALMARK; later steps index mt[i] without a
        // null check.
        mtw = (MarkTables) in_fromParent.getSerializableExtra(JexCalendarActivity.DATA_CALMARK);
        //初期値生成
        et_help = new EditText[][]{
                {(EditText) findViewById(R.id.et_mc_shape0), (EditText) findViewById(R.id.et_mc_frame0),
                        (EditText) findViewById(R.id.et_mc_fill0)},
                {(EditText) findViewById(R.id.et_mc_shape1), (EditText) findViewById(R.id.et_mc_frame1),
                        (EditText) findViewById(R.id.et_mc_fill1)},
                {(EditText) findViewById(R.id.et_mc_shape2), (EditText) findViewById(R.id.et_mc_frame2),
                        (EditText) findViewById(R.id.et_mc_fill2)},
                {(EditText) findViewById(R.id.et_mc_shape3), (EditText) findViewById(R.id.et_mc_frame3),
                        (EditText) findViewById(R.id.et_mc_fill3)},
                {(EditText) findViewById(R.id.et_mc_shape4), (EditText) findViewById(R.id.et_mc_frame4),
                        (EditText) findViewById(R.id.et_mc_fill4)},
                {(EditText) findViewById(R.id.et_mc_shape5), (EditText) findViewById(R.id.et_mc_frame5),
                        (EditText) findViewById(R.id.et_mc_fill5)},
                {(EditText) findViewById(R.id.et_mc_shape6), (EditText) findViewById(R.id.et_mc_frame6),
                        (EditText) findViewById(R.id.et_mc_fill6)},
                {(EditText) findViewById(R.id.et_mc_shape7), (EditText) findViewById(R.id.et_mc_frame7),
                        (EditText) findViewById(R.id.et_mc_fill7)}};
        et2_help = new EditText[8][3];
        etlayp = new FrameLayout.LayoutParams[8][3];
        // Text is set before the text listener is attached, so the initial values do not trigger
        // afterTextChanged, which needs the canvas that does not exist yet.
        for (int i = 0; i < et_help.length; i++) {
            et2_help[i][0] = new EditText(this);
            et2_help[i][1] = new EditText(this);
            et2_help[i][2] = new EditText(this);
            etlayp[i][0] = new FrameLayout.LayoutParams(0, 0);
            etlayp[i][1] = new FrameLayout.LayoutParams(0, 0);
            etlayp[i][2] = new FrameLayout.LayoutParams(0, 0);
            et_help[i][0].clearFocus();
            et_help[i][1].clearFocus();
            et_help[i][2].clearFocus();
            et2_help[i][0].clearFocus();
            et2_help[i][1].clearFocus();
            et2_help[i][2].clearFocus();
            // The tag "row,column" is parsed back in afterTextChanged to find which mark and field
            // changed.
            et2_help[i][0].setTag(String.valueOf(i) + ",0");
            et2_help[i][1].setTag(String.valueOf(i) + ",1");
            et2_help[i][2].setTag(String.valueOf(i) + ",2");
            et2_help[i][0].setText(String.valueOf(mtw.mt[i].mark));
            et2_help[i][1].setText(String.valueOf(mtw.mt[i].frame));
            et2_help[i][2].setText(String.valueOf(mtw.mt[i].fill));
            et2_help[i][0].setInputType(InputType.TYPE_CLASS_NUMBER);// 入力タイプを数字に
            et2_help[i][1].setInputType(InputType.TYPE_CLASS_NUMBER);// 入力タイプを数字に
            et2_help[i][2].setInputType(InputType.TYPE_CLASS_NUMBER);// 入力タイプを数字に
            et2_help[i][0].setOnFocusChangeListener(this);
            et2_help[i][1].setOnFocusChangeListener(this);
            et2_help[i][2].setOnFocusChangeListener(this);
            et2_help[i][0].addTextChangedListener(this);
            et2_help[i][1].addTextChangedListener(this);
            et2_help[i][2].addTextChangedListener(this);
            // Lets the editors show the pressed or focused state of their parent frame.
            et2_help[i][0].setDuplicateParentStateEnabled(true);
            et2_help[i][1].setDuplicateParentStateEnabled(true);
            et2_help[i][2].setDuplicateParentStateEnabled(true);
        }
        TableRow tr = (TableRow) findViewById(R.id.tr_zukei);
        vp_zukei = new ViewPanel[]{(ViewPanel) findViewById(R.id.vp0), (ViewPanel) findViewById(R.id.vp1),
                (ViewPanel) findViewById(R.id.vp2), (ViewPanel) findViewById(R.id.vp3),
                (ViewPanel) findViewById(R.id.vp4), (ViewPanel) findViewById(R.id.vp5),
                (ViewPanel) findViewById(R.id.vp6), (ViewPanel) findViewById(R.id.vp7)};
        // Each preview starts from the incoming table values, in the same order as the editor
        // rows.
        for (int i = 0, cnt = vp_zukei.length; i < cnt; i++) {
            vp_zukei[i].setSize(24, 24);
            vp_zukei[i].setMark_type(mtw.mt[i].mark);
            vp_zukei[i].setFrame_clr(mtw.mt[i].frame);
            vp_zukei[i].setFill_clr(mtw.mt[i].fill);
        }

        // These views are created here but only sized and added to the window once the first
        // layout pass has given real sizes.
        bringview = new ExpandCanvas(this);
        bringview.setExpandCanvasListener(this);
        bringview.setScale(magnify);
        scrv = new AllScrollView(this);
        scrv.setAllScrollListener(this);
        bg_view = new ImageView(this);
        fl_mark = new FrameLayout(this);
        tr.invalidate();
    }

    /**
     * Runs its body once, on the first focus gain, because widths and heights read as zero until
     * the window has been laid out.
     */
    @Override
    public void onWindowFocusChanged(boolean focus) {
        super.onWindowFocusChanged(focus);
        if (!isShowed && focus == true) {
            // 描画前はgetHeight()が０を返すため、ＷｉｎｄｏｗがＦｏｃｕｓされた後に処理を行う
            leftmgn = findViewById(R.id.et_mc_shape0).getLeft() + 1;
            // Top offset of the EditText grid is the header text plus the preview row height,
            // since the grid sits below both.
            topmgn = findViewById(R.id.textView1001).getHeight() + findViewById(R.id.tr_zukei).getHeight();
            et_width = et_help[0][0].getWidth();
            et_height = et_help[0][0].getHeight();
            getWindow().findViewById(Window.ID_ANDROID_CONTENT).getDrawingRect(wndRect);
            wnd_width = findViewById(R.id.fl_markchange).getWidth();
            wnd_height = findViewById(R.id.fl_markchange).getHeight();
            // The scroll view fills the content area minus one button height and is pushed down by
            // that height, leaving the button row uncovered.
            layp = new FrameLayout.LayoutParams(wndRect.right - wndRect.left, wndRect.bottom - wndRect.top
                    - btn_settei.getHeight());
            layp.topMargin = btn_settei.getHeight();
            layp.gravity = Gravity.TOP | Gravity.LEFT;
            bringview.setScaleType(ImageView.ScaleType.MATRIX);
            bgbitmap = Bitmap.createBitmap(wndRect.right - wndRect.left, wndRect.bottom - wndRect.top
                    - btn_settei.getHeight(), Bitmap.Config.ARGB_8888);
            // Opaque black background behind the image, visible where the scaled form does not
            // cover the viewport.
            bgbitmap.eraseColor(Color.argb(255, 0, 0, 0));
            bg_view.setImageBitmap(bgbitmap);
            bg_view.invalidate();
            // Takes a snapshot of the whole form at its unscaled size; afterTextChanged redraws
            // into this same canvas when a preview changes.
            bitmap = Bitmap.createBitmap(wnd_width, ll_mc.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            canvas.drawColor(Color.argb(255, 0, 0, 0));// 背景を描く
            ll_mc.draw(canvas);// 画面要素を描く
            bringview.setSize(wnd_width, ll_mc.getHeight());
            bringview.setImageBitmap(bitmap);
            bringview.invalidate();
            scrv.setVerticalFadingEdgeEnabled(true);
            scrv.setVerticalScrollBarEnabled(true);
            scrv.setHorizontalFadingEdgeEnabled(true);
            scrv.setHorizontalScrollBarEnabled(true);
            scrv.setBackgroundColor(Color.argb(255, 77, 77, 255));
            // The frame is sized to the scaled form, which is what makes the scroll view able to
            // scroll; for example 480 by 600 at 1.5 gives 720 by 900.
            flayp =
                    new FrameLayout.LayoutParams((int) (wnd_width * magnify), (int) (ll_mc.getHeight() * magnify));
            fl_mark.setLayoutParams(flayp);
            fl_mark.setBackgroundColor(Color.BLACK);
            matrix.setScale(magnify, magnify);
            bringview.setImageMatrix(matrix);
            bringview.setSize((int) (wnd_width * magnify), (int) (ll_mc.getHeight() * magnify));
            // Adds the scroll view on top of the normal layout, so the user sees and touches the
            // zoomable copy rather than the real form.
            this.addContentView(scrv, layp);
            scrv.addView(fl_mark);
            fl_mark.addView(bg_view);
            fl_mark.addView(bringview);
            // A shared one-character length filter, so each field holds a single digit and a minus
            // sign cannot be typed after it.
            InputFilter[] fa = new InputFilter[1];// 要素数が１の配列の作成
            fa[0] = new InputFilter.LengthFilter(1);
            for (int i = 0; i < et_help.length; i++) {
                for (int j = 0; j < et_help[0].length; j++) {
                    // Starts from the template field's layout params, then overrides size, gravity
                    // and margins for this cell.
                    etlayp[i][j] = new FrameLayout.LayoutParams(et_help[0][0].getLayoutParams());
                    etlayp[i][j].width = (int) (et_width * magnify);
                    etlayp[i][j].height = (int) (et_height * magnify);
                    etlayp[i][j].gravity = Gravity.TOP | Gravity.LEFT;
                    // Column i is the mark and row j the field; for example with leftmgn 41, a
                    // 40-pixel field, i 2 and magnify 1.5, the left margin is (41 + 80) * 1.5 =
                    // 181.
                    etlayp[i][j].setMargins((int) ((leftmgn + et_help[0][0].getWidth() * i) * magnify),
                            (int) ((topmgn + et_help[0][0].getHeight() * j) * magnify), 0, 0);
                    et2_help[i][j].setBackgroundColor(Color.argb(255, 255, 255, 255));
                    et2_help[i][j].setLayoutParams(et_help[0][0].getLayoutParams());
                    et2_help[i][j].setWidth(et_width);
                    et2_help[i][j].setHeight(et_height);
                    et2_help[i][j].setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    // Text size follows the zoom, 12 dip at magnify 1.0, so the text matches the
                    // scaled image underneath.
                    et2_help[i][j].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12 * magnify);
                    et2_help[i][j].setFilters(fa);
                    et2_help[i][j].setBackgroundDrawable(getResources().getDrawable(android.R.drawable.edit_text));
                    et2_help[i][j].setLayoutParams(etlayp[i][j]);
                    fl_mark.addView(et2_help[i][j], etlayp[i][j]);
                    // Below OBJECT_MAGNIFY the editors are hidden and only the image shows; at or
                    // above it they are shown and enabled. Each branch checks the current state so
                    // it only flips when needed.
                    if (magnify < JexCalendarActivity.OBJECT_MAGNIFY && et2_help[i][j].getVisibility() == View.VISIBLE) {
                        et2_help[i][j].setVisibility(View.INVISIBLE);
                    } else if (magnify >= JexCalendarActivity.OBJECT_MAGNIFY && et2_help[i][j].getVisibility() == View.INVISIBLE) {
                        et2_help[i][j].setVisibility(View.VISIBLE);
                        et2_help[i][j].setEnabled(true);
                    }
                }
            }
            isShowed = true;
        }
    }

    /**
     * Set validates and returns the table, cancel closes without a result, help opens the help
     * window with this screen's text file and title.
     */
    public void onClick(View v) {
        if (v == btn_settei) {
            short[][] et_val = new short[8][3];
            // checkMark fills et_val only when it returns true; on false it has already shown an
            // error dialog and the window stays open.
            if (checkMark(et_val)) {
                int list_index = 0;
                // Walks the eight editor rows in order, with list_index as the row into both
                // et_val and mtw.mt.
                for (EditText[] et_c : et2_help) {
                    if (mtw.mt[list_index].mark != et_val[list_index][0]) {
                        mtw.mt[list_index].mark = et_val[list_index][0];
                    }
                    if (mtw.mt[list_index].frame != et_val[list_index][1]) {
                        mtw.mt[list_index].frame = et_val[list_index][1];
                    }
                    if (mtw.mt[list_index].fill != et_val[list_index][2]) {
                        mtw.mt[list_index].fill = et_val[list_index][2];
                    }
                    list_index++;
                }// for(item)
                // Puts the changed table back on the caller's intent and returns it as the result.
                in_fromParent.putExtra(JexCalendarActivity.DATA_CALMARK, mtw);
                setResult(Activity.RESULT_OK, in_fromParent);
                finish();
            }
        } else if (v == btn_cancel) {
            finish();
        } else if (v == btn_help) {
            in_help.putExtra(JexCalendarActivity.HELP_FILENAME, MARKHENKO);
            in_help.putExtra(JexCalendarActivity.HELP_TITLE, TITLE_MARKHENKO);
            startActivity(in_help);
        }
    }// onClick

    /**
     * 画面の入力をチェックする<br>
     * エラーの場合は、ＡｌｅｒｔＤｉａｌｏｇを生成する<br>
     * @param et_out 処理結果の数値を格納する
     * @return 全て正常な場合は、true
     */
    private final boolean checkMark(short[][] et_out) {
        short i_val;
        boolean isval = true;
        for (int i = 0, cnt_i = et2_help.length; i < cnt_i; i++) {
            for (int j = 0, cnt_j = et2_help[i].length; j < cnt_j; j++) {
                try {
                    i_val = Short.parseShort(et2_help[i][j].getText().toString().trim());
                } catch (NumberFormatException nfe) {
                    i_val = 0;
                    isval = false;
                }
                // Column 0 is the shape number with four allowed values; columns 1 and 2 are
                // colour numbers with eight.
                if (j == 0) {
                    if (i_val < 0 || i_val > 3) {
                        isval = false;
                    }
                } else {
                    if (i_val < 0 || i_val > 7) {
                        isval = false;
                    }
                }
                if (isval) {
                    et_out[i][j] = i_val;
                } else {
                    AlertDialog.Builder abuilder = new AlertDialog.Builder(MarkChangeWnd.this);// AlertDialog生成
                    abuilder.setTitle("エラー");// タイトル設定
                    abuilder.setMessage("数値を確認してください。");// メッセージ設定
                    abuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    // The OK handler is empty; the dialog only informs, and the user corrects the
                    // field and presses set again.
                    abuilder.show();// Dialog表示
                    return false;
                }
            }
        }// for(item)
        return true;
    }// checkMark

    /**
     * Selecting the whole text on focus lets the next digit replace the old one, which the
     * one-character filter would otherwise block.
     */
    public void onFocusChange(View v, boolean is_focus) {
        if (v instanceof EditText) {
            EditText et = (EditText) v;
            if (is_focus) {
                et.setSelection(0, et.getText().length());
                bringview.invalidate();
            }
        }
    }

    /**
     * Updates one preview as the user types. The changed row comes from the focused editor's tag,
     * not from s; the edited column uses s and the other two are read from their editors.
     */
    public void afterTextChanged(Editable s) {
        View view = getCurrentFocus().findFocus();
        if (view == null) {
            return;
        }
        if (view instanceof EditText) {
            EditText et = (EditText) view;
            // -1 marks a value that could not be read; it fails every range check below, so the
            // shape is disabled rather than drawn with stale data.
            short[] et_val = new short[]{-1, -1, -1};
            String[] tag;
            int i, j;
            // タグの形式が違うビューはなにもしない。
            tag = ((String) et.getTag()).split(",");
            // Only tags of the form "i,j" pass; anything else leaves the preview untouched.
            if (tag.length != 2) {
                return;
            }
            // タグ設定がおかしい場合はなにもしない。
            try {
                i = Integer.parseInt(tag[0].trim());
                if (i < 0 || i > 7) {
                    return;
                }
                j = Integer.parseInt(tag[1].trim());
                if (j < 0 || j > 2) {
                    return;
                }
            } catch (Throwable e) {
                return;
            }
            // ビューに入力がある場合は値を取得
            try {
                et_val[j] = Short.parseShort(s.toString().trim());
            } catch (NumberFormatException e) {
            }
            // 同じ行の他のビューの値を取得
            for (int k = 0, len_k = et2_help[i].length; k < len_k; k++) {
                if (k != j) {
                    try {
                        et_val[k] = Short.parseShort(et2_help[i][k].getText().toString().trim());
                    } catch (NumberFormatException e) {
                    }
                }
            }
            // 全ての値が範囲内の場合のみ図形を表示する。
            int j_val = 0;
            if (0 <= et_val[0] && et_val[0] <= 3) {
                j_val |= 1;
                vp_zukei[i].setMark_type(et_val[0]);
            }
            if (0 <= et_val[1] && et_val[1] <= 7) {
                j_val |= 2;
                vp_zukei[i].setFrame_clr(et_val[1]);
            }
            if (0 <= et_val[2] && et_val[2] <= 7) {
                j_val |= 4;
                vp_zukei[i].setFill_clr(et_val[2]);
            }
            if (j_val == 7) {
                vp_zukei[i].enableShape(true);
            } else {
                vp_zukei[i].enableShape(false);
            }
            vp_zukei[i].invalidate();
            fl_mc.invalidate();
            // The zoomed view shows a bitmap, not the live form, so the form is drawn into it
            // again to make the new preview visible.
            canvas.drawColor(Color.argb(255, 0, 0, 0));// 背景を描く
            ll_mc.draw(canvas);// 画面要素を描く
            bringview.invalidate();
        }
    }// afterTextChanged

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Called by the canvas during a pinch with the new scale; it rescales the image and content
     * size, keeps the touched point under the finger, then resizes and repositions every overlay
     * editor.
     */
    @Override
    public void onZoomNotify(PointF start, PointF now, float scale, float pre_zoom) {
        magnify = scale;
        matrix.setScale(magnify, magnify);
        bringview.setImageMatrix(matrix);
        // The height is the form's (ll_mc) height, as when first shown.
        bringview.setSize((int) (wnd_width * magnify), (int) (ll_mc.getHeight() * magnify));
        flayp.width = bringview.getWidth();
        flayp.height = bringview.getHeight();
        // Must run after magnify is updated, since both the target point and the scroll limits
        // depend on the new value.
        moveScrollPoint(start, now, pre_zoom);
        for (int i = 0; i < et_help.length; i++) {
            for (int j = 0; j < et_help[0].length; j++) {
                etlayp[i][j].width = (int) (et_width * magnify);
                etlayp[i][j].height = (int) (et_height * magnify);
                etlayp[i][j].setMargins((int) ((leftmgn + et_help[0][0].getWidth() * i) * magnify),
                        (int) ((topmgn + et_help[0][0].getHeight() * j) * magnify), 0, 0);
                et2_help[i][j].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12 * magnify);
                et2_help[i][j].setLayoutParams(etlayp[i][j]);
                // Same visibility rule as on first show, so zooming below OBJECT_MAGNIFY hides the
                // editors and zooming back enables them.
                if (magnify < JexCalendarActivity.OBJECT_MAGNIFY && et2_help[i][j].getVisibility() == View.VISIBLE) {
                    et2_help[i][j].setVisibility(View.INVISIBLE);
                } else if (magnify >= JexCalendarActivity.OBJECT_MAGNIFY && et2_help[i][j].getVisibility() == View.INVISIBLE) {
                    et2_help[i][j].setVisibility(View.VISIBLE);
                    et2_help[i][j].setEnabled(true);
                }
            }
        }
        fl_mark.setLayoutParams(flayp);
        fl_mark.invalidate();
        scrv.invalidate();
    }

    /**
     * Works out the scroll offset for the current zoom and clamps it to the viewport limits before
     * scrolling.
     */
    private void moveScrollPoint(PointF start, PointF now, float pre_zoom) {
        // ズームに合わせてスクロール位置を移動する
        PointF vpt = Coord.toView(now, org_start.x, org_start.y);
        Rect srng = getViewportLimitRange();
        // The touch point is made relative to the scroll offset at gesture start, unscaled by the
        // scale at gesture start and rescaled by the new magnify. Subtracting the on-screen start
        // point gives the scroll offset that keeps that content point under the finger.
        PointF vcpt = Coord.expand(Coord.shrink(vpt, pre_zoom), magnify);
        int sx = (int) (vcpt.x - start.x);
        int sy = (int) (vcpt.y - start.y);
        // Clamp to the allowed range; for example with a limit of 239, an offset of 300 becomes
        // 239 and -10 becomes 0.
        if (sx < srng.left) {
            sx = srng.left;
        } else if (srng.right < sx) {
            sx = srng.right;
        }
        if (sy < srng.top) {
            sy = srng.top;
        } else if (srng.bottom < sy) {
            sy = srng.bottom;
        }
        // 最終的に移動先をスクロールバーに通知する
        scrv.scrollTo(sx, sy);
    }// moveScrollPoint

    /**
     * How far the view can scroll at the current zoom, from the unscaled window size: for example
     * width 480 at magnify 1.5 gives 480 * 0.5 - 1 = 239. At magnify 1.0 or less both limits are
     * zero, so there is no scrolling.
     */
    private Rect getViewportLimitRange() {
        // 拡大率に応じたスクロール可能範囲
        int x = (int) (wnd_width * (magnify - 1.0f) - 1);
        int y = (int) (wnd_height * (magnify - 1.0f) - 1);
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }
        return new Rect(0, 0, x, y);
    }

    /**
     * Margins are positions inside the scrolled frame, so the scroll offset does not enter the
     * formula; the layout params are set again so the editors are laid out afresh after the
     * scroll.
     */
    @Override
    public void onChangeScroll(int x, int y) {
        // スクロール時にEditTextの位置を合わせる
        for (int i = 0; i < et_help.length; i++) {
            for (int j = 0; j < et_help[0].length; j++) {
                etlayp[i][j].setMargins((int) ((leftmgn + et_help[0][0].getWidth() * i) * magnify),
                        (int) ((topmgn + et_help[0][0].getHeight() * j) * magnify), 0, 0);
                et2_help[i][j].setLayoutParams(etlayp[i][j]);
            }
        }
    }

    /**
     * Called at the start of a gesture; moveScrollPoint measures touch positions from this offset
     * for the whole pinch.
     */
    @Override
    public void onSetStartScroll() {
        // スタート時のスクロール座標取得
        org_start = new Point(scrv.getScrollX(), scrv.getScrollY());
    }

    /**
     * Passes touches from the scroll view to the canvas, which detects the pinch and calls
     * onZoomNotify back.
     */
    @Override
    public void onTouchGesture(MotionEvent event) {
        bringview.startTouchEvent(event);
    }

}
