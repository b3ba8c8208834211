/*
 * Builds one year's calendar: twelve Month objects of Day entries, with weekday and mark fields
 * filled in. set first gives every day mark 0, then lays that year's holiday entries over it.
 * setMark copies the shape and colours from the mark table entry indexed by the day's mark number.
 */
package jex.jexcallib;

import java.io.Serializable;

/**
 * 1年分の日付データ。グレゴリオ暦の規則を西暦1～9999年のすべてに当てはめる。
 */
public class Year implements Serializable {
	private static final long serialVersionUID = 1L;

	private static final int[] MAXDAY = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

	/**
	 * 1か月分の日付データ。days[d - 1] が d 日。
	 */
	public static class Month implements Serializable {
		private static final long serialVersionUID = 1L;

		public Day[] days;
	}

	public int year;
	public Month[] months = new Month[12];

	public static boolean isLeapYear(int year) {
		// 1900 is not a leap year; 2000 is.
		return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
	}

	public static int getMaxDay(int year, int month) {
		if (month == 2 && isLeapYear(year)) {
			return 29;
		}
		return MAXDAY[month - 1];
	}

	/**
	 * 曜日(1 = 日曜 … 7 = 土曜)。
	 */
	public static int getWeek(int year, int month, int day) {
		// 3月始まりの年に置き換えると、閏日が年の最後に来る
		int y = (month < 3) ? year - 1 : year;
		int m = (month < 3) ? month + 12 : month;
		// Example, 2026/01/01: y = 2025 and m = 13, so 2025 + 506 - 20 + 5 + 35 + 1 = 2552. 2552 %
		// 7 = 4, which gives 5, a Thursday.
		int w = (y + y / 4 - y / 100 + y / 400 + (13 * m + 8) / 5 + day) % 7;
		return w + 1;
	}

	/**
	 * year 年の全日付を作り、休日データに記載の日はそのマーク、他の日はマーク0を付ける。
	 */
	public void set(int year, HolidayData[] holidays, MarkTable[] marks) {
		this.year = year;
		for (int m = 1; m <= 12; m++) {
			Month mon = new Month();
			mon.days = new Day[getMaxDay(year, m)];
			for (int d = 1; d <= mon.days.length; d++) {
				Day day = new Day();
				day.month = m;
				day.day = d;
				day.week = getWeek(year, m, d);
				setMark(day, (short) 0, marks);
				mon.days[d - 1] = day;
			}
			months[m - 1] = mon;
		}
		for (HolidayData hd : holidays) {
			if (hd.year == year) {
				// This relies on the date being valid for this year. A later entry for the same
				// day overrides an earlier one.
				Day day = months[hd.month - 1].days[hd.day - 1];
				day.holiday = 1;
				setMark(day, hd.mark, marks);
			}
		}
	}

	private static void setMark(Day day, short mark, MarkTable[] marks) {
		day.color = mark;
		day.type = marks[mark].mark;
		day.frame = marks[mark].frame;
		day.fill = marks[mark].fill;
	}
}
