/*
 * Shows a full-screen dialog for browsing external storage and picking a file name, then hands the
 * chosen File to a registered listener. getPath first records the storage state through
 * CheckExtStorage and shows a toast instead of the dialog when the media cannot serve the request.
 * Otherwise it builds the dialog and its click handlers. The handlers share the CurDir field and
 * the cAA adapter: moving down or up replaces both together and refreshes the list and folder
 * label, while the save button resolves the typed name against CurDir. A listener should be set
 * before the user confirms a name, since the save handler invokes it directly.
 */
package sk.zenbeno.filepathdialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/* Use this class to get a path to a file by specifying a folder. The user can select any file under the folder.
 * Specify an object that uses the OnFileNameSelectedListener interface to obtain a callback for file selection.*/

public class ChoosePath {

	/**
	 * Folder whose entries are listed; every handler builds child paths from it, so it has to
	 * match the directory of the current adapter.
	 */
	File CurDir;
	Context appCtxt;
	String path;
	static final int MEDIA_RW=1;
	static final int MEDIA_RO=2;
	static final int MEDIA_ER=3;
	/**
	 * Starts as the error state and is overwritten by CheckExtStorage on each getPath call.
	 */
	int mediaok=MEDIA_ER;
	final String ReservedChars = "|\\?*<\":>+[]/'";
	OnFileNameSelectedListener onFileNameSelectedListener= null;
	PathDialogCustArrayAdapter cAA;
	
	public ChoosePath(Context c)
	{
		appCtxt = c;
	}
	
	/**
	 * Receives the chosen file; newFile is true when the dialog was opened for saving and false
	 * when it was opened to pick an existing file.
	 */
	public interface OnFileNameSelectedListener
	{
		public void onFileName (File selectedFile, boolean newFile);
	}
	
	public void setOnFileNameSelectedListener (OnFileNameSelectedListener listener)
	{
		this.onFileNameSelectedListener = listener;
	}
	
	/**
	 * With newfile true the media must be writable and the name must not exist yet; with newfile
	 * false the media may be read-only and the name must be an existing regular file.
	 */
	public void getPath(final boolean newfile)
	{

		CheckExtStorage();
		// Example: read-only media with newfile true gives MEDIA_RO, so only the saving toast
		// appears; the same media with newfile false goes on to the dialog.
		if (newfile && mediaok!=MEDIA_RW)
		{
			Toast.makeText(appCtxt, "Media not available for saving file", Toast.LENGTH_LONG).show();
		}
		else
		{
			if (mediaok==MEDIA_ER)
			{
				Toast.makeText(appCtxt, "Media not accessible", Toast.LENGTH_LONG).show();
			}
			else
			{
				final Dialog dialog = new Dialog(appCtxt);
				dialog.setContentView(sk.zenbeno.filepathdialog.R.layout.pathdialog);
				final Button btnuplevel;
				btnuplevel= (Button) dialog.findViewById(R.id.Btn_UpLevel);
				btnuplevel.setVisibility(View.VISIBLE);
				btnuplevel.setHeight(1);
				btnuplevel.setText("Up one Level");
				Button btncancel=(Button) dialog.findViewById(R.id.Btn_Cancel);
				btncancel.setText("Cancel");
				final EditText etfilename= (EditText) dialog.findViewById(R.id.Etx_filename);
				Button btnsave=(Button) dialog.findViewById(R.id.Btn_save);
				final TextView tViewPF=(TextView) dialog.findViewById(R.id.parentfolder);
	
				if (newfile)
				{
					btnsave.setText("Save");
					dialog.setTitle("Create file");			
				}
				else
				{
					btnsave.setText("Import");
					dialog.setTitle("Select file");	
				}
				
				// Any reserved character in an inserted chunk drops the whole chunk, because
				// returning "" replaces it with nothing and returning null keeps it as typed;
				// pasting a/b inserts nothing.
				etfilename.setFilters(new InputFilter[] { 
					    new InputFilter() {
					        @Override
					        public CharSequence filter(CharSequence source, int start, int end,Spanned dest, int dstart, int dend) {
					            for (int i = start; i < end; i++) {
					                if (ReservedChars.indexOf(source.charAt(i)) >= 0) {
					                    return "";
					                }
					            }
					            return null;
					        }
					    }
					});
	   
					final ListView lv = (ListView) dialog.findViewById(android.R.id.list);
					// Browsing always starts at the external storage root, whatever folder an
					// earlier call ended in.
					CurDir= Environment.getExternalStorageDirectory();
					cAA = new PathDialogCustArrayAdapter(
									appCtxt,
									R.layout.pathdialogrow,
									R.id.text1,
									CurDir.list(),CurDir);

					lv.setAdapter(cAA);
		
					tViewPF.setText(CurDir.getPath());
					btnuplevel.setVisibility(View.VISIBLE);
		
					btnuplevel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Cuts off the last separator and what follows it, so
							// /storage/emulated/0 becomes /storage/emulated; a top-level folder
							// such as /sdcard leaves an empty string, which is replaced by the
							// root, where the button is then disabled.
							if (!(CurDir.getPath().equals("/"))) {

								CurDir = new File(
										CurDir.toString()
												.substring(
														0,
														CurDir.toString()
																.lastIndexOf(
																		File.separatorChar)));
								if (CurDir.toString().equals("")) {
									CurDir = new File("/");
								}
								cAA = new PathDialogCustArrayAdapter(
												appCtxt,
												R.layout.pathdialogrow,
												R.id.text1,
												CurDir.list(),CurDir);

								lv.setAdapter(cAA);
								tViewPF.setText(CurDir.getPath());
								if (CurDir.getPath().equals("/")) {
									btnuplevel.setEnabled(false);
								}
							}
						}
					});
		
					btnsave.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							String newname = etfilename.getText().toString();
							if (newname.equals("")) {
								Toast.makeText(appCtxt, "Enter a file name",
										Toast.LENGTH_LONG).show();
							} else {
								File nf = new File(CurDir.toString() + File.separatorChar + newname);
								if (newfile) {
									// Any existing entry with this name, file or folder, blocks
									// creating a new file.
									if (nf.exists()) {
										Toast.makeText(
												appCtxt,
												"A file with this name exists. Choose a different name.",
												Toast.LENGTH_LONG).show();
									} 
									else {
										onFileNameSelectedListener.onFileName(nf,true);
										dialog.cancel();
									}
								} 
								else {
									// isFile is false for folders and missing paths, so only
									// existing regular files are passed on.
									if (nf.isFile()) {
										onFileNameSelectedListener.onFileName(nf,false);
										dialog.cancel();
									}
									else
									{
										Toast.makeText(appCtxt, "Not a valid file.", Toast.LENGTH_LONG).show();
									}
								}
		
							}
		
						}
					});
		
					btncancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dialog.cancel();
						}
					});
		
					lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
							// List items are bare names from File.list(), so the full path is
							// rebuilt from CurDir.
							String selstr = parent.getItemAtPosition(position).toString();
							File fv = new File(CurDir.toString()
									+ File.separatorChar + selstr);

							if (!fv.canRead()) {
								Toast.makeText(appCtxt, "Permission denied.",
										Toast.LENGTH_LONG).show();
							} else {
								// Tapping a file only copies its name into the input; the save
								// button still has to confirm it.
								if (fv.isFile()) {
									etfilename.setText(fv.getName());
								}
								if (fv.isDirectory()) {
									// Empty folders are not entered, so tapping never leads to an
									// empty list.
									if (fv.list().length < 1) {
										Toast.makeText(appCtxt,
												"Empty directory.",
												Toast.LENGTH_LONG).show();
									} else {
										// The adapter for fv is built before CurDir switches to
										// fv, so both refer to the same folder once the list is
										// refreshed.
										cAA = new PathDialogCustArrayAdapter(
														appCtxt,
														R.layout.pathdialogrow,
														R.id.text1,
														fv.list(),fv);
										CurDir = fv;
										lv.setAdapter(cAA);
										tViewPF.setText(CurDir.getPath());
										// Moving down always leaves the root, so going up is
										// possible again.
										btnuplevel.setEnabled(true);
									}
								}
							}

						}

					});
					// Copies the current window attributes so that only width and height change,
					// and applies them after show to make the dialog fill the screen.
					WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
					lp.copyFrom(dialog.getWindow().getAttributes());
					lp.width = WindowManager.LayoutParams.MATCH_PARENT;
					lp.height = WindowManager.LayoutParams.MATCH_PARENT;
					dialog.show();
					dialog.getWindow().setAttributes(lp);
			}

		}
		
	}


	/**
	 * Any storage state other than mounted or mounted read-only counts as an error.
	 */
	private void CheckExtStorage() {
		String state = Environment.getExternalStorageState();
    	if (Environment.MEDIA_MOUNTED.equals(state)) {
    		mediaok=MEDIA_RW;
    	} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
    		mediaok=MEDIA_RO;
    	} else {
    		mediaok=MEDIA_ER;
    	}
    }

}
