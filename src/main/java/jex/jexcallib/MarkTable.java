package jex.jexcallib;

import java.io.Serializable;

/**
 * マーク1つ分の定義(CALMARK.dat の1行 shape,frame,fill)。
 */
public class MarkTable implements Serializable {
	private static final long serialVersionUID = 1L;

	public short mark;		// 形 0～3
	public short frame;		// 枠色 0～7
	public short fill;		// 中塗り色 0～7
}
