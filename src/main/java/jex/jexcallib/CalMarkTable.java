/*
 * Holds the eight mark definitions read from and written to a Shift_JIS file, one line per mark.
 * read parses into a new array and replaces marktable only when exactly eight valid lines were
 * found. setTable copies edited values into the existing entries and raises the updated flag.
 * write saves the current array and clears that flag on success.
 */
package jex.jexcallib;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * マークの形・色定義ファイル(CALMARK.dat, Shift_JIS)。マーク0～7の8行 shape,frame,fill。
 */
public class CalMarkTable {
	private static final String CHARSET = "Shift_JIS";
	public static final int MARK_NUM = 8;

	private String path;
	private boolean updated = false;
	/**
	 * Until a successful read, every entry is all zeros.
	 */
	public MarkTable[] marktable = new MarkTable[MARK_NUM];

	public CalMarkTable(String path) {
		this.path = path;
		for (int i = 0; i < MARK_NUM; i++) {
			marktable[i] = new MarkTable();
		}
	}

	/**
	 * 0:成功、-1:読込めない、-2:書式違い。失敗時は読込済みのデータをそのまま残す。
	 */
	public int read() {
		MarkTable[] table = new MarkTable[MARK_NUM];
		int n = 0;
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(path), CHARSET));
			String line;
			while ((line = br.readLine()) != null) {
				// Unlike the holiday file, blank and # lines are not skipped. A ninth line, or an
				// empty line anywhere, gives -2.
				if (n >= MARK_NUM) {
					return -2;
				}
				table[n] = parse(line);
				if (table[n] == null) {
					return -2;
				}
				n++;
			}
		} catch (IOException e) {
			return -1;
		} finally {
			try {
				if (br != null) br.close();
			} catch (IOException e) {}
		}
		if (n != MARK_NUM) {
			return -2;
		}
		marktable = table;
		return 0;
	}

	private static MarkTable parse(String line) {
		// split drops trailing empty fields, so "1,2,2," still yields three values. Spaces around
		// each number are trimmed.
		String[] v = line.split(",");
		if (v.length != 3) {
			return null;
		}
		MarkTable mt = new MarkTable();
		try {
			mt.mark = Short.parseShort(v[0].trim());
			mt.frame = Short.parseShort(v[1].trim());
			mt.fill = Short.parseShort(v[2].trim());
		} catch (NumberFormatException e) {
			return null;
		}
		if (mt.mark < 0 || mt.mark > 3 || mt.frame < 0 || mt.frame > 7 || mt.fill < 0 || mt.fill > 7) {
			return null;
		}
		return mt;
	}

	/**
	 * 新しい値を写し、1つでも違えば true を返す(以後 write() まで isUpdated() が true)。
	 */
	public boolean setTable(MarkTable[] table) {
		boolean changed = false;
		for (int i = 0; i < MARK_NUM; i++) {
			MarkTable cur = marktable[i];
			// Values are copied into the current objects, not the references, so the caller may
			// reuse table. It needs at least MARK_NUM non-null entries.
			if (cur.mark != table[i].mark || cur.frame != table[i].frame || cur.fill != table[i].fill) {
				cur.mark = table[i].mark;
				cur.frame = table[i].frame;
				cur.fill = table[i].fill;
				changed = true;
			}
		}
		if (changed) {
			updated = true;
		}
		return changed;
	}

	public boolean isUpdated() {
		return updated;
	}

	/**
	 * 0:成功、-1:書込めない。
	 */
	public int write() {
		Writer w = null;
		try {
			w = new OutputStreamWriter(new FileOutputStream(path), CHARSET);
			for (MarkTable mt : marktable) {
				w.write(mt.mark + "," + mt.frame + "," + mt.fill + "\n");
			}
		} catch (IOException e) {
			return -1;
		} finally {
			try {
				if (w != null) w.close();
			} catch (IOException e) {}
		}
		updated = false;
		return 0;
	}
}
