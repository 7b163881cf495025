/*
 * Array adapter for the dialog's list that shows each entry name and puts an icon on folder rows.
 * Each name is joined to the folder given at construction to check whether it is a directory.
 */
package sk.zenbeno.filepathdialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.io.File;

public class PathDialogCustArrayAdapter extends ArrayAdapter<Object> {

	int green1 = Color.argb(150, 102, 204, 51);
	int rowcolor = Color.BLACK;
	/**
	 * Folder the listed names belong to; it has to be the folder whose list() produced the array.
	 */
	File CDir;

	public PathDialogCustArrayAdapter(Context context, int resource,
			int textViewResourceId, Object[] strArr, File Dir) {
		super(context, resource, textViewResourceId, strArr);
		CDir = Dir;
	}

	public PathDialogCustArrayAdapter(Context context,
			int textViewResourceId, Object[] strArr, File Dir) {
		super(context, textViewResourceId, strArr);
		CDir = Dir;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		ImageView foldericon;
		String selstr;
		foldericon = (ImageView) v.findViewById(R.id.rowicon);
		selstr = getItem(position).toString();
		File sf = new File(CDir.toString() + File.separatorChar + selstr);
		if (sf.isDirectory()) {
			v.setBackgroundColor(rowcolor);
			foldericon.setVisibility(View.VISIBLE);
		} else {
			v.setBackgroundColor(rowcolor);
			foldericon.setVisibility(View.INVISIBLE);
		}

		return v;
	}

}
