/*
 * Shows a popup panel of buttons at the bottom of a CalendarView and reports each press to a
 * PopupMenuListener. Two PopupWindow instances take turns on screen. Navigation buttons set the
 * hold and update flags without closing the menu. When the calendar then reports an update, the
 * hidden window gets fresh content and is shown, and the old one is dismissed after a short delay.
 * Other buttons clear hold and close the menu, and the end button's id is replaced by
 * END_WITH_HOLD or END_WITH_NO_HOLD before it reaches the listener.
 */
package jex.jexcalendar;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

public class PopupMenu implements View.OnClickListener, CalendarView.CalendarUpdateListener {

    /**
     * One shared empty drawable serves as the background for both windows.
     */
    private static final BitmapDrawable BD = new BitmapDrawable();
    private static final String TO_STR = "to"; //$NON-NLS-1$
    private static final String FROM_STR = "from"; //$NON-NLS-1$
    private static final int ROW_NUM = 9;
    private static final int COL_NUM = 2;
    private static final int WIDTH_TIMES = 16;
    private static final int HEIGHT_TIMES = 20;
    /**
     * Delay before the replaced window is dismissed, counted from when its successor is shown.
     */
    private static final long DELAY_TIMER = 1; // ms
    /**
     * Ids sent to the listener in place of the end button's own id, telling it whether hold was
     * on.
     */
    public static final int END_WITH_HOLD= 65536;
    public static final int END_WITH_NO_HOLD= 131072;
    private static final String END_STR =
        "\u7d42\u4e86"; //$NON-NLS-1$
    private static final String BACK_STR =
        "\u623b\u308b"; //$NON-NLS-1$

    private String pwA_name = "A"; //$NON-NLS-1$
    private String pwB_name = "B"; //$NON-NLS-1$
    private PopupData pwA;
    private PopupData pwB;
    /**
     * pw_show is the window on screen and pw_noShow the one to be dismissed or reused next;
     * updatePopupMenu swaps them.
     */
    private PopupData pw_show;
    private PopupData pw_noShow;
    private View parent;
    private LayoutInflater li;
    private View popupView;
    private float density;
    private CalendarView cv;
    private PopupMenuListener listener;
    private String from;
    private String to;
    private int bottomPos;
    private int width;
    private int height;
    private int textSize;
    private boolean isHold;
    private boolean isHanten;
    /**
     * Set by navigation buttons; it tells onDismiss that the coming dismissal is part of a swap,
     * so hold must be kept.
     */
    private boolean updateFlg;
    /**
     * Static counter of swaps, reset to 0 when a menu is built; used only in status strings.
     */
    private static int PopupMenuId = 0;
    private Handler handler = new Handler();
    private Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            pw_noShow.dismiss();
        }

    };

    public PopupMenu(View parent, LayoutInflater li, float density,
                     CalendarView cv) {
        this.parent = parent;
        this.li = li;
        this.density = density;
        this.cv = cv;
        // Registering here makes notifyCalendarUpdate the trigger for rebuilding the menu.
        cv.setCalendarUpdateListener(this);
        PopupMenuId = 0;
        setHold(false);
        // Must run before any window content is built, because createViews reads from, to and
        // isHanten.
        getCalendarState();
        pwA = new PopupData(parent, pwA_name);
        createPopupMenu(pwA);
        pwB = new PopupData(parent, pwB_name);
        createPopupMenu(pwB);
        pw_show = pwA;
        pw_show.id = PopupMenuId;
        pw_noShow = pwB;
    }

    private class PopupData extends PopupWindow implements PopupWindow.OnDismissListener {

        int id;
        String name;

        PopupData(View view, String name) {
            super(view);
            this.name = name;
            setOnDismissListener(this);
        }

        final void printStatus() {
            StringBuilder sb = new StringBuilder(128);
            sb.append("ID: ").append(id)
                    .append(",   ")
                    .append("Instance: ").append(name)
                    .append(",   ")
                    .append("Hold: ").append(isHold)
                    .append(",   ")
                    .append(from)
                    .append(",   ")
                    .append(to);
        }

        @Override
        public void onDismiss() {
            StringBuilder sb = new StringBuilder(128);
            sb.append("ID: ").append(id)
            .append(",   ")
            .append("Instance: ").append(name)
            .append(",   dismiss");
            // When the old window of a swap closes, the flag is cleared and hold is kept; any
            // other dismissal, such as a touch outside, clears hold.
            if (updateFlg) {
                updateFlg = false;
            } else {
                setHold(false);
            }
        }

    }

    public boolean isShowing() {
        return pw_show.isShowing();
    }

    public void dismiss() {
        pw_show.dismiss();
    }

    private void setHold(boolean flg) {
        isHold = flg;
    }

    protected boolean getHold() {
        return isHold;
    }

    /**
     * Content is inflated afresh on each show, so the date label and the end button reflect the
     * latest state.
     */
    public void showPopupMenu(int bottomPos) {
        this.bottomPos = bottomPos;
        createViews(pw_show);
        pw_show.printStatus();
        pw_show.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    // 表示中と非表示のウィンドウを入れ替えて表示し、古い方を遅延して閉じる
    private void updatePopupMenu() {
        PopupData pw_temp = pw_noShow;
        pw_noShow = pw_show;
        pw_show = pw_temp;
        pw_noShow.id = ++PopupMenuId;
        showPopupMenu(bottomPos);
        // The old window is closed only after the new one has been shown, so a menu stays on
        // screen throughout the swap.
        handler.postDelayed(dismissTask, DELAY_TIMER);
    }

    private void getCalendarState() {
        int fm = cv.getHantenMonth(false);
        int fd = cv.getHantenDay(false);
        int tm = cv.getHantenMonth(true);
        int td = cv.getHantenDay(true);
        @SuppressWarnings("nls")
        String fmt = "%s: %02d/%02d";
        // With month 3 and day 7 this gives "from: 03/07".
        from = String.format(fmt, FROM_STR, fm, fd);
        to = String.format(fmt, TO_STR, tm, td);
        isHanten = cv.isHanten();
    }

    private void createPopupMenu(PopupWindow pw) {
        // Sizes scale with the panel size. Panel 40 gives a 640 by 800 area, so each of the 2 by 9
        // cells is 320 by 88 (800/9 truncated). The text size is the panel size divided by
        // density, 20 at density 2.
        height = cv.getPanelSize() * HEIGHT_TIMES;
        width = cv.getPanelSize() * WIDTH_TIMES;
        textSize = (int) (cv.getPanelSize() / density);
        pw.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Not focusable, so the popup does not take keyboard focus from the window below it.
        pw.setFocusable(false);
        pw.setBackgroundDrawable(BD);
        pw.setOutsideTouchable(true);
    }

    private void createViews(PopupWindow pw) {
        popupView = li.inflate(R.layout.popup_menu, null);
        setInnerViewParam(R.id.popup_fromto);
        setInnerViewParam(R.id.popup_nensettei);
        setInnerViewParam(R.id.popup_marksettei);
        setInnerViewParam(R.id.popup_nissu);
        setInnerViewParam(R.id.popup_markhenko);
        setInnerViewParam(R.id.popup_calholi);
        setInnerViewParam(R.id.popup_help);
        setInnerViewParam(R.id.popup_end);
        setInnerViewParam(R.id.popup_home);
        setInnerViewParam(R.id.popup_space);
        setInnerViewParam(R.id.popup_backspace);
        setInnerViewParam(R.id.popup_pageup);
        setInnerViewParam(R.id.popup_arrowup);
        setInnerViewParam(R.id.popup_arrowleft);
        setInnerViewParam(R.id.popup_arrowright);
        setInnerViewParam(R.id.popup_arrowdown);
        setInnerViewParam(R.id.popup_pagedown);
        setInnerViewParam(R.id.popup_tab);
        popupView.invalidate();
        pw.setContentView(popupView);
    }

    private void setInnerViewParam(int id) {
        switch (id) {
        case R.id.popup_fromto: {
            TextView tv = (TextView) popupView.findViewById(id);
            tv.setTextSize(textSize);
            tv.setWidth(width / COL_NUM);
            tv.setHeight(height / ROW_NUM);
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            // Shows the to date when the calendar reports hanten, otherwise the from date.
            if (!isHanten) {
                tv.setText(from);
            } else {
                tv.setText(to);
            }
            break;
        }
        case R.id.popup_end: {
            Button b = (Button) popupView.findViewById(id);
            b.setOnClickListener(this);
            // With hold on the button shows BACK_STR; with hold off it shows END_STR on a red
            // background.
            if (isHold) {
                b.setText(BACK_STR);
            } else {
                b.setText(END_STR);
                /*
                 * 終了ボタンを赤色にする
                 */
                b.setBackgroundColor(Color.RED);
            }
            b.setTextSize(textSize);
            b.setWidth(width / COL_NUM);
            b.setHeight(height / ROW_NUM);
            b.setGravity(Gravity.CENTER);
            break;
        }
        case R.id.popup_nensettei:
        case R.id.popup_marksettei:
        case R.id.popup_nissu:
        case R.id.popup_markhenko:
        case R.id.popup_calholi:
        case R.id.popup_help:
        case R.id.popup_home:
        case R.id.popup_space:
        case R.id.popup_backspace:
        case R.id.popup_pageup:
        case R.id.popup_arrowup:
        case R.id.popup_arrowleft:
        case R.id.popup_arrowright:
        case R.id.popup_arrowdown:
        case R.id.popup_pagedown:
        case R.id.popup_tab: {
            Button b = (Button) popupView.findViewById(id);
            b.setOnClickListener(this);
            b.setTextSize(textSize);
            b.setWidth(width / COL_NUM);
            b.setHeight(height / ROW_NUM);
            b.setGravity(Gravity.CENTER);
            break;
        }
        default:
            // Nothing to do
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        default:
            break;
        case R.id.popup_nensettei:
        case R.id.popup_marksettei:
        case R.id.popup_nissu:
        case R.id.popup_markhenko:
        case R.id.popup_calholi:
        case R.id.popup_help:
        case R.id.popup_home:
            // These actions close the menu; updateFlg false makes onDismiss clear hold as well.
            setHold(false);
            updateFlg = false;
            dismiss();
            break;
        case R.id.popup_pageup:
        case R.id.popup_pagedown:
        case R.id.popup_arrowup:
        case R.id.popup_arrowleft:
        case R.id.popup_arrowright:
        case R.id.popup_arrowdown:
        case R.id.popup_space:
        case R.id.popup_tab:
        case R.id.popup_backspace:
            // Navigation keeps the menu open and marks it for a swap on the next calendar update.
            setHold(true);
            updateFlg = true;
            break;
        case R.id.popup_end:
            // isHold is read before dismiss, because the dismissal path clears it when updateFlg
            // is false.
            if (isHold) {
                id = END_WITH_HOLD;
            } else {
                id = END_WITH_NO_HOLD;
            }
            updateFlg = false;
            dismiss();
            break;
        }
        // Called for every click, including ids not listed above, after the menu state has been
        // updated.
        if (listener != null) {
            listener.onClickPopup(id);
        }
    }

    public void setPopupMenuListener(PopupMenuListener l) {
        listener = l;
    }

    public void removePopupMenuListener() {
        listener = null;
    }

    public interface PopupMenuListener {
        void onClickPopup(int id);
        boolean onKeyDown(int keyCode, KeyEvent event);
    }

    @Override
    public void notifyCalendarUpdate() {
        getCalendarState();
        // Only updates that follow a navigation button rebuild the menu; otherwise just the cached
        // dates and state are refreshed.
        if (updateFlg) {
            updatePopupMenu();
        }
    }

    public void printStatus() {
        pw_show.printStatus();
    }
}
