/*
 * Keeps two static caches in step with the database: mTagArray, which holds the tag labels, and
 * tagMap, which holds each tagged row's labels. Every change opens its own DataBaseSBE, writes,
 * closes it and then calls changed(). changed() reloads the labels, and the row map as well only
 * while showTags is on. The dialogs write as soon as an item is tapped. tagsToString and
 * stringToTags turn the whole set into one line per tag and back, for export and import.
 */
package sk.melnodor.eng;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tag lists. Each tag is a table named by its label that holds sbe rowids in abs_seq, and is
 * registered in TagRegister. The dialogs use the activity as cancel listener and end in cancel(),
 * so the activity redraws the chapter with the new labels.
 */
public class Tags {

	/** The labels of all tags. */
	public static ArrayList<String> mTagArray = new ArrayList<String>();
	public static boolean showTags = true;
	/** sbe rowid to the labels shown in that row's tagview. */
	public static Map<Long, String> tagMap = new HashMap<Long, String>();

	private final Context mCtxt;

	public Tags(Context ctxt) {
		mCtxt = ctxt;
		// Building a Tags also reloads mTagArray, so a new instance always starts from the current
		// labels.
		load(ctxt, false);
	}

	public static void initTagMap(Context ctxt) {
		load(ctxt, true);
	}

	// Rereads the labels and, with withMap, the labels of each row.
	private static void load(Context ctxt, boolean withMap) {
		DataBaseSBE db = new DataBaseSBE(ctxt);
		db.open(ctxt);
		ArrayList<String> tags = new ArrayList<String>();
		db.fetchAllTags(tags);
		if (withMap) {
			Map<Long, String> map = new HashMap<Long, String>();
			for (String tag : tags) {
				Cursor c = db.fetchRowsFromTagTable(tag);
				while (c.moveToNext()) {
					// A row in several tags gets their labels joined in tag order; a row in tag a
					// and then tag b shows "a, b".
					String labels = map.get(c.getLong(0));
					map.put(c.getLong(0), labels == null ? tag : labels + ", " + tag);
				}
				c.close();
			}
			// The map is built on the side and assigned in one step, so tagMap is replaced rather
			// than filled in place.
			tagMap = map;
		}
		db.close();
		mTagArray = tags;
	}

	private void changed() {
		load(mCtxt, showTags);
	}

	public List<String> getTags() {
		return mTagArray;
	}

	// Makes the tag unless it exists. False when the label can't name a new table.
	private boolean makeTag(DataBaseSBE db, String label) {
		// An existing label counts as made, so adding to a tag and creating it go through the same
		// path.
		if (mTagArray.contains(label))
			return true;
		// A label that SQL can't take as a table name makes createTable throw, and the tag is then
		// not registered.
		try {
			db.createTable(label, DataBaseSBE.TAGTABLE_COL);
		} catch (SQLException e) {
			return false;
		}
		db.registerTag(label);
		return true;
	}

	private void addRows(String label, long rowId, boolean all, Cursor cur) {
		DataBaseSBE db = new DataBaseSBE(mCtxt);
		db.open(mCtxt);
		if (!makeTag(db, label)) {
			Toast.makeText(mCtxt, "\"" + label + "\" can't be used as a tag name.",
					Toast.LENGTH_LONG).show();
		} else if (all) {
			// With all, the rows are taken from cur's _id column, starting from its first row
			// whatever its current position.
			int colIndex = cur.getColumnIndex("_id");
			if (cur.moveToFirst()) {
				do {
					db.addRowToTagTable(label, cur.getLong(colIndex));
				} while (cur.moveToNext());
			}
		} else {
			db.addRowToTagTable(label, rowId);
		}
		db.close();
		changed();
	}

	private AlertDialog.Builder builder(Activity act, String title) {
		// The cast requires act to implement DialogInterface.OnCancelListener; otherwise it throws
		// ClassCastException.
		return new AlertDialog.Builder(act).setTitle(title)
				.setOnCancelListener((DialogInterface.OnCancelListener) act);
	}

	/** Asks a label, makes that tag and adds the row, or with all every row of cur. */
	public void createNewTag(Activity act, final long rowId, final boolean all, final Cursor cur) {
		final EditText et = new EditText(act);
		builder(act, "New tag").setView(et)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String label = et.getText().toString().trim();
						// A blank label adds nothing, but the dialog is still cancelled so the
						// activity redraws.
						if (label.length() > 0)
							addRows(label, rowId, all, cur);
						dialog.cancel();
					}
				}).setNegativeButton("Cancel", null).show();
	}

	/** The tags with a check on those that hold the row. A check adds, an uncheck removes. */
	public void editTagList(final long rowId, Activity act) {
		final String[] tags = tags();
		// A tag is checked when any of its rows equals rowId. Every tag table is scanned once
		// before the dialog opens.
		boolean[] checked = new boolean[tags.length];
		DataBaseSBE db = new DataBaseSBE(mCtxt);
		db.open(mCtxt);
		for (int i = 0; i < tags.length; i++) {
			Cursor c = db.fetchRowsFromTagTable(tags[i]);
			while (c.moveToNext())
				checked[i] |= c.getLong(0) == rowId;
			c.close();
		}
		db.close();
		builder(act, "Tags").setMultiChoiceItems(tags, checked,
				new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						DataBaseSBE db = new DataBaseSBE(mCtxt);
						db.open(mCtxt);
						if (isChecked)
							db.addRowToTagTable(tags[which], rowId);
						else
							db.delRowFromTagTable(tags[which], rowId);
						db.close();
						// Each tap writes at once, so Done only closes the dialog.
						changed();
					}
				}).setPositiveButton("Done", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}

	/** Puts every row of cur into a chosen tag, or into a new one. */
	public void addall(final Activity act, final Cursor cur) {
		// copyOf adds one slot for the "New tag..." entry, so the last index means create. With
		// two tags, which == 2 opens createNewTag.
		final String[] tags = Arrays.copyOf(tags(), mTagArray.size() + 1);
		tags[tags.length - 1] = "New tag...";
		builder(act, "Add all to").setItems(tags, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == tags.length - 1)
					createNewTag(act, -1, true, cur);
				else
					addRows(tags[which], -1, true, cur);
				dialog.cancel();
			}
		}).show();
	}

	private static String[] tags() {
		return mTagArray.toArray(new String[0]);
	}

	/** Picks a tag and drops it. */
	public void deleteTag() {
		final String[] tags = tags();
		// The cast requires this Tags to have been built with an Activity.
		builder((Activity) mCtxt, "Delete a tag").setItems(tags,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						DataBaseSBE db = new DataBaseSBE(mCtxt);
						db.open(mCtxt);
						db.dropTagTable(tags[which]);
						db.close();
						changed();
						dialog.cancel();
					}
				}).show();
	}

	/**
	 * All tags as text, a line each: the label, then after its last ':' the rowids separated by
	 * ','. Null when there are no tags.
	 */
	public String tagsToString() {
		DataBaseSBE db = new DataBaseSBE(mCtxt);
		db.open(mCtxt);
		ArrayList<String> tags = new ArrayList<String>();
		db.fetchAllTags(tags);
		StringBuilder sb = new StringBuilder();
		for (String tag : tags) {
			// A newline goes only between tags, so there is none at the end. A tag with no rows
			// gives "label:".
			if (sb.length() > 0)
				sb.append('\n');
			sb.append(tag).append(':');
			Cursor c = db.fetchRowsFromTagTable(tag);
			while (c.moveToNext())
				sb.append(c.getLong(0)).append(c.isLast() ? "" : ",");
			c.close();
		}
		db.close();
		return tags.isEmpty() ? null : sb.toString();
	}

	/** Makes, or adds to, the tag of one line of tagsToString. Returns the tags it took, 0 or 1. */
	public int stringToTags(String line) {
		// The split is at the last ':', so a label may itself hold colons. sep < 1 rejects a line
		// with no ':' or an empty label, and the rest must be only digits and commas.
		int sep = line.lastIndexOf(':');
		if (sep < 1 || !line.substring(sep + 1).matches("[0-9,]*"))
			return 0;
		String label = line.substring(0, sep);
		DataBaseSBE db = new DataBaseSBE(mCtxt);
		db.open(mCtxt);
		boolean made = makeTag(db, label);
		if (made) {
			// Empty pieces, from ",," or a bare "label:", are skipped, so a tag with no rows is
			// still made.
			for (String id : line.substring(sep + 1).split(",")) {
				if (id.length() > 0)
					db.addRowToTagTable(label, Long.parseLong(id));
			}
		}
		db.close();
		changed();
		return made ? 1 : 0;
	}
}
