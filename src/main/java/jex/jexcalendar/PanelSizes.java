/*
 * Plain holder of pixel sizes for the day, month and year panels and of their three font sizes,
 * filled and read by other code through public fields.
 */
package jex.jexcalendar;

public class PanelSizes {
    public int DAYPANEL_WIDTH;
    public int DAYPANEL_HEIGHT;
    public int MONTH_WIDTH;
    public int MONTH_HEIGHT;
    public int YEARPANEL_WIDTH;
    public int YEARPANEL_HEIGHT;
    public int MONTHPANEL_HEIGHT;
    public int PANEL_SIZE;
    public int MONTH_TEXT_Y;
    public int cal_w;
    public int cal_h;

    class FontSize {
        public int YEAR_FONTSIZE;
        public int MONTHWEEK_FONTSIZE;
        public int DAY_FONTSIZE;
    }
    public FontSize font = new FontSize();
}
