/*
 * Serializable record of one parsed holiday line: a real date and its mark number.
 */
package jex.jexcallib;

import java.io.Serializable;

/**
 * CALHOLI.dat の1行(YYYY/MM/DD,N)。
 */
public class HolidayData implements Serializable {
	private static final long serialVersionUID = 1L;

	public int year;
	public int month;
	public int day;
	public short mark;
}
