/*
 * Base activity for the reader screens, giving them a shared options menu, dialogs, tag import and
 * export, and chapter navigation. initBeforeContentView reads the theme, dual-pane and font-button
 * preferences, applies the theme and requests the progress window feature, so it has to run before
 * any content view is set. Navigation goes through showChapterFragment: with mDualPane set it
 * swaps a BukhariEnglish fragment into the chapter pane, and otherwise it starts
 * BukhariEnglishActivity. cur_view and cur_index record what is shown, so jump and bookmark can
 * reposition a fragment that is already visible. When the preferences screen returns,
 * onActivityResult applies the changed values and redraws the list through refreshChapterView.
 */
package sk.melnodor.eng;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.FragmentTransaction;
import android.text.ClipboardManager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import sk.zenbeno.filepathdialog.ChoosePath;

/**
 * Implements OnCancelListener so that any dialog given this activity as its cancel listener
 * redraws the chapter list when it is cancelled.
 */
public class HadithReaderMenu extends SherlockFragmentActivity implements
		DialogInterface.OnCancelListener {

	public static final String LOG_TAG = "SahihBukhari";
	public static final String TITLELEFT = "Sahih Al-Bukhari - English Translation";

	static final int DIALOG_ABOUT_ID = 0;
	/**
	 * View-type codes kept in cur_view, passed as the "view" extra and saved with a bookmark;
	 * TAG_VIEW bookmarks are matched by row id rather than by list position.
	 */
	static final int BOOKLIST_VIEW = 1;
	static final int HADITH_VIEW = 2;
	static final int SEARCH_VIEW = 3;
	static final int TAG_VIEW = 4;

	public String linkPrefix = "http://play.google.com/store/apps/details?id=";
	/**
	 * Static, so every instance reads the same flag; when true, chapters go into the R.id.chapter
	 * pane, otherwise into a separate activity.
	 */
	public static boolean mDualPane;
	/**
	 * Filled in by initBeforeContentView; if the package lookup fails, these keep whatever values
	 * they held before.
	 */
	public static String VERSIONNAME;
	public static int VERSIONCODE;
	/**
	 * Kind of list and its index currently shown; jumpTo and goToBookamrk compare against these to
	 * decide whether to move the selection in place or open a new view.
	 */
	int cur_view;
	String cur_index;

	protected int cur_chapter_row = 0, cur_chapter_row_offset = 0;
	
	/**
	 * While true, onOptionsItemSelected ignores every menu item and only shows a wait message.
	 */
	protected boolean copyingDatabase = false;
	
	protected String saveInstance_index;
	protected int saveInstance_row, saveInstance_row_offset, saveInstance_view;
	protected boolean saveInstance_dualPane;

	/**
	 * Set once onActivityResult has applied a successful return from the preferences screen;
	 * nothing in this class clears it.
	 */
	protected boolean Pref_Activity_Returned;

	public boolean pref_fontsizebtn;
	public String pref_theme;
	public boolean pref_dualPane;

	/**
	 * Set only when, in landscape, the current pane mode differs from the saved dual-pane
	 * preference after returning from settings.
	 */
	protected boolean needsChangeinDualPane;


	/**
	 * Must be called before the content view is set: setTheme and requestWindowFeature only take
	 * effect on a window that has no content yet.
	 */
	protected void initBeforeContentView() {

		// The package info is looked up twice. A NameNotFoundException only prints a stack trace,
		// and both version fields then keep their earlier values.
		try {
			VERSIONCODE = getPackageManager().getPackageInfo(getPackageName(),
					0).versionCode;
			VERSIONNAME = getPackageManager().getPackageInfo(getPackageName(),
					0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		SharedPreferences spref = PreferenceManager
				.getDefaultSharedPreferences(this);

		// The stored key means "disable", so it is negated; the default of false leaves dual pane
		// enabled.
		pref_dualPane = !spref.getBoolean("disable_dualpane", false);
		pref_fontsizebtn = spref.getBoolean("hide_fontsizebtn", false);
		pref_theme = spref.getString("pref_theme", "Dark");

		// Any stored theme other than exactly "Dark" selects the light theme.
		if (pref_theme.equals("Dark"))
			setTheme(R.style.Theme_MySherlockThemeDark);
		else
			setTheme(R.style.Theme_MySherlockThemeLight);

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

	}

	/**
	 * Shows the indeterminate spinner in the action bar; this relies on the window feature
	 * requested in initBeforeContentView.
	 */
	public void setTitleProgressBar(boolean state) {
		setSupportProgressBarIndeterminateVisibility(state);
	}

	public void setSubTitleText(String subtitle) {
		getSupportActionBar().setSubtitle(subtitle);
	}

	public void setTitleCount(int count) {

	}

	public void setCur_View(int view_type) {
		cur_view = view_type;
	}

	public void setCur_Index(String view_index) {
		cur_index = view_index;
	}

	public void setCur_Row(int row) {
		cur_chapter_row = row;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void showChapterFragment(String index, int view_type, int row,
			int row_offset) {
		// The new view and index are recorded before navigating so later jump and bookmark checks
		// see them; cur_chapter_row is reset to 0, not to the requested row.
		cur_view = view_type;
		cur_index = index;
		cur_chapter_row = 0;

		if (mDualPane) {
			BukhariEnglish be = (BukhariEnglish) getSupportFragmentManager()
					.findFragmentById(R.id.chapter);

			// An existing fragment is reused only if it is present, not being removed, its view
			// container exists, and it shows the same index; the check compares the index alone.
			// In every other case a new fragment replaces it.
			if (be != null && !be.isRemoving() && !be.viewContainerIsNull
					&& be.getShownIndex().equals(index)) {
				if (be != null && be.getShownIndex().equals(index))
					be.resetSelection(row, row_offset);
			} else {
				be = BukhariEnglish.newInstance(index, view_type, row,
						row_offset);
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				ft.replace(R.id.chapter, be);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

				// Putting the replacement on the back stack lets Back return to the previously
				// shown chapter fragment.
				ft.addToBackStack(null);
				ft.commit();
			}
		} else {
			// In single-pane mode the same four values travel as extras under the keys "index",
			// "view", "row" and "offset".
			Intent intent = new Intent();
			intent.setClass(this, BukhariEnglishActivity.class);
			intent.putExtra("index", index);
			intent.putExtra("view", view_type);
			intent.putExtra("row", row);
			intent.putExtra("offset", row_offset);
			startActivity(intent);
		}

	}

	/**
	 * Looks up the fragment in whichever container getChapterFragmentId names, tells its adapter
	 * to reread the text size, then invalidates the list so visible rows redraw. With no fragment
	 * present it does nothing.
	 */
	public void refreshChapterView() {
		BukhariEnglish be = (BukhariEnglish) getSupportFragmentManager()
				.findFragmentById(getChapterFragmentId());

		if (be != null) {
			CustCursorAdapter ca = (CustCursorAdapter) be.getListView()
					.getAdapter();
			ca.changetextsize();
			be.getListView().invalidateViews();
		}

	}

	/**
	 * In single-pane mode the chapter fragment sits in the activity's root content view.
	 */
	public int getChapterFragmentId() {

		return mDualPane ? R.id.chapter : android.R.id.content;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// In single-pane mode "add all" is hidden, and tag export and delete are enabled only
		// while at least one tag exists; in dual-pane mode these items are left as inflated.
		if (!mDualPane) {
			menu.findItem(R.id.addall).setVisible(false);
			if (Tags.mTagArray.size() == 0) {
				menu.findItem(R.id.expotags).setEnabled(false);
				menu.findItem(R.id.deltag).setEnabled(false);
			} else {
				menu.findItem(R.id.expotags).setEnabled(true);
				menu.findItem(R.id.deltag).setEnabled(true);
			}

		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		
		// Blocks every menu action until the database copy has finished.
		if( copyingDatabase ) {
			
			Toast.makeText(this, "Please wait. Database not ready yet.", Toast.LENGTH_LONG).show();
			
		} else {
			
			switch (item.getItemId()) {
			case R.id.about:
				showAbout();
				break;
			case R.id.settings:
				Intent prefIntent = new Intent(HadithReaderMenu.this,
						PreferencesAct.class);

				// The result comes back in onActivityResult, matched by CODE_PREF_ACT.
				startActivityForResult(prefIntent, CODE_PREF_ACT);
				break;
			case R.id.jumpto:
				jumpTo();
				break;
			case R.id.bookmark:
				goToBookamrk();
				break;
			case R.id.search:
				onSearchRequested();
				break;
			case R.id.alltags:
				if (Tags.mTagArray.size() == 0)
					Toast.makeText(HadithReaderMenu.this, "No Tags found.",
							Toast.LENGTH_LONG).show();
				else {
					Tags tagObj = new Tags(HadithReaderMenu.this);

					// Tag names are copied into a final array so the click listener can map the
					// chosen position back to a name, which then opens as a TAG_VIEW list at row
					// 0.
					final String[] tags = tagObj.getTags().toArray(new String[0]);
					new AlertDialog.Builder(HadithReaderMenu.this)
							.setTitle("Pick a List")
							.setItems(tags,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int item) {

											showChapterFragment(tags[item], TAG_VIEW, 0, 0);
										}
									}).show();
				}

				break;
			case R.id.deltag:
				// After the tag is deleted, the chapter list is redrawn so its tag markers match.
				Tags tagObj = new Tags(HadithReaderMenu.this);
				tagObj.deleteTag();

				refreshChapterView();
				break;
			case R.id.expotags:

				exportTags();

				break;
			case R.id.impotags:

				getImportFile();
				break;
			case R.id.feedback:
				sendFeedback();
				break;

			case R.id.shareapp:
				shareAppLink();
				break;
			case R.id.clearsearchhistory:
				ClearSearchHistory();
				break;
			default:
				return super.onOptionsItemSelected(item);
			}

		}
		return true;
	}

	/**
	 * Shows a dialog for volume, book and hadith number, resolves them to a book index and row
	 * position, and either moves the selection in the current view or opens that book.
	 */
	private void jumpTo() {

		final Dialog dlg = new Dialog(this);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dlg.setContentView(R.layout.jumpto_dialog);
		final EditText et_vol = (EditText) dlg.findViewById(R.id.et_jVolume);
		final EditText et_book = (EditText) dlg.findViewById(R.id.et_jBook);
		final EditText et_num = (EditText) dlg.findViewById(R.id.et_jNumber);
		final Button jGoto = (Button) dlg.findViewById(R.id.jdlg_ok);
		Button jCancel = (Button) dlg.findViewById(R.id.jdlg_cancel);

		jCancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				dlg.cancel();
			}
		});

		OnClickListener listener = new OnClickListener() {

			public void onClick(View v) {

				String vol = et_vol.getText().toString();
				String book = et_book.getText().toString();
				String num = et_num.getText().toString();

				// A volume or a book is required; an empty hadith number defaults to "1".
				if (vol.length() == 0 && book.length() == 0) {

					Toast.makeText(HadithReaderMenu.this,
							"Enter either a volume number or a book number",
							Toast.LENGTH_LONG).show();
				} else {

					if (num.length() == 0)
						num = "1";

					DataBaseSBE db = new DataBaseSBE(HadithReaderMenu.this);
					db.open(HadithReaderMenu.this);

					// With only a volume given, the book is looked up from the volume and number;
					// null means no match, and the database and dialog are closed before
					// returning.
					if (book.length() == 0) {
						book = db.findBookNumber(vol, num);
						if (book == null) {
							Toast.makeText(HadithReaderMenu.this,
									"No hadith found.", Toast.LENGTH_LONG)
									.show();
							db.close();
							dlg.cancel();

							return;

						}

					}

					// A null or empty cursor of hadith numbers means the book has no rows; every
					// open resource is closed before returning.
					Cursor c = db.fetchHadithNumbersByBookNumber(book);

					if (c == null || c.getCount() < 1) {

						Toast.makeText(HadithReaderMenu.this,
								"No hadith found.", Toast.LENGTH_LONG).show();
						db.close();
						dlg.cancel();
						if (c != null)
							c.close();
						return;
					}

					// Linear scan comparing the "num" text of each row with the typed number. It
					// does not stop at a match, so the last matching position wins. Example:
					// numbers "1", "2", "3" and input "2" give pos 1.
					int colIndex = c.getColumnIndex("num");
					int pos = -1;
					if (c.moveToFirst()) {
						do {

							if (c.getString(colIndex).equals(num))
								pos = c.getPosition();

						} while (c.moveToNext());
					}

					c.close();
					db.close();
					dlg.cancel();
					// With no exact match the book still opens, at row 0.
					if (pos < 0) {

						Toast.makeText(HadithReaderMenu.this,
								"Exact match not found.", Toast.LENGTH_LONG)
								.show();
						pos = 0;

					}

					// If this book is already shown in hadith view, the existing fragment's
					// selection is moved instead of opening a new one.
					if (cur_view == HADITH_VIEW
							&& cur_index.equals(book)) {

						BukhariEnglish be;
						if (mDualPane)
							be = (BukhariEnglish) getSupportFragmentManager()
									.findFragmentById(R.id.chapter);
						else
							be = (BukhariEnglish) getSupportFragmentManager()
									.findFragmentById(android.R.id.content);

						be.resetSelection(pos, 0);

					} else {
						showChapterFragment(book, HADITH_VIEW, pos, 0);
					}

				}
			}
		};

		jGoto.setOnClickListener(listener);
		dlg.show();

	}

	/**
	 * The bookmark is kept in four preference keys; a negative row id (default -1) means no
	 * bookmark has been set.
	 */
	private void goToBookamrk() {

		SharedPreferences spref = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		int view = spref.getInt("pref_bookmark_view", -1);
		String index = spref.getString("pref_bookmark_index", "-1");

		Long rowId = spref.getLong("pref_bookmark_rowId", -1L);
		int rowPos = spref.getInt("pref_bookmark_rowPosition", -1);

		if (rowId < 0) {
			Toast.makeText(HadithReaderMenu.this, "Bookmark not set",
					Toast.LENGTH_LONG).show();
		} else {

			// In a tag list, the stored position can go stale when tags change. The tag must still
			// exist, and the row's position is found again by scanning abs_seq for the saved row
			// id. Example: saved position 3, and an earlier tagged row was removed, so the scan
			// finds 2.
			if (view == TAG_VIEW) {
				if ( !Tags.mTagArray.contains(index)) {
					Toast.makeText(HadithReaderMenu.this,
							"Bookmarked hadith in the Tag list was not found. ",
							Toast.LENGTH_LONG).show();
					return;
				}

				DataBaseSBE db = new DataBaseSBE(HadithReaderMenu.this);
				db.open(HadithReaderMenu.this);
				Cursor c = db.fetchRowsFromTagTable(index);

				int colIndex = c
						.getColumnIndex("abs_seq");
				int rIdPos = -1;
				if (c.moveToFirst()) {
					do {
						if (c.getLong(colIndex) == rowId)
							rIdPos = c.getPosition();
					} while (c.moveToNext());
				}
				c.close();
				db.close();

				if (rIdPos < 0) {
					Toast.makeText(HadithReaderMenu.this,
							"Bookmarked hadith in the Tag list was not found. ",
							Toast.LENGTH_LONG).show();
					return;
				}

				// A moved position is written back so the next jump starts from the corrected
				// value.
				if (rIdPos != rowPos) {
					Editor editor = spref.edit();
					editor.putInt("pref_bookmark_rowPosition", rIdPos);
					// Commit the edits!
					editor.commit();
					rowPos = rIdPos;
				}
			}

			// When the same view and index are already showing, tag lists reselect by row id and
			// other lists by position; otherwise the bookmark opens through showChapterFragment.
			if (view == cur_view && cur_index.equals(index)) {
				BukhariEnglish be;
				if (mDualPane)
					be = (BukhariEnglish) getSupportFragmentManager()
							.findFragmentById(R.id.chapter);
				else
					be = (BukhariEnglish) getSupportFragmentManager()
							.findFragmentById(android.R.id.content);

				if (be != null) {
					if (cur_view == TAG_VIEW)
						be.resetSelectionToRowId(rowId);
					else
						be.resetSelection(rowPos, 0);
				}
			} else {
				showChapterFragment(index, view, rowPos, 0);
			}

		}

	}

	private void ClearSearchHistory() {

		// Asks for confirmation first; only "Yes" clears the history.
		new AlertDialog.Builder(HadithReaderMenu.this)
				.setMessage("Click on Yes to clear your saved search history...")
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								confirmClearSearchHistory();
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).show();

	}

	private void confirmClearSearchHistory() {

		// Clears the recent-query suggestions stored under the provider's authority and mode.
		SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
				SBESearchSuggestionsProvider.AUTHORITY,
				SBESearchSuggestionsProvider.MODE);
		suggestions.clearHistory();

	}

	private void shareAppLink() {

		// The link is the prefix with this package name appended, shared as plain text with the
		// app name as subject.
		String link = linkPrefix + getPackageName();
		Intent mailIntent = new Intent(Intent.ACTION_SEND);
		mailIntent.putExtra(android.content.Intent.EXTRA_TEXT, link);
		mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources()
				.getString(R.string.app_name));
		mailIntent.setType("text/plain");
		startActivity(Intent.createChooser(mailIntent,
				"Share a link to this app with..."));

	}

	private void showAbout() {

		// Reuses the cust_dialog layout, hiding the Arabic title and the size buttons that
		// showArabicDlg uses.
		final Dialog dlg = new Dialog(this);
		dlg.setTitle("Sahih Al-Bukhari");
		dlg.setContentView(R.layout.cust_dialog);
		dlg.findViewById(R.id.arabic_title).setVisibility(View.GONE);
		
		dlg.findViewById(R.id.dlg_minus).setVisibility(View.GONE);
		dlg.findViewById(R.id.dlg_plus).setVisibility(View.GONE);

		TextView hh = (TextView) dlg.findViewById(R.id.dlg_header);
		hh.setPadding(6, 2, 2, 2);
		hh.setText("Translator: M. Muhsin Khan" + "\nVersion: "
				+ HadithReader.VERSIONNAME);

		Button hdis = (Button) dlg.findViewById(R.id.dlg_dismiss);
		hdis.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				dlg.cancel();

			}
		});
		dlg.show();

	}

	private void sendFeedback() {

		// The leading blank lines leave room for the user's message above the version and device
		// details.
		String str = "\n\n\n\n\n\n" + TITLELEFT + " Version: "
				+ HadithReader.VERSIONNAME + "\nDevice information:" + "\nModel: "
				+ Build.MODEL + "\nManufacturer: " + Build.MANUFACTURER
				+ "\nProduct: " + Build.PRODUCT + "\nBuild.Version:"
				+ "\nCodename: " + Build.VERSION.CODENAME + "\nINCREMENTAL: "
				+ Build.VERSION.INCREMENTAL + "\nRELEASE: "
				+ Build.VERSION.RELEASE + "\nSDK_INT: " + Build.VERSION.SDK_INT
				+ "\n";

		shareEmail(str, "Sahih Al-Bukhari:Feedback",
				HadithReaderApplication.FEEDBACK_EMAIL);

	}

	/**
	 * Opens the path chooser; the selected File is passed to importTags through the listener.
	 */
	private void getImportFile() {

		ChoosePath cp = new ChoosePath(this);
		cp.getPath(false);

		cp.setOnFileNameSelectedListener(new ChoosePath.OnFileNameSelectedListener() {

			public void onFileName(File f, boolean newf) {

				importTags(f);

			}
		});

	}

	/**
	 * Reads a tag file in two phases. First it skips lines until one whose first space-separated
	 * word equals TAGEXPORT_VER_INIT, whose second word must equal TAGEXPORT_VER. Then it passes
	 * each following line to stringToTags and sums the returned counts until "[end]" or end of
	 * file.
	 */
	public void importTags(File importfile) {

		BufferedReader buf = null;
		try {
			buf = new BufferedReader(new FileReader(importfile));
			String s;
			boolean versionFound = false, tagEnd = false;
			int c = 0;
			try {

				// A version mismatch returns at once; the finally block still closes the reader.
				while (!versionFound && (s = buf.readLine()) != null) {
					String[] sa = s.split(" ");
					if (sa[0].equals(HadithReaderApplication.TAGEXPORT_VER_INIT)) {
						if ( !sa[1].equals(HadithReaderApplication.TAGEXPORT_VER)) {
							Toast.makeText(HadithReaderMenu.this,
									"File version mismatch", Toast.LENGTH_LONG)
									.show();
							return;
						}

						versionFound = true;
					}
				}

				if (versionFound) {
					Tags tagObj = new Tags(HadithReaderMenu.this);
					// The loop reads the next line before testing tagEnd, so one line after
					// "[end]" is read but never parsed. Example: two tag lines returning 3 and 2
					// report "5 Tags imported".
					while ((s = buf.readLine()) != null && !tagEnd) {

						if (s.startsWith("[end]")) {
							tagEnd = true;
						} else {
							c += tagObj.stringToTags(s);
						}

					}

					Toast.makeText(HadithReaderMenu.this,
							c + " Tags imported", Toast.LENGTH_LONG).show();

				} else {

					Toast.makeText(HadithReaderMenu.this,
							"This is not a tag file. No tags were imported.",
							Toast.LENGTH_LONG).show();

				}

			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (FileNotFoundException ex) {
			// A missing file only prints a stack trace; no message is shown to the user.
			ex.printStackTrace();
		} finally {

			if (buf != null) {
				try {
					buf.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}

	}

	/**
	 * Builds the export text as a version header line, the tag text and an end marker, which is
	 * the layout importTags reads back. It then offers email or a file. A null from tagsToString
	 * means there are no tags.
	 */
	private void exportTags() {

		Tags tagObj = new Tags(this);
		final String str = tagObj.tagsToString();
		if (str == null) {
			Toast.makeText(HadithReaderMenu.this, "No tags to export",
					Toast.LENGTH_LONG).show();
		} else {

			final String tagStr = HadithReaderApplication.TAGEXPORT_VER_STR
					+ "\n" + str + "\n"
					+ HadithReaderApplication.TAGEXPORT_SEC_END;
			TextView tv = new TextView(this);
			tv.setText("How do you want to export the tags");
			new AlertDialog.Builder(HadithReaderMenu.this)
					.setMessage("Alert")
					.setView(tv)
					.setPositiveButton("Email",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									// The empty address leaves the recipient for the user to fill
									// in the mail app.
									shareEmail(tagStr,
											"Sahih Al-Bukhari: Tags export", "");
								}
							})
					.setNeutralButton("File",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									getExportFile(tagStr);

								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							}).show();

		}
	}

	/**
	 * Opens the path chooser with true, where import passes false, and writes the export text to
	 * the selected file.
	 */
	private void getExportFile(final String tagStr) {

		ChoosePath cp = new ChoosePath(this);
		cp.getPath(true);

		cp.setOnFileNameSelectedListener(new ChoosePath.OnFileNameSelectedListener() {

			public void onFileName(File f, boolean newf) {

				exportTagsToFile(f, tagStr);

			}
		});

	}

	/**
	 * Overwrites the file with the export text. The inner finally closes the writer even if the
	 * write fails, and any IOException from opening, writing or closing shows the error message
	 * instead of the success path.
	 */
	public void exportTagsToFile(File fn, String tagStr) {
		FileWriter fw;
		try {

			fw = new FileWriter(fn);

			try {
				fw.write(tagStr);
			} finally {
				fw.close();
			}

			Toast.makeText(getApplicationContext(),
					"Tags saved to file: " + fn.getAbsolutePath(),
					Toast.LENGTH_LONG).show();

		} catch (IOException e) {
			e.printStackTrace();

			Toast.makeText(getApplicationContext(), "Error while saving file",
					Toast.LENGTH_LONG).show();

		}
	}

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.context_menu, menu);
	}

	/**
	 * Records the position and row id of the long-pressed list row, when the menu info is
	 * available, before handing the item to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// get the info about the item whose context menu was long pressed
		AdapterView.AdapterContextMenuInfo info = ((AdapterContextMenuInfo) item
				.getMenuInfo());
		if (info != null) {
			contextMenuSelectionPosition = info.position;
			contextMenuSelectionRowId = info.id;
		}
		switch (item.getItemId()) {

		}
		return super.onContextItemSelected(item);
	}

	private int contextMenuSelectionPosition;
	private long contextMenuSelectionRowId;

	/**
	 * Uses an "sms:" URI with no recipient and puts the text in the "sms_body" extra.
	 */
	void shareSMS(String string) {

		Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
		smsIntent.setData(Uri.parse("sms:"));
		smsIntent.putExtra("sms_body", string);
		startActivity(Intent.createChooser(smsIntent, "SMS with..."));

	}

	/**
	 * Builds a mailto URI by plain concatenation: only spaces in the body become %20, and the
	 * subject and address go in unchanged. Example: body "a b" gives "body=a%20b".
	 */
	void shareEmail(String body, String sub, String emailaddr) {

		Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
		String data = "mailto:" + emailaddr + "?subject=" + sub + "&body="
				+ body.replace(" ", "%20");
		mailIntent.setData(Uri.parse(data));

		startActivity(Intent.createChooser(mailIntent, "Email with..."));

	}

	/**
	 * Uses the older text-only android.text.ClipboardManager.
	 */
	void copyToClipboard(String string) {
		ClipboardManager clipMan = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		clipMan.setText(string);
		Toast.makeText(this, "Text copied to clipboard.", Toast.LENGTH_LONG)
				.show();

	}

	/**
	 * Generic plain-text share with a fixed subject, offered through a chooser.
	 */
	protected void shareOtherOptions(String string) {

		Intent mailIntent = new Intent(Intent.ACTION_SEND);
		mailIntent.putExtra(android.content.Intent.EXTRA_TEXT, string);
		mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				"Sahih Bukhari");
		mailIntent.setType("text/plain");
		startActivity(Intent.createChooser(mailIntent, "Share with..."));

	}

	/**
	 * Request code for the preferences screen, matched in onActivityResult.
	 */
	int CODE_PREF_ACT = 1;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a successful return from the preferences screen is applied; all other results are
		// ignored.
		if (requestCode == CODE_PREF_ACT && resultCode == RESULT_OK) {

			SharedPreferences spref = PreferenceManager
					.getDefaultSharedPreferences(this);

			boolean userTagPref = spref.getBoolean("show_tags", true);
			pref_dualPane = !spref.getBoolean("disable_dualpane", false);
			boolean userFontSizeBtn = spref
					.getBoolean("hide_fontsizebtn", false);
			String userThemePref = spref.getString("pref_theme", "Dark");

			// A dual-pane change is only flagged, and only in landscape; the layout is not
			// switched here.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (mDualPane != pref_dualPane) {

					needsChangeinDualPane = true;

				}

			}

			if (userFontSizeBtn != pref_fontsizebtn) {
				pref_fontsizebtn = userFontSizeBtn;
				// Without a chapter on screen there are no buttons: the next chapter view
				// applies pref_fontsizebtn when it is made.
				if (findViewById(R.id.button_plus) == null) {
				} else if (pref_fontsizebtn) {
					findViewById(R.id.button_plus).setVisibility(View.GONE);
					findViewById(R.id.button_minus).setVisibility(View.GONE);

				} else {
					findViewById(R.id.button_plus)
							.setVisibility(View.VISIBLE);
					findViewById(R.id.button_minus).setVisibility(View.VISIBLE);

				}
			}

			// The theme is applied in initBeforeContentView before content exists, so a change
			// needs the activity restarted.
			if (!userThemePref.equals(pref_theme)) {
				pref_theme = userThemePref;
				restartActivity();
			}

			// Tags.showTags is static. Turning it on rebuilds the tag map, and turning it off
			// empties it, so the list stops showing tags.
			if (userTagPref != Tags.showTags) {
				Tags.showTags = userTagPref;
				if (Tags.showTags)
					Tags.initTagMap(this);
				else 
					Tags.tagMap.clear();
			}

			// The list is redrawn on every successful return, so any text-size change shows at
			// once.
			refreshChapterView();
			Pref_Activity_Returned = true;
		}
	}

	/**
	 * recreate() only exists from Honeycomb on, so older releases finish and restart with the same
	 * intent.
	 */
	protected void restartActivity() {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			Intent intent = getIntent();
			finish();
			startActivity(intent);
		} else
			recreate();

	}

	public void arabicBtnListener(View v) {

		// The clicked view carries the hadith row id as its tag.
		Long rowid = (Long) v.getTag();
		showArabicDlg(rowid);
		return;

	}

	/**
	 * Fetches the Arabic text and header, then closes the database before building the dialog;
	 * null text ends with a message.
	 */
	public void showArabicDlg(Long rowId) {

		DataBaseSBE dbsbe = new DataBaseSBE(this);
		dbsbe.open(this);
		String arabic_text = dbsbe.getArabicText(rowId);
		String hadithHeader = dbsbe.fetchheader(rowId);
		dbsbe.close();

		if (arabic_text == null) {
			Toast.makeText(this, "No arabic text found for this hadith.",
					Toast.LENGTH_LONG).show();
			return;
		}

		
		SharedPreferences spref = PreferenceManager
				.getDefaultSharedPreferences(this);
		String arabicFontName = spref.getString("arabic_font_pref",
				"BasicArabicPlus.ttf");
		final boolean showTashkeel = spref
				.getBoolean("show_tashkeel", true);
		
		
		final Dialog dlg = new Dialog(this);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dlg.setContentView(R.layout.cust_dialog);

		TextView h_num = (TextView) dlg.findViewById(R.id.dlg_header);

		h_num.setPadding(6, 2, 2, 2);
		h_num.setText(hadithHeader);
		final TextView h_text = (TextView) dlg.findViewById(R.id.dlg_content);

		// The size is kept in pixels under "arabic_text_size", 16.5 by default.
		h_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, spref.getFloat(
				"arabic_text_size", 16.5f));
		h_text.setPadding(2, 0, 6, 0);
		h_text.setGravity(Gravity.RIGHT);


		// "-1" means no asset font. The system font is used, and the text is reshaped only when
		// tashkeel is hidden. Any other value loads that asset font, and BasicArabicPlus.ttf
		// passes true as shapesome's third argument.
		if( arabicFontName.equals("-1")){
			
			if( showTashkeel ) 
				h_text.setText(arabic_text);
			else
				h_text.setText(ShapeArabic.shapesome(arabic_text, showTashkeel,false));
				
			
		}else  {
			
			h_text.setTypeface(Typeface.createFromAsset(getAssets(),
					arabicFontName));
			if( arabicFontName.equals("BasicArabicPlus.ttf")){
				
			h_text.setText(ShapeArabic.shapesome(arabic_text, showTashkeel,true));	
			}
			else{
				h_text.setText(ShapeArabic.shapesome(arabic_text, showTashkeel,false));
			}
			
			// Extra line spacing is added only when tashkeel is shown with an asset font.
			if(showTashkeel) 
				h_text.setLineSpacing(6, 1);	
			
		}

		Button hdis = (Button) dlg.findViewById(R.id.dlg_dismiss);
		hdis.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {

				SharedPreferences spref = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				Editor editor = spref.edit();
				// Only this button saves the adjusted size; closing the dialog any other way
				// leaves the stored size unchanged.
				editor.putFloat("arabic_text_size", h_text.getTextSize());
				editor.commit();

				dlg.cancel();

			}
		});

		Button btnminus = (Button) dlg.findViewById(R.id.dlg_minus);
		btnminus.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				// Each press changes the size by one pixel; the value is saved only on dismiss.
				h_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						h_text.getTextSize() - 1);

			}
		});
		Button btnplus = (Button) dlg.findViewById(R.id.dlg_plus);
		btnplus.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				h_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						h_text.getTextSize() + 1);
			}
		});

		// The window attributes are copied, widened to fill the screen, and set after show().
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

		lp.copyFrom(dlg.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.FILL_PARENT;
		dlg.show();
		dlg.getWindow().setAttributes(lp);

	}

	public void plusBtnListener(View v) {
		plusminusTextSize(1);
	}

	public void minusBtnListener(View v) {
		plusminusTextSize(-1);
	}

	/**
	 * The chapter text size is stored as a string under "text_size_pref" (default "16"). It is
	 * parsed, shifted by pm, and written back, and refreshChapterView then makes the adapter
	 * reread it. No bound is applied: "16" with plus becomes "17".
	 */
	public void plusminusTextSize(int pm) {

		SharedPreferences spref = PreferenceManager
				.getDefaultSharedPreferences(this);

		int tsize = Integer.parseInt(spref.getString("text_size_pref", "16"));
		tsize += pm;
		Editor se = spref.edit();
		se.putString("text_size_pref", String.valueOf(tsize));
		se.commit();
		refreshChapterView();

	}

	/**
	 * Cancelling a dialog that has this activity as listener redraws the chapter list.
	 */
	public void onCancel(DialogInterface dialog) {

		refreshChapterView();
	}

}
