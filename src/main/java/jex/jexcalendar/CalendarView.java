/*
 * Draws a whole year into one bitmap (a year title above twelve month grids, three per row in four
 * rows) and keeps one selected date highlighted. Panels are created once and filled with per-day
 * holiday and mark data copied from a Year object. They are then positioned from a cell size
 * derived from the view and painted. Each move (by day, week, month, year, tap, hanten toggle or
 * return to today) unhighlights the old cell, stores the new date and highlights its cell. It then
 * calls updateCalendar, which reloads day data only when a year or mark change was flagged, then
 * relayouts, redraws and notifies the listener.
 */
package jex.jexcalendar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.ImageView;

import java.util.Calendar;

import jex.jexcallib.CalHoliData;
import jex.jexcallib.CalMarkTable;
import jex.jexcallib.MarkTable;
import jex.jexcallib.Year;

public class CalendarView {
	
	/**
	 * Callback fired at the end of every updateCalendar, after the bitmap has been redrawn; at
	 * most one listener is held at a time.
	 */
	public interface CalendarUpdateListener {
	    public void notifyCalendarUpdate();
	}

	/**
	 * Set by setCalendarUpdateListener; null means updateCalendar notifies nobody.
	 */
	private CalendarUpdateListener cu_listener;
    
    /**
     * Month and day pair, both 1-based, for the remembered dates below; no year is stored, so the
     * values apply to whatever year is currently shown.
     */
    class MD {
    	public int month;
    	public int day;
    }

 	/**
 	 * Scale factor used only by changeCalendarPanels; the layout sizes in sz and the bitmap size
 	 * stay unscaled.
 	 */
 	private float magnify;
	private ImageView iv;
	private PanelSizes sz;
	
	/**
	 * Lower bound in pixels for one cell, so a small view still gets 20-pixel cells and a bitmap
	 * larger than the view.
	 */
	private static final int MINSIZE=20;
	/**
	 * Columns in a week; also the step of forwardWeek and backWeek and the modulus that wraps day
	 * cells to the next row.
	 */
	private static final int WEEK_COL_MAX=7;

	/**
	 * Weekday labels from Sunday to Saturday; index j matches a getWeek() value of j + 1.
	 */
	private static final String week_chr[] = {
		"日","月","火","水","木","金","土"
	};
	
	private int year,month,day; 	// 現在の表示日付
	/**
	 * Selects which of hanten_on and hanten_off receives the current date on each move;
	 * changeHanten switches it.
	 */
	private boolean hanten_flg;		// true:盤端
	/**
	 * The day that month and year moves aim for; month moves never overwrite it, so a day clamped
	 * in a short month comes back in a longer one.
	 */
	private MD base_date;		// 差し戻し日付(月,日)
	private MD hanten_off;	// 非盤端時の現在日付
	private MD hanten_on;		// 盤端時の現在日付(12月31日)
	
	/**
	 * Set when the shown year changes; updateCalendar then rebuilds yeardata and the day cells and
	 * clears it.
	 */
	private boolean year_updating;
	/**
	 * Set from outside through setMarkUpdating so the next updateCalendar rereads the mark table
	 * even when the year is unchanged.
	 */
	private boolean mark_updating;
	private Canvas canvas;
	private Bitmap bitmap;

	private CalHoliData chd;		// 祝日データ
	private CalMarkTable cmt;		// マークテーブル
	private Year yeardata;			// 年月日付関係のデータ
	// 表示パネル用ワーク
	private static final PaintData vp_week[][] = new PaintData[12][WEEK_COL_MAX];
	// 表示パネル
	private PaintData pd_month[];
    private PaintData pd_year_month;	// 年の表示パネル
    /**
     * Twelve months by 36 cells, indexed [month-1][day-1]; only the first getMaxDay cells of a
     * month are filled, laid out and drawn, while the Feb 29 cell [1][28] exists in every year.
     */
    private DayData dd_days[][];

	/**
	 * Starts on the system date with hanten off and hanten_on at December 31. Order matters: sizes
	 * must exist before panels get fonts, panels before setCalHoli fills them, and layout before
	 * the first draw. Both update flags end false because the year data is loaded here directly.
	 */
	public CalendarView(ImageView iview, int view_w, int view_h
			,CalHoliData chdata, CalMarkTable markdata, float bairitsu) {
		// 現在日から値を設定
		// 　注）固定領域なのでコンストラクタで設定
    	Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);			// 年
		month = calendar.get(Calendar.MONTH) + 1;	// 月(calendarは1月が0)
		day = calendar.get(Calendar.DATE);			// 日
		
		pd_month = new PaintData[12];
		dd_days = new DayData[12][36];
		base_date = new MD();
		base_date.month = month;
		base_date.day = day;
		hanten_off = new MD();
		hanten_off.month = month;
		hanten_off.day = day;
		hanten_on = new MD();
		hanten_on.month = 12;
		hanten_on.day = 31;		
		yeardata = new Year();

		chd = chdata;
		cmt = markdata;
		magnify = bairitsu;
		hanten_flg = false;
		
		sz = new PanelSizes();
	    setPanelSize(view_w, view_h);
	    bitmap = Bitmap.createBitmap(sz.cal_w, sz.cal_h, Bitmap.Config.ARGB_8888);
	    canvas = new Canvas(bitmap);
	    Paint clear_paint = new Paint();
	    // A default Paint fills the whole bitmap before any panel is drawn.
	    canvas.drawRect(0, 0, sz.cal_w, sz.cal_h, clear_paint);
	    
	    iv = iview;
		
	    createCalendarPanels();
		
		yeardata.set(year,  chd.getArray(), cmt.marktable);
		setCalHoli();
		
	    setDaysLayout();
	    drawBitmap();
	    
	    year_updating = false;
	    mark_updating = false;
	}
	
	//=============================================================
	// 機能     * カレンダ処理
	//  1.Calendar,Year他からカレンダのレイアウトに必要な情報設定
	//
	//=============================================================
 
	//=============================================================
	// 機能：外径寸法設定
	//=============================================================
	private final void setPanelSize(int view_w, int view_h) {
		// The calendar is 24 cells wide (three months of eight columns: a label column and seven
		// days) and about 29 tall (a 1.5-cell title plus four months of seven rows), so the
		// smaller quotient fits both ways. Example: a 720×1280 view gives fw = 30 and fh ≈ 44.1,
		// so PANEL_SIZE = 30, day font 25, MONTH_WIDTH 240, month height 210 and a 720×885 bitmap.
		float fw = (float)view_w / 24;
		float fh = (float)view_h / 29;
		float fs = fw > fh ? fh : fw;
		if (fs < MINSIZE) {
			fs = MINSIZE;
		}
		sz.PANEL_SIZE 			= (int)fs;
	    sz.DAYPANEL_WIDTH		= sz.PANEL_SIZE;
	    sz.DAYPANEL_HEIGHT		= sz.PANEL_SIZE;
	    sz.font.DAY_FONTSIZE	= sz.PANEL_SIZE * 10 / 12;

		// Seven rows per month: one for weekday names and six for weeks, the most rows any month
		// spans.
		sz.MONTHPANEL_HEIGHT	= sz.DAYPANEL_WIDTH * 7;

		sz.YEARPANEL_WIDTH 		= sz.PANEL_SIZE * 24;
		sz.YEARPANEL_HEIGHT 	= (int)(sz.PANEL_SIZE * 1.5f);
		sz.font.YEAR_FONTSIZE 	= sz.PANEL_SIZE;
		sz.font.MONTHWEEK_FONTSIZE 	= sz.PANEL_SIZE;

		sz.MONTH_TEXT_Y 	= 2 * sz.DAYPANEL_HEIGHT; 
		sz.MONTH_WIDTH 		= 8 * sz.DAYPANEL_WIDTH;		// 1月の幅
		sz.MONTH_HEIGHT 	= sz.MONTHPANEL_HEIGHT;		// 1月の高さ
		
		sz.cal_w = sz.YEARPANEL_WIDTH;
		sz.cal_h = sz.YEARPANEL_HEIGHT + 4 * sz.MONTH_HEIGHT;
	}
	
	//=============================================================
	// 機能：前設定(カレンダ、データ設定)
	//=============================================================
	private final void setCalHoli() {
		// Copies each real day's month, day, weekday, holiday flag and mark type and colors from
		// yeardata into its cell, and highlights the cell of the current month and day. Needs the
		// cells from createCalendarPanels and a yeardata.set for the shown year. j is declared
		// outside the loops so the February step below can use its final value.
		int j = 0;

		// 閏年の判定(うるう年？)
		boolean uruudoshi = Year.isLeapYear(year);

		// 12か月分ループ
		for (int i=1; i<=12; i++) {
			// １カ月の日数分ループ
			for (j=1; j<=Year.getMaxDay(year,i); j++) {
				dd_days[i-1][j-1].setString(String.valueOf(j));
				dd_days[i-1][j-1].setMonth(yeardata.months[i-1].days[j-1].month);
				dd_days[i-1][j-1].setDay(yeardata.months[i-1].days[j-1].day);
				dd_days[i-1][j-1].setWeek(yeardata.months[i-1].days[j-1].week);
				
				dd_days[i-1][j-1].setHoliday(yeardata.months[i-1].days[j-1].holiday);

				dd_days[i-1][j-1].setMark_type(yeardata.months[i-1].days[j-1].type);

				dd_days[i-1][j-1].setFrame_clr(yeardata.months[i-1].days[j-1].frame);
				dd_days[i-1][j-1].setFill_clr(yeardata.months[i-1].days[j-1].fill);
				dd_days[i-1][j-1].setMark_clr(yeardata.months[i-1].days[j-1].color);

				// Only sets the highlight; clearing an old one is left to resetPreviousRevdisp.
				if (month == i && day == j) {
					dd_days[i-1][j-1].setRevdisp(true);
				}
			}
			// うるう年以外ならば2/29の表示は消しておく
			// ※2/29も要素は作成しておく
			if ((i == 2) && !uruudoshi) {
				// After February's loop in a non-leap year j is 29, so index 28 is the Feb 29
				// cell; it is blanked so text and marks left from an earlier leap year do not
				// remain.
				dd_days[i-1][j-1].setString("");
				dd_days[i-1][j-1].setHoliday((short) 0);
				dd_days[i-1][j-1].setMark_type((short) 0);
				dd_days[i-1][j-1].setFrame_clr((short) 0);
				dd_days[i-1][j-1].setFill_clr((short) 0);
				dd_days[i-1][j-1].setMark_clr((short) 0);
				dd_days[i-1][j-1].setRevdisp(false);
			}
		}
	}
	
	/**
	 * Positions every panel in bitmap pixels from the unscaled sizes in sz, with each month's
	 * number in its first column, weekday names beside it and up to six day rows below. Has to run
	 * again after a year change because each month's starting weekday moves.
	 */
	private final void setDaysLayout() {
		// 配置パネルの位置設定
		Rect c_rect;
		Rect m_rect = new Rect(0, 0, sz.DAYPANEL_WIDTH, sz.MONTHPANEL_HEIGHT);
		Rect r = new Rect(0, 0, sz.DAYPANEL_WIDTH, sz.DAYPANEL_HEIGHT);
		int dnum = 0;
		
        pd_year_month.setRect(0, 0, sz.YEARPANEL_WIDTH, sz.YEARPANEL_HEIGHT);
		
		// 上から3カ月間隔で4段分ループ
		int mx = 1;	// 月の表示X列
		int my = 1;	// 月の表示Y列
		for (int i=0; i<12; i++, mx++) {
			// c_rect is the same Rect object as m_rect, and offsetTo places it absolutely, so each
			// month's position comes only from mx and my. Example: i = 4 (May) has mx = 2 and my =
			// 2, so with 30-pixel cells it starts at x 240, y 255.
			c_rect = m_rect;
		    c_rect.offsetTo((sz.MONTH_WIDTH * (mx-1)), 
		    				(sz.MONTH_HEIGHT * (my-1)) + sz.YEARPANEL_HEIGHT);
			// The weekday row starts one cell right of the month's left edge, leaving the first
			// column for the month number.
			r.offsetTo((sz.MONTH_WIDTH  * (mx-1) + sz.DAYPANEL_WIDTH)
					, (sz.MONTH_HEIGHT * (my-1)) + sz.YEARPANEL_HEIGHT);
			pd_month[i].setRect(c_rect);
			
			// 曜日表示位置設定
			for (int j=0; j<WEEK_COL_MAX; j++) {
				vp_week[i][j].setRect(r);
				r.offset(sz.DAYPANEL_WIDTH, 0);
			}
			
			// 月末の日数を表示
			// 初日が曜日的にどこから始まるかから生成
			r.offsetTo(sz.MONTH_WIDTH  * (mx-1) + sz.DAYPANEL_WIDTH
					, sz.MONTH_HEIGHT * (my-1) + sz.DAYPANEL_HEIGHT + sz.YEARPANEL_HEIGHT);
			// dw is 1 for Sunday through 7 for Saturday, so day 1 is shifted dw - 1 columns from
			// the first day column, the Sunday column of the week row above.
			int dw = dd_days[i][0].getWeek();					//　Sunday =1 Saturday = 7
			r.offset(sz.DAYPANEL_WIDTH * (dw - 1), 0);
			
			// 1カ月の日数分ループ
			dnum = Year.getMaxDay(year, i+1);
			for (int j=0; j<dnum; j++) {
				dd_days[i][j].setRect(r);
				// Wraps to the next row, six widths back, whenever (j + dw) % 7 is 0; for example,
				// with dw = 1 this happens after j = 6.
				if (((j + dw) % WEEK_COL_MAX) == 0) {
					// (日曜日から始まり)土曜日に達したら
					r.offset(-6 * sz.DAYPANEL_WIDTH, sz.DAYPANEL_HEIGHT); 
				} else {
					r.offset(sz.DAYPANEL_WIDTH, 0);
				}
			}
			
			// 3カ月ごとに次の段へ
			if (mx % 3 == 0) {
				// After the third month in a row mx becomes 0, so the loop's mx++ brings it back
				// to 1 for the next row.
				my++;
				mx = 0;
				m_rect.offset(-(sz.MONTH_WIDTH * 2), sz.MONTHPANEL_HEIGHT);
			} else {
				m_rect.offset(sz.MONTH_WIDTH, 0);
			}
		}
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	/**
	 * Repaints everything onto the shared canvas back to front, clearing first so nothing from the
	 * previous layout remains. Only the first getMaxDay cells of a month are drawn, so a non-leap
	 * year's blank Feb 29 cell is skipped.
	 */
	private void drawBitmap() {
		int dnum = 0;
		
		Paint clear_paint = new Paint();
	    canvas.drawRect(0, 0, sz.cal_w, sz.cal_h, clear_paint);
	    pd_year_month.draw(canvas);
		
		// 上から3カ月間隔で4段分ループ
		for (int i=0; i<12; i++) {
			pd_month[i].draw(canvas);
			
			// 曜日表示位置設定
			for (int j=0; j<WEEK_COL_MAX; j++) {
				vp_week[i][j].draw(canvas);
			}
			
			// 1カ月の日数分ループ
			dnum = Year.getMaxDay(year, i+1);
			for (int j=0; j<dnum; j++) {
				dd_days[i][j].draw(canvas);
			}
		}
	}
	

    /**
     * Bitmap width, unaffected by magnify.
     */
    public final int getWidth() {
    	return sz.cal_w;
    }
    
    public final int getHeight() {
    	return sz.cal_h;
    }

	//=============================================================
	// 機能：倍率設定
	//=============================================================
	public final void setBairitsu(float bairitsu) {
		// 倍率のセット
		magnify = bairitsu;
		
		// パネルの拡大縮小
		changeCalendarPanels();
	}
	
	public final float getBairitsu() {
		return magnify;
	}
	
	//=============================================================
	// 機能：カレンダーパネルの生成・初期設定
	//       　年、月、曜日それぞれ設定
	//=============================================================
	private final void createCalendarPanels() {
		// 西暦
		pd_year_month = new PaintData(iv);
		// Creates every panel once; later calls change only text, sizes and flags. Needs sz from
		// setPanelSize for the fonts, and must run before setCalHoli and setDaysLayout, which use
		// these objects.
		pd_year_month.setFont_size(sz.font.YEAR_FONTSIZE);
		setYearPanel();
		for (int i=0; i<12; i++) {
			pd_month[i] = new PaintData(iv);
			pd_month[i].setForeColor(Color.YELLOW);
			pd_month[i].setFont_size(sz.font.MONTHWEEK_FONTSIZE);
			pd_month[i].setString(String.format("%d",(i+1)));
			pd_month[i].setVAlign(-1);
			pd_month[i].setStringPos(0, sz.MONTH_TEXT_Y);
			
			// 曜日表示
			for (int j=0; j<WEEK_COL_MAX; j++) {
				vp_week[i][j] = new PaintData(iv);
				vp_week[i][j].setFont_size(sz.font.DAY_FONTSIZE);
				vp_week[i][j].setString(week_chr[j]);
			}
			
			// 土曜日/日曜日
			vp_week[i][0].setForeColor(Color.RED);
			// Index 0 (Sunday, red above) and index 6 (Saturday) follow the order of week_chr.
			vp_week[i][6].setForeColor(Color.BLUE);
			
			// 日付
			int dnum = dd_days[i].length;
			for (int j=0; j<dnum; j++) {
				dd_days[i][j] = new DayData(iv);
				dd_days[i][j].setFont_size(sz.font.DAY_FONTSIZE);
				dd_days[i][j].setRevdisp(false);
				dd_days[i][j].setBlink(false);
			}
		}
	}
	
	//=============================================================
	// 機能：倍率変更に伴い、カレンダーパネルの拡大縮小
	//=============================================================
	private final void changeCalendarPanels() {
		// 年タイトル
		pd_year_month.setSize((int)(sz.YEARPANEL_WIDTH * magnify), 
							(int)(sz.YEARPANEL_HEIGHT * magnify));
		pd_year_month.setFont_size((int)(sz.font.YEAR_FONTSIZE * magnify));
		
		// Sizes and fonts are the unscaled sz values times magnify, truncated by the int cast;
		// magnify 1.5 turns a 30-pixel cell into 45 and a 25 font into 37. Positions from
		// setDaysLayout and the bitmap are left as they are, and nothing is redrawn until the next
		// updateCalendar.
		for (int i=0; i<12; i++) {
			// 曜日
			for (int j=0; j<WEEK_COL_MAX; j++) {
				vp_week[i][j].setSize((int)(sz.DAYPANEL_WIDTH * magnify), 
									(int)(sz.DAYPANEL_HEIGHT * magnify));
				vp_week[i][j].setFont_size((int)(sz.font.DAY_FONTSIZE * magnify));
			}
			
			// 月タイトル
			pd_month[i].setSize((int)(sz.DAYPANEL_WIDTH * magnify), 
					    		(int)(sz.MONTHPANEL_HEIGHT * magnify));
			pd_month[i].setFont_size((int)(sz.font.MONTHWEEK_FONTSIZE * magnify));		
			pd_month[i].setStringPos(0, (int)(sz.MONTH_TEXT_Y * magnify));	
			
			// 日付
			int dnum = Year.getMaxDay(year, i+1);
			for (int j=0; j<dnum; j++) {
				dd_days[i][j].setSize((int)(sz.DAYPANEL_WIDTH * magnify), 
									(int)(sz.DAYPANEL_HEIGHT * magnify));
				dd_days[i][j].setFont_size((int)(sz.font.DAY_FONTSIZE * magnify));
			}
		}
	}
	
	public Canvas getCanvas() {
		return canvas;
	}
 
	public final void setYearPanel() {
        String str = String.format("%d年", year);
        pd_year_month.setString(str);
	}
	public int getYear() {
		return year;
	}
	
	public int getMonth() {
		return month;
	}
	
	public int getDay() {
		return day;
	}
	
	public boolean isHanten() {
		return hanten_flg;
	}
	
	/**
	 * Chooses by the argument, not by hanten_flg, so either remembered position can be read.
	 */
	public int getHantenMonth(boolean isHanten) {
		int month = 0;
		
		if (isHanten) {
			month = hanten_on.month;
		} else {
			month = hanten_off.month;
		}
		
		return month;
	}
	
	public int getHantenDay(boolean isHanten) {
		int day = 0;
		
		if (isHanten) {
			day = hanten_on.day;
		} else {
			day = hanten_off.day;
		}
		
		return day;
	}
	
	/**
	 * Refreshes the title from year before handing out the panel.
	 */
	public PaintData getYearMonthPanel() {
		setYearPanel();
		return pd_year_month;
	}
	
	/**
	 * Acted on only by the next updateCalendar, which reloads the mark data and clears the flag.
	 */
	public final void setMarkUpdating(boolean update) {
		mark_updating = update;
	}
	
	/**
	 * Advances one day and returns false, changing nothing, only at December 31 of year 9999. The
	 * new date is computed in locals first so the old cell can be unhighlighted before month and
	 * day change. Crossing into a new year sets year_updating so updateCalendar rebuilds the
	 * cells.
	 */
	public final boolean forwardDay() {
		int y = year;
		int m = month;
		int d = day;
		
		if (d >= Year.getMaxDay(y, m)) {
			if (m >= 12) {
				if (y >= 9999) {
					return false;
				}
				y++;
				year_updating = true;
				m=1;
			} else {
				m++;
			}
			d = 1;
		} else {
			d++;
		}
		
		// Must run while month and day still name the old cell; every caller passes those current
		// values, so it only clears that cell's highlight.
		resetPreviousRevdisp(month,day);
		
		if (year != y) {
			year = y;
		}
		month = m;
		day = d;
		
		// The new date goes into whichever slot hanten_flg selects, so changeHanten later returns
		// to it.
		if (!hanten_flg) {
			hanten_off.month = month;
			hanten_off.day = day;
		} else {
			hanten_on.month = month;
			hanten_on.day = day;
		}
		
		base_date.month = month;
		base_date.day = day;
		
		dd_days[month-1][day-1].setRevdisp(true);
		updateCalendar();
		return true;
	}
	
	/**
	 * From January 1 it goes to December 31 of the previous year, a fixed 31 because December
	 * always has 31 days; returns false only at January 1 of year 1.
	 */
	public final boolean backDay() {
		int y = year;
		int m = month;
		int d = day;
		
		if (d <= 1) {
			if (m <= 1) {
				if(y <= 1) {
					return false;
				}
				y--;
				m=12;
				d=31;
				year_updating = true;
			} else {
				m--;
				d = Year.getMaxDay(y, m);
			}
		} else {
			d--;
		}
		
		resetPreviousRevdisp(month,day);
		
		if (year != y) {
			year = y;
		}
		month = m;
		day = d;
		
		if (!hanten_flg) {
			hanten_off.month = month;
			hanten_off.day = day;
		} else {
			hanten_on.month = month;
			hanten_on.day = day;
		}
		
		base_date.month = month;
		base_date.day = day;
		
		dd_days[month-1][day-1].setRevdisp(true);
		updateCalendar();
		return true;
	}
	
	/**
	 * December 28 gives d = 35, which is over 31, so d becomes 4 in January of the next year;
	 * February 25 in a non-leap year gives 32 − 28, March 4. A step past December 31 of year 9999
	 * returns false with no change.
	 */
	public final boolean forwardWeek() {
		int y = year;
		int m = month;
		int d = day + WEEK_COL_MAX;
		
		if (d > Year.getMaxDay(y, m)) {
			if (m >= 12) {
				if (year >= 9999) {
					return false;
				}
				y++;
				d -= 31;
				year_updating = true;
				m = 1;
			} else {
				d -= Year.getMaxDay(y, m);
				m++;
			}
		}
		
		resetPreviousRevdisp(month,day);
		
		if (year != y) {
			year = y;
		}
		month = m;
		day = d;
		
		if (!hanten_flg) {
			hanten_off.month = month;
			hanten_off.day = day;
		} else {
			hanten_on.month = month;
			hanten_on.day = day;
		}
		
		base_date.month = month;
		base_date.day = day;
		
		dd_days[month-1][day-1].setRevdisp(true);
		updateCalendar();
		return true;
	}
	
	/**
	 * Counts back into the previous month: March 3 in a non-leap year gives d = −4, so d = 28 − (7
	 * − 3) = 24, February 24. January 3 becomes December 27 of the previous year.
	 */
	public final boolean backWeek() {
		int y = year;
		int m = month;
		int d = day - WEEK_COL_MAX;
		
		if (d < 1) {
			if (m <= 1) {
				if (y <= 1) {
					return false;
				}
				y--;
				m = 12;
				d = 31 - (WEEK_COL_MAX - day);
				year_updating = true;
			} else {
				m--;
				d = Year.getMaxDay(y, m) - (WEEK_COL_MAX - day);
			}
		}

		resetPreviousRevdisp(month, day);
		
		if (year != y) {
			year = y;
		}
		month = m;
		day = d;
		
		if (!hanten_flg) {
			hanten_off.month = month;
			hanten_off.day = day;
		} else {
			hanten_on.month = month;
			hanten_on.day = day;
		}
		
		base_date.month = month;
		base_date.day = day;
		
		dd_days[month-1][day-1].setRevdisp(true);
		updateCalendar();
		return true;
	}
	
	/**
	 * The day comes from base_date clamped to the new month's length, and base_date is not written
	 * here. From January 31 the steps give February 28 in a non-leap year, then March 31. The year
	 * branch clamps to 31 because January has 31 days.
	 */
	public final boolean forwardMonth() {
		int y = year;
		int m = month;
		int d = day;
		
		if (m >= 12) {
			if (y >= 9999) {
				return false;
			}
			y++;
			m=1;
			year_updating = true;
			d = (base_date.day <= 31) ? base_date.day : 31;
		} else {
			m++;
			d = (base_date.day > Year.getMaxDay(y, m)) 
				? Year.getMaxDay(y, m) : base_date.day;
		}
		
		resetPreviousRevdisp(month,day);
		
		if (year != y) {
			year = y;
		}
		month = m;
		day = d;
		
		if (!hanten_flg) {
			hanten_off.month = month;
			hanten_off.day = day;
		} else {
			hanten_on.month = month;
			hanten_on.day = day;
		}
		
		dd_days[month-1][day-1].setRevdisp(true);
		updateCalendar();
		return true;
	}
	
	/**
	 * Mirrors forwardMonth; the wrap into December clamps base_date.day to 31 only. Returns false
	 * only when stepping back from January of year 1.
	 */
	public final boolean backMonth() {
		int y = year;
		int m = month;
		int d = day;
		
		if (m <= 1) {
			if (y <= 1) {
				return false;
			}
			y--;
			m = 12;
			d = (base_date.day <= 31) ? base_date.day : 31;
			year_updating = true;
		} else {
			m--;
			d = (base_date.day > Year.getMaxDay(y, m)) 
				? Year.getMaxDay(y, m) : base_date.day;
		}		
		
		resetPreviousRevdisp(month,day);
		
		if (year != y) {
			year = y;
		}
		month = m;
		day = d;
		
		if (!hanten_flg) {
			hanten_off.month = month;
			hanten_off.day = day;
		} else {
			hanten_on.month = month;
			hanten_on.day = day;
		}
		
		dd_days[month-1][day-1].setRevdisp(true);
		updateCalendar();

		return true;
	}
	
	/**
	 * Returns −1 below year 1, 1 above 9999 and 0 otherwise, including when y is already shown and
	 * nothing changes. The month stays: with base day 29 in February, moving from 2024 to 2023
	 * shows February 28, and moving back shows the 29th again.
	 */
	public final int moveYear(int y) {
		if (y < 1) {
			return -1;
		}
		
		if (y > 9999) {
			return 1;
		}
		
		if (y == year) {
			return 0;
		}
		
		year_updating = true;
		
		resetPreviousRevdisp(month,day);
		
		// The base day is clamped to the month's last day (it can exceed it after month moves, and
		// base day 29 of February in a non-leap year). base_date is kept.
		if (base_date.day > Year.getMaxDay(y, month)) {
			day = Year.getMaxDay(y, month);
		} else {
			day = base_date.day;
		}
		year = y;
		
		if (!hanten_flg) {
			hanten_off.month = month;
			hanten_off.day = day;
		} else {
			hanten_on.month = month;
			hanten_on.day = day;
		}	
		
		dd_days[month-1][day-1].setRevdisp(true);
		updateCalendar();

		return 0;
	}
	
	/**
	 * Swaps between the two remembered dates without changing the year, so no day data rebuild is
	 * needed. Moves write only the active slot, so the other can still hold February 29 in a
	 * non-leap year. In that case the slot being entered moves to March 1 and the slot being left
	 * moves to February 28.
	 */
	public final void changeHanten() {
		resetPreviousRevdisp(month,day);
		
		if (hanten_flg) {
			hanten_flg = false;
			
			if (!Year.isLeapYear(year)) {
				if (hanten_off.month == 2 && hanten_off.day == 29) {
					hanten_off.month = 3;
					hanten_off.day = 1;
				}
				if (hanten_on.month == 2 && hanten_on.day == 29) {
					hanten_on.month = 2;
					hanten_on.day = 28;
				}
			}

			month = hanten_off.month;
			day = hanten_off.day;
		} else {
			hanten_flg = true;
			
			if (!Year.isLeapYear(year)) {
				if (hanten_on.month == 2 && hanten_on.day == 29) {
					hanten_on.month = 3;
					hanten_on.day = 1;
				}
				if (hanten_off.month == 2 && hanten_off.day == 29) {
					hanten_off.month = 2;
					hanten_off.day = 28;
				}
			}

			month = hanten_on.month;
			day = hanten_on.day;
		}
		
		base_date.month = month;
		base_date.day = day;
		dd_days[month-1][day-1].setRevdisp(true);
		updateCalendar();
	}
	
	/**
	 * Returns to the system date in normal mode with hanten_on reset to December 31, rebuilding
	 * day data only if the year differs; returns the year now shown.
	 */
	public final int setToday() {
		int ty;		// 当日用
		int tm;
		int td;
    	Calendar calendar = Calendar.getInstance();
		ty = calendar.get(Calendar.YEAR);			// 年
		tm = calendar.get(Calendar.MONTH) + 1;	// 月(calendarは1月が0)
		td = calendar.get(Calendar.DATE);			// 日
		
		resetPreviousRevdisp(month,day);
		
		if (year != ty) {
			year = ty;
			year_updating = true;
		}
		month = tm;
		day = td;
		hanten_flg = false;
		
		hanten_off.month = month;
		hanten_off.day = day;
		hanten_on.month = 12;
		hanten_on.day = 31;
		
		base_date.month = month;
		base_date.day = day;
		dd_days[month-1][day-1].setRevdisp(true);
		updateCalendar();
		
		return year;
	}
	
	/**
	 * The refresh path for every move: reload day data if flagged, then always relayout and
	 * redraw, and finally notify the listener synchronously.
	 */
	public final void updateCalendar() {
		// 年パネル更新
		pd_year_month.setString(String.format("%d年", year));
		
		// yeardata.set must come before setCalHoli, which copies from it; both flags are cleared
		// together so one rebuild covers a year change and a mark change.
		if (year_updating || mark_updating) {
			yeardata.set(year,  chd.getArray(), cmt.marktable);
			setCalHoli();	// 祝日,マーク等更新
			
			year_updating = false;
			mark_updating = false;
		}

		setDaysLayout();
		drawBitmap();
		
		if (cu_listener != null) {
			cu_listener.notifyCalendarUpdate();
		}
	}
	
	/**
	 * Clears the highlight of the cell named by the current month and day, then assigns the
	 * arguments to them.
	 */
	private final void resetPreviousRevdisp(int pt_month, int pt_day) {
		dd_days[month-1][day-1].setRevdisp(false);
		month = pt_month;
		day = pt_day;
	}
	
	/**
	 * Makes the current date both the base for month and year moves and the stored position of the
	 * active hanten mode; only the tap handler calls it.
	 */
	private final void setBase_date() {
		base_date.day = day;
		base_date.month = month;
		if (!hanten_flg) {
			hanten_off.month = month;
			hanten_off.day = day;
		} else {
			hanten_on.month = month;
			hanten_on.day = day;
		}
	}

	public DayData[][] getDayDatas() {
		return dd_days;
	}
	
	public Year getYeardata() {
		return yeardata;
	}
	
	public MarkTable[] getMarkTable() {
		return cmt.marktable;
	}
	
	/**
	 * Hit-tests a point in bitmap pixels against each real day cell's rect from setDaysLayout.
	 * Returns false when no cell contains it or it is the day already selected, so nothing
	 * redraws. Otherwise it selects that day in the shown year, updates base_date, refreshes and
	 * returns true.
	 */
	public boolean notifyCoordinate2DayData(float x, float y) {
		for(int m=1; m<=12; m++) {
			int dnum = Year.getMaxDay(yeardata.year, m);
			for(int d=1; d<=dnum; d++) {
				if (dd_days[m-1][d-1].getRect().contains((int)x, (int)y)) {
					if (m == month && d == day) {
						return false;
					}
					resetPreviousRevdisp(month,day);
					month = m;
					day = d;
					
					// このタイミングで差し戻し日付を変更
					setBase_date();

					dd_days[month-1][day-1].setRevdisp(true);
					updateCalendar();
					return true;
				}
			}
		}
		return false;
	}
	
	//=============================================================
	// 機能：1日サイズの取得
	//=============================================================
	protected int getPanelSize() {
		// Unscaled cell side; magnify is not applied.
		return sz.PANEL_SIZE;
	}
	
	//=============================================================
	// 機能：カレンダー更新通知リスナー設定
	//=============================================================
	public void setCalendarUpdateListener(CalendarUpdateListener listener) {
		// カレンダー更新通知設定
		cu_listener = listener;
	}
	
	public void removeCalendarUpdateListener() {
		// カレンダー更新通知削除
		cu_listener = null;
	}

	/**
	 * The selected cell, not the system date.
	 */
	public Rect getTodayRect() {
		return dd_days[month-1][day-1].getRect();
	}
	
	public Paint getTodayPaint() {
		return dd_days[month-1][day-1].getPaint();
	}
	
	/**
	 * Cuts the selected cell's pixels from the bitmap as last drawn, so the highlight shows only
	 * after updateCalendar has redrawn.
	 */
	public Bitmap getTodayBitmap() {
		Rect r_today = dd_days[month-1][day-1].getRect();
		return Bitmap.createBitmap(bitmap, 
				r_today.left, r_today.top, 
				r_today.width(), r_today.height());
	}
}
