/*
 * Builds a Dialog from the fileseldialog layout with a path field and three buttons. The select
 * button opens a FileListDialog on the directory given to setDirectory. A file picked there fills
 * the path field and is remembered. OK passes that FileInfo to the FileSelectDialogListener and
 * then dismisses the dialog, while Cancel closes it without a callback.
 */
package jex.jexcalendar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

public class FileSelectDialog extends Activity implements View.OnClickListener, FileListDialog.FileListDialogListener
{
	private Context m_context;
	private String cur_dir;
	private Dialog dlg;
	private AutoCompleteTextView actv_filesel;
	private FileSelectDialogListener listener;
	private FileListDialog fld;

	private FileInfo fileinfo = null;

	public FileSelectDialog(Context cnt, String title)
	{
		m_context = cnt;
		dlg = new Dialog(m_context);
		dlg.setContentView(R.layout.fileseldialog);
		dlg.setTitle(title);
		
		TextView tv_dlg_tv = (TextView) dlg.findViewById(R.id.tv_filetype_prompt);
		actv_filesel = (AutoCompleteTextView) dlg.findViewById(R.id.actv_fsd_filepath);
		Button fsd_btn_filesel = (Button) dlg.findViewById(R.id.btn_fsd_filesel);
		Button fsd_btn_dlg_ok = (Button) dlg.findViewById(R.id.btn_fsd_ok);
		Button fsd_btn_dlg_cancel = (Button) dlg.findViewById(R.id.btn_fsd_cancel);
		
		tv_dlg_tv.setText("休日データファイルを指定してください。");
		fsd_btn_filesel.setOnClickListener(this);
		fsd_btn_dlg_ok.setOnClickListener(this);
		fsd_btn_dlg_cancel.setOnClickListener(this);
		
		// The list dialog is built on the Dialog's context, and this object receives its picks
		// through onClickFileList.
		fld = new FileListDialog(dlg.getContext());
		fld.setOnFileListDialogListener(this);
		fld.setDirectorySelect(false);
	}

	public void setDirectory(String dir)
	{
		cur_dir = dir;
	}

	public void onClick(View v)
	{
		switch (v.getId()){ 
		case R.id.btn_fsd_filesel:
			fld.show(cur_dir, "休日データを指定");
			break;
		case R.id.btn_fsd_ok: 
			// The callback only happens after a file has been picked from the list; text typed
			// into the path field is never read.
			if ((listener != null) && (fileinfo != null))
				listener.onSelectFileName(fileinfo);
			dlg.dismiss();
			break;
		case R.id.btn_fsd_cancel:
			dlg.cancel();
			break; 
		}
	}

	/*
	 *  Listener for caller 
	 */
	public interface FileSelectDialogListener
	{
		void onSelectFileName(FileInfo file_name);
	}


	public void setFileSelectDialogListener(FileSelectDialogListener listener)
	{
		this.listener = listener;
	}
	
	public void show()
	{
		dlg.show();
	}

	@Override
	public void onClickFileList(FileInfo which)
	{
		// A null pick leaves both the previous choice and the field text unchanged.
		if (which != null) {
			actv_filesel.setText(which.getFile().getPath());
			fileinfo = which;
		}
	}
}
