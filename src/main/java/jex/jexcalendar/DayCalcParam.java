/*
 * Groups a year, a start and end month and day, a Year object and freshly created HolidayDatas and
 * MarkTables objects into one Serializable value.
 */
package jex.jexcalendar;

import java.io.Serializable;

import jex.jexcallib.HolidayDatas;
import jex.jexcallib.MarkTables;
import jex.jexcallib.Year;

public class DayCalcParam implements Serializable
{
	private static final long serialVersionUID = 3L;

	public int year;
	public int start_mon;
	public int start_day;
	public int end_mon;
	public int end_day;
	public Year yeardata;
	public HolidayDatas holidata = new HolidayDatas();
    public MarkTables marktable = new MarkTables();
}
