/*
 * Serializable holder for a mark definition array, null until a caller assigns it.
 */
package jex.jexcallib;

import java.io.Serializable;

/**
 * マーク定義一覧の受渡し用。
 */
public class MarkTables implements Serializable {
	private static final long serialVersionUID = 1L;

	public MarkTable[] mt;
}
