/*
 * Pairs a display name with a File and a flag marking files found on external storage. The natural
 * order puts directories first, then sorts by name without regard to case.
 */
package jex.jexcalendar;

import java.io.File;
import java.util.Locale;

public class FileInfo implements Comparable<FileInfo>
{
    private String name;
    private File info;
    private boolean external_storage = false;

    /**
     * コンストラクタ
     * @param fname ファイルパス
     * @param f File構造体 忘れずNew
     */
    public FileInfo(String fname, File f)
    {
        name = fname;
        info = f;
    }

    public FileInfo(String fname, File f, boolean externalstorage)
    {
    	this(fname, f);
    	external_storage = externalstorage;
    }
    
    public String getName()
    {
        return name;
    }

    public File getFile()
    {
        return info;
    }
    
    public boolean isExternalStorage()
    {
    	return external_storage;
    }
    
    public void setExternalStorage(boolean external)
    {
    	external_storage = external;
    }

    @Override
    public int compareTo(FileInfo fi)
    {
        // The name check compares this File's own name with the other entry's stored display name;
        // FileListDialog builds both from file.getName(), so they match there. Lowercasing uses
        // the default locale.
        if (this.info.isDirectory() && !fi.getFile().isDirectory()) {
            return -1;
        } else if (!this.info.isDirectory() && fi.getFile().isDirectory()) {
            return 1;
        } else {
            return this.info.getName().toLowerCase(Locale.getDefault())
            			.compareTo(fi.getName().
            			toLowerCase(Locale.getDefault()));
        }
    }
}
