package jex.jexcallib;

import java.io.Serializable;

/**
 * 1日分のデータ。week は 1 = 日曜 … 7 = 土曜。color はマーク番号(0～7)、type/frame/fill はその
 * マークの形・枠色・中塗り色。
 */
public class Day implements Serializable {
	private static final long serialVersionUID = 1L;

	public int month;
	public int day;
	public int week;
	public short holiday;	// 1:休日データに記載あり
	public short color;		// マーク番号
	public short type;		// マークの形
	public short frame;		// 枠色
	public short fill;		// 中塗り色
}
