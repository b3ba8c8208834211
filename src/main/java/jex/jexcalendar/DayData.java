/*
 * Adds a private Day record to a PaintData drawing item. The setters write month, day, week,
 * holiday and mark fields into that Day. The mark type, frame and fill setters also pass the value
 * up to PaintData, so both sides hold it. The overridden getters read only from the Day.
 * copyDayData builds a new Day with every field copied, so later setters do not change the copy a
 * caller keeps.
 */
package jex.jexcalendar;

import android.widget.ImageView;

import jex.jexcallib.Day;

public class DayData extends PaintData
{
	private Day day = new Day();
	
	public DayData(ImageView iv)
	{
		super(iv);
	}
	
	public DayData(ImageView iv, int w, int h)
	{
		super(iv, w, h);
	}
	
	public DayData(ImageView iv, int w, int h, int offset_x, int offset_y)
	{
		super(iv, w, h, offset_x, offset_y);
	}
	
	public void setMonth(int mon)
	{
		day.month = mon;
	}

	public void setDay(int mday)
	{
		day.day = mday;
	}

	public int getWeek()
	{
		return day.week;
	}

	public void setWeek(int wday)
	{
		day.week = wday;
	}

	public int getHoliday()
	{
		return day.holiday;
	}

	public void setHoliday(short day_holiday)
	{
		day.holiday = day_holiday;
	}

	public short getMark_clr()
	{
		return day.color;
	}

	public void setMark_clr(short mark_clr)
	{
		day.color = mark_clr;
	}

	@Override
	public short getMark_type()
	{
		return day.type;
	}

	@Override
	public void setMark_type(short mark_type)
	{
		// PaintData gets the value first and the Day second; getMark_type returns the Day's copy,
		// so skipping either assignment leaves the two out of step.
		super.setMark_type(mark_type);
		day.type = mark_type;
	}

	@Override
	public short getFrame_clr()
	{
		return day.frame;
	}

	@Override
	public void setFrame_clr(short frame_clr)
	{
		super.setFrame_clr(frame_clr);
		day.frame = frame_clr;
	}
	
	@Override
	public short getFill_clr()
	{
		return day.fill;
	}

	@Override
	public void setFill_clr(short fill_clr)
	{
		super.setFill_clr(fill_clr);
		day.fill = fill_clr;
	}

	/**
	 * Copies field by field instead of handing out the internal Day, which stays private to this
	 * object.
	 */
	public final Day copyDayData()
	{
		Day d = new Day();

		d.month = this.day.month;
		d.day = this.day.day;
		d.week = this.day.week;
		d.holiday = this.day.holiday;
		d.color = this.day.color;
		d.type = this.day.type;
		d.frame = this.day.frame;
		d.fill = this.day.fill;
		return d;
	}
}
