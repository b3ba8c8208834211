/*
 * Serializable holder that carries a whole holiday list as one object. The list starts empty
 * rather than null.
 */
package jex.jexcallib;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 休日データ一覧の受渡し用。
 */
public class HolidayDatas implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<HolidayData> hd = new ArrayList<HolidayData>();
}
