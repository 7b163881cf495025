/*
 * Runs one of three DataBaseSBE queries on the loader's worker thread, chosen by view, and keeps
 * the last delivered cursor so a restart can hand it over again without a new query. The loader
 * owns that cursor: deliverResult closes the one it replaces, and onReset closes the one it keeps.
 */
package sk.melnodor.eng;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loads the rows of one list in the background: a book (view 2), a search (3) or a tag (4).
 */
public class CustCursorLoader extends AsyncTaskLoader<Cursor> {

	private final DataBaseSBE dbsbe;
	private final String index;
	private final int view;
	private Cursor mCursor;

	public CustCursorLoader(Context ctxt, DataBaseSBE db, String table, String[] columns,
			String selection, String index, int view) {
		super(ctxt);
		dbsbe = db;
		this.index = index;
		this.view = view;
	}

	@Override
	public Cursor loadInBackground() {
		Cursor c = null;
		// Any view other than these three leaves c null, and null is then what gets delivered.
		switch (view) {
		case HadithReaderMenu.HADITH_VIEW:
			c = dbsbe.fetchbook(index);
			break;
		case HadithReaderMenu.SEARCH_VIEW:
			c = dbsbe.fetchsearch(index);
			break;
		case HadithReaderMenu.TAG_VIEW:
			c = dbsbe.fetchTagedRows(index);
		}
		// Fills the cursor window here rather than on the UI thread.
		if (c != null)
			c.getCount();
		return c;
	}

	@Override
	public void deliverResult(Cursor c) {
		// A result that arrives after reset has no receiver, so it is closed here instead of being
		// kept.
		if (isReset()) {
			if (c != null)
				c.close();
			return;
		}
		Cursor old = mCursor;
		mCursor = c;
		if (isStarted())
			super.deliverResult(c);
		// The old cursor is closed only after the new one has gone out, so the receiver never
		// holds a closed cursor. The old != c check stops a second delivery of mCursor from
		// onStartLoading closing the cursor it just delivered.
		if (old != null && old != c && !old.isClosed())
			old.close();
	}

	@Override
	protected void onStartLoading() {
		if (mCursor != null)
			deliverResult(mCursor);
		if (takeContentChanged() || mCursor == null)
			forceLoad();
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		if (mCursor != null && !mCursor.isClosed())
			mCursor.close();
		mCursor = null;
	}
}
