/*
 * Loads holiday lines from a Shift_JIS text file into a list of HolidayData. The path comes from
 * the constructor or from setFile, which accepts only an existing file. read parses every line
 * into a fresh list and swaps it in only when the whole file is good, so getArray keeps returning
 * the previous data after a failure.
 */
package jex.jexcallib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 休日データファイル(CALHOLI.dat, Shift_JIS)。1行に1日 YYYY/MM/DD,N (N = マーク0～7)。
 * # で始まる行と空行は読み飛ばす。
 */
public class CalHoliData {
	private static final String CHARSET = "Shift_JIS";
	/**
	 * matches() needs the whole trimmed line. "2026/1/01,1" or "2026/01/01, 1" fails, and read
	 * then returns -2.
	 */
	private static final Pattern LINE = Pattern.compile("(\\d{4})/(\\d{2})/(\\d{2}),(\\d)");

	private String path;
	public ArrayList<HolidayData> holidata = new ArrayList<HolidayData>();

	public CalHoliData(String path) {
		this.path = path;
	}

	/**
	 * ファイルが存在すれば読込み対象にする。
	 */
	public boolean setFile(String path) {
		if (!new File(path).isFile()) {
			return false;
		}
		this.path = path;
		return true;
	}

	/**
	 * 0:成功、-1:読込めない、-2:書式違い。失敗時は読込済みのデータをそのまま残す。
	 */
	public int read() {
		ArrayList<HolidayData> list = new ArrayList<HolidayData>();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(path), CHARSET));
			String line;
			while ((line = br.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				HolidayData hd = parse(line);
				if (hd == null) {
					return -2;
				}
				list.add(hd);
			}
		} catch (IOException e) {
			return -1;
		} finally {
			try {
				if (br != null) br.close();
			} catch (IOException e) {}
		}
		holidata = list;
		return 0;
	}

	private static HolidayData parse(String line) {
		Matcher m = LINE.matcher(line);
		if (!m.matches()) {
			return null;
		}
		HolidayData hd = new HolidayData();
		hd.year = Integer.parseInt(m.group(1));
		hd.month = Integer.parseInt(m.group(2));
		hd.day = Integer.parseInt(m.group(3));
		int mark = Integer.parseInt(m.group(4));
		// This is the calendar check. For example, 2026/02/29 is rejected because getMaxDay gives
		// 28. The digit pattern already rules out negative marks, so only 8 and 9 are caught here.
		if (hd.year < 1 || hd.month < 1 || hd.month > 12 || hd.day < 1
				|| hd.day > Year.getMaxDay(hd.year, hd.month) || mark > 7) {
			return null;
		}
		hd.mark = (short) mark;
		return hd;
	}

	public HolidayData[] getArray() {
		return holidata.toArray(new HolidayData[0]);
	}
}
