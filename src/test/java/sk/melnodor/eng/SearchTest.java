/*
 * Robolectric tests of search: hits are listed, counted and highlighted, queries are kept in the
 * suggestion history that a confirm dialog can clear, and a result list changes the options menu.
 * A search activity is built directly from an ACTION_SEARCH intent with a query extra, and the
 * history is read back through the suggestions provider.
 */
package sk.melnodor.eng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.Menu;
import android.view.Window;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SearchTest extends AppTestBase {

	static BukhariEnglishActivity search(HadithReader a, String query) {
		// setClass makes the intent explicit; setup takes the activity through create, start and
		// resume, so it runs the query at once.
		Intent i = new Intent(Intent.ACTION_SEARCH).setClass(a, BukhariEnglishActivity.class);
		return Robolectric.buildActivity(BukhariEnglishActivity.class, i.putExtra("query", query))
				.setup().get();
	}

	static int history(HadithReader a) {
		// Every row the provider returns is one saved query.
		Cursor c = a.getContentResolver().query(
				Uri.parse("content://" + SBESearchSuggestionsProvider.AUTHORITY + "/suggestions"),
				null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void aSearchListsAndHighlightsTheMatches() {
		BukhariEnglishActivity b = search(start(), "charity");
		BukhariEnglish be = chapter(b);
		assertEquals(5, be.getListAdapter().getCount());
		assertEquals("5 hadith(s) found.", toast());
		assertEquals("Search: charity", b.getSupportActionBar().getSubtitle());
		assertEquals("charity", highlighted(be));

		b = search(start(), "camel");
		chapter(b);
		// Zero hits replace the list with an empty text that names the query.
		assertEquals("Searched for: camel\nNo hadith found.", emptyText(b));

		// offsets() counts UTF-8 bytes: a letter of two bytes before the match must not shift it.
		HadithReader a = start();
		// Flag 0 opens the app's own database read-write, so the row below is found by the next
		// search like any other.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(a.getDatabasePath(DataBaseSBE.SQLDBN).getPath(), null, 0);
		// The row has a two-byte letter, é, before the word, so a byte offset taken as a char
		// offset would move the highlight one place right.
		db.execSQL("INSERT INTO sbe VALUES (1, 1, 99, 'Volume 1, Book 1, Number 99:\nA caf\u00e9 of zeal')");
		db.close();
		assertEquals("zeal", highlighted(chapter(search(a, "zeal"))));
	}

	/** The first highlighted words of the list's first row. */
	static String highlighted(BukhariEnglish be) {
		// A fresh row view from the adapter is built at once and needs no layout pass.
		TextView row = (TextView) be.getListAdapter().getView(0, null, be.getListView())
				.findViewById(R.id.rtview);
		Spanned text = (Spanned) row.getText();
		// Only the first background span is read; a row with no highlight throws
		// ArrayIndexOutOfBoundsException here.
		BackgroundColorSpan span = text.getSpans(0, text.length(), BackgroundColorSpan.class)[0];
		return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
	}

	@Test
	public void queriesGoToTheHistoryThatClearingEmpties() {
		HadithReader a = start();
		search(a, "water");
		// Polls instead of asserting at once, so the test does not depend on when the query is
		// written to the history.
		waitFor(() -> history(a) == 1);

		menu(a, R.id.clearsearchhistory);
		// The negative button keeps the history, so one entry is still there; only the positive
		// button empties it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(1, history(a));
		menu(a, R.id.clearsearchhistory);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, history(a));
	}

	@Test
	public void aSearchListOffersAddAllAndHidesTheListGroup() {
		BukhariEnglishActivity b = search(start(), "prayer");
		chapter(b);
		Menu m = new MenuBuilder(b);
		b.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
		// Visibility is settled in onPreparePanel, so it must run after onCreatePanelMenu and
		// before the items are read.
		b.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, m);
		assertTrue(m.findItem(R.id.addall).isVisible());
		assertFalse(m.findItem(R.id.jumpto).isVisible());
		assertFalse(m.findItem(R.id.bookmark).isVisible());
	}
}
