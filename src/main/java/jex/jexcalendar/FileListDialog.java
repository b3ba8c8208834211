/*
 * Lists files named CALHOLI*.dat, first from a given directory and then, if external storage is
 * mounted, from its public Downloads folder. Each group is sorted in FileInfo order and tagged
 * with its source. show builds the list and opens an AlertDialog with this object as the click
 * handler. onClick stores the chosen index and passes the matching FileInfo to the listener, and
 * getSelectedFileName reads the same index.
 */
package jex.jexcalendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;

public class FileListDialog extends Activity implements DialogInterface.OnClickListener
{
    private Context m_context = null;
    private int select_count = -1;

    private FileListDialogListener listener = null;
    private ArrayList<FileInfo> al_pathname = new ArrayList<FileInfo>();

    private boolean dir_select = false;

	public FileListDialog(Context cnt)
	{
		m_context = cnt;
	}

	public void setDirectorySelect(boolean select)
	{
		dir_select = select;
	}

	public boolean isDirectorySelect()
	{ 
		return dir_select;
	}

	/**
	 * Returns the clicked entry's name, or an empty string while select_count is -1, which holds
	 * after each show until an item is clicked.
	 */
	public String getSelectedFileName()
	{
		// This is -1 until an item of the list shown last is clicked, and then the result is "".
		return (select_count < 0) ? "" : al_pathname.get(select_count).getName();
	}

	public void onClick(DialogInterface dialog, int which)
	{
		this.select_count = which;

		// al_pathname is set at construction and never reassigned, so only a missing listener
		// skips the callback.
		if ((al_pathname != null) && (listener != null)) {
			FileInfo fi = al_pathname.get(select_count);
			listener.onClickFileList(fi);
		}
	}

	public void show(String cur_dir, String title)
	{
		File cdir;
		FileInfo [] filelist = null;

        try {
            cdir = new File(cur_dir);
            // A missing directory returns before the list is cleared, so the previous entries and
            // selection stay.
            if (cdir.exists() == false) return;

            al_pathname.clear();
            select_count = -1;

            filelist = getCalholiDataList(cdir, false);
            // If the directory cannot be listed, no dialog appears and the list stays empty.
            if (filelist == null) return;
            Arrays.sort(filelist);

            al_pathname.addAll(Arrays.asList(filelist));

            String automountState = Environment.getExternalStorageState();
            if (automountState.equals(Environment.MEDIA_MOUNTED)) {
            	File storageDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS);
                // Downloads entries are added after the directory's own entries and carry external
                // set to true.
                filelist = getCalholiDataList(storageDir, true);
                if (filelist != null) {
                    Arrays.sort(filelist);
                    al_pathname.addAll(Arrays.asList(filelist));
                }
            }

            // Item i of the dialog is entry i of al_pathname, which keeps the index given to
            // onClick valid.
            String [] itemstring = new String[al_pathname.size()];
            for (int i = 0; i < al_pathname.size(); i++)
                itemstring[i] = al_pathname.get(i).getName();

            new AlertDialog.Builder(m_context)
                .setTitle(title)
                .setItems(itemstring, this)
                .show();
        } catch (SecurityException secex) {
            // Failures, including a denied storage access, are only printed, and no dialog
            // appears.
            secex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
	}
	
	public void setOnFileListDialogListener(FileListDialogListener listener)
	{
		this.listener = listener;
	}

	private static FileInfo [] getCalholiDataList(File dir, boolean external)
	{
        FileInfo[] ret_fi;

        // listFiles returns null when dir cannot be listed; that null is passed up so show can
        // skip the group.
        File[] filelist = dir.listFiles(getCalholiFileFilter());
        if (filelist == null) return null;

        ret_fi = new FileInfo[filelist.length];
        for (int i = 0; i < filelist.length; i++) {
            File file = filelist[i];
            ret_fi[i] = new FileInfo(file.getName(), file, external);
        }
        return ret_fi;
	}
	
    private static FilenameFilter getCalholiFileFilter()
    {
        FilenameFilter filefilter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename)
            {
                if (dir.isDirectory() == false) return false;
                // Names must start with CALHOLI and end in .dat, such as CALHOLI_x.dat; the dot is
                // escaped so that it matches only a literal dot.
                return filename.matches("^CALHOLI.*\\.dat$");
            }
        };
        return filefilter;
    }
	
	/*
	 * Callbackリスナー
	 * クリック時にFile情報を返す
	 */
	public interface FileListDialogListener
	{
		void onClickFileList(FileInfo which);
	}
}
