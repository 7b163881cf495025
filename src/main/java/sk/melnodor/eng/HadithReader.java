/*
 * Decides at start whether the database must be copied first. If so, it shows CopyDBUiFragment and
 * waits for dbCopyDone; if not, it builds the book list at once. Whether the chapter pane exists
 * is read from the inflated layout each time, because the shared mDualPane is also set elsewhere.
 * Across a recreate, onSaveInstanceState records the copy state and the chapter shown in the pane.
 * onCreate reads them back and reopens that chapter in its own activity when the new layout has no
 * pane.
 */
package sk.melnodor.eng;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher activity. On a first run (or an old database) it shows the copy progress, then the
 * book list; in landscape with dual pane on, a chapter pane stands beside the list.
 */
public class HadithReader extends HadithReaderMenu {

	static final String ACTION_MAKEDUALPANE = "sk.melnodor.eng.intent.action.MAKEDUALPANE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initBeforeContentView();
		super.onCreate(savedInstanceState);
		Tags.showTags = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("show_tags", true);

		int status = DataBaseSBE.checkifDBexist(this);
		// On a fresh start the database status decides. After a recreate the saved flag decides,
		// so a copy already running isn't set up a second time.
		copyingDatabase = savedInstanceState == null ? status != DataBaseSBE.DB_EXISTS
				: savedInstanceState.getBoolean("copyingDatabase");
		if (!copyingDatabase) {
			showBookList();
			if (savedInstanceState == null) {
				showIntentChapter(getIntent());
			} else if (!mDualPane && savedInstanceState.getBoolean("lastDualPane")
					&& !"0".equals(savedInstanceState.getString("topIndex"))) {
				// The chapter shown beside the list can't be shown here any more: it moves to
				// BukhariEnglishActivity.
				saveInstance_view = savedInstanceState.getInt("topView", HADITH_VIEW);
				// Index "0" is the empty pane that showBookList adds, so only a chapter the user
				// actually picked is handed on. Row and offset carry the reading position.
				saveInstance_index = savedInstanceState.getString("topIndex");
				saveInstance_row = savedInstanceState.getInt("topRow", 0);
				saveInstance_row_offset = savedInstanceState.getInt("topRowOffset", 0);
				showChapterFragment(saveInstance_index, saveInstance_view, saveInstance_row,
						saveInstance_row_offset);
			}
		} else if (savedInstanceState == null) {
			new DataBaseSBE(this).createdbbeforecopy(this);
			// Added only on a fresh start; after a recreate the fragment manager restores the "ui"
			// fragment itself.
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, CopyDBUiFragment.getInstance(status), "ui").commit();
		}
	}

	private void showBookList() {
		// Dual pane needs both the setting and landscape; with the setting on in portrait, the
		// single-list layout is used.
		mDualPane = pref_dualPane
				&& getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		setContentView(mDualPane ? R.layout.main_dual : R.layout.main);
		cur_view = BOOKLIST_VIEW;

		ListView lv = (ListView) findViewById(R.id.booklist);
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.chapters_array)));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
				// List positions start at 0 and books at 1, so the first row opens index "1".
				showChapterFragment(String.valueOf(p + 1), HADITH_VIEW, 0, 0);
			}
		});

		// Both read the tag labels; initTagMap also reads each row's labels.
		if (Tags.showTags)
			Tags.initTagMap(this);
		else
			new Tags(this);

		// The null check stops a recreate from adding a second fragment over the restored one.
		// Index "0" is the empty pane shown before any book is picked.
		if (mDualPane && getSupportFragmentManager().findFragmentById(R.id.chapter) == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.chapter, BukhariEnglish.newInstance("0", HADITH_VIEW, 0, 0)).commit();
		}
	}

	/** Called by CopyDBUiFragment once the database is in place. */
	public void dbCopyDone() {
		// The flag is cleared first, so onSaveInstanceState stops recording a copy in progress.
		copyingDatabase = false;
		Fragment ui = getSupportFragmentManager().findFragmentByTag("ui");
		getSupportFragmentManager().beginTransaction().remove(ui).commit();
		showBookList();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		showIntentChapter(intent);
	}

	// BukhariEnglishActivity hands its list over with MAKEDUALPANE to show it beside the book list.
	private void showIntentChapter(Intent intent) {
		// This is read from the layout, so a MAKEDUALPANE intent that arrives on a single-list
		// layout is ignored.
		mDualPane = findViewById(R.id.chapter) != null;
		if (mDualPane && ACTION_MAKEDUALPANE.equals(intent.getAction())) {
			showChapterFragment(intent.getStringExtra("index"),
					intent.getIntExtra("view", HADITH_VIEW), intent.getIntExtra("row", 0),
					intent.getIntExtra("offset", 0));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// BukhariEnglishActivity clears the shared mDualPane; this layout tells again.
		mDualPane = findViewById(R.id.chapter) != null;
		if (!mDualPane)
			cur_view = BOOKLIST_VIEW;
		if (Pref_Activity_Returned) {
			Pref_Activity_Returned = false;
			// Both flags are cleared before the restart, so the recreated activity doesn't restart
			// again.
			if (needsChangeinDualPane) {
				// Recreated, the layout follows the setting, and a chapter beside the list moves
				// to BukhariEnglishActivity.
				needsChangeinDualPane = false;
				restartActivity();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("copyingDatabase", copyingDatabase);
		// The pane's chapter and scroll position are saved only when this layout has the pane.
		// lastDualPane tells onCreate whether they are there to read.
		BukhariEnglish be = (BukhariEnglish) getSupportFragmentManager()
				.findFragmentById(R.id.chapter);
		boolean dual = findViewById(R.id.chapter) != null;
		if (dual && be != null) {
			outState.putInt("topView", be.getShownView());
			outState.putString("topIndex", be.getShownIndex());
			int[] ro = be.getShownRowAndOffset();
			outState.putInt("topRow", ro[0]);
			outState.putInt("topRowOffset", ro[1]);
		}
		outState.putBoolean("lastDualPane", dual);
	}
}
