/*
 * Copies each top-level file of the app's assets into a directory, overwriting any file of the
 * same name. A name is skipped when it is listed in skip or has entries of its own (a subfolder).
 * A read or write error drops that one asset, and the loop goes on with the next.
 */
package jex.jexcallib;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * assets 直下のファイルをディレクトリへコピーする。
 */
public class AssetUtil {

	/**
	 * assets 直下の各ファイルを dir へ上書きコピーする。skip に挙げた名前(null:なし)とフォルダは除く。
	 */
	public static void copyAssets(Context context, String dir, String[] skip) {
		AssetManager am = context.getAssets();
		String[] names;
		try {
			names = am.list("");
		} catch (IOException e) {
			return;
		}
		for (String name : names) {
			if (skip != null && Arrays.asList(skip).contains(name)) {
				continue;
			}
			InputStream in = null;
			OutputStream out = null;
			try {
				if (am.list(name).length > 0) {
					continue;	// フォルダ
				}
				in = am.open(name);
				// dir is prefixed as it is, so it must end with a separator.
				out = new FileOutputStream(dir + name);
				byte[] buf = new byte[4096];
				int size;
				while ((size = in.read(buf)) > 0) {
					out.write(buf, 0, size);
				}
			} catch (IOException e) {
				// 開けないもの(フォルダ等)はコピーしない
			} finally {
				try {
					if (in != null) in.close();
					if (out != null) out.close();
				} catch (IOException e) {}
			}
		}
	}
}
