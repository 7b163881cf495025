/*
 * Robolectric tests of reading a book in the hadith reader: the jump-to dialog, the bookmark, the
 * font size buttons, opening a search hit in its book, the share and report actions, and the about
 * dialog. Each test starts the app through the base class and drives real widgets, dialogs and
 * menu items. It then idles the main looper so posted work, toasts and activity starts land before
 * the asserts. Helpers read results from the last started intent, the latest dialog or toast, or
 * the chapter fragment's own state.
 */
package sk.melnodor.eng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ReadingTest extends AppTestBase {

	/** Fills the jump-to dialog and presses its Go to button. */
	private static void jump(HadithReaderMenu a, String vol, String book, String num) {
		// The latest dialog is the jump-to dialog only because the menu item was just chosen, so
		// these two steps must stay in this order.
		menu(a, R.id.jumpto);
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.et_jVolume)).setText(vol);
		((TextView) d.findViewById(R.id.et_jBook)).setText(book);
		((TextView) d.findViewById(R.id.et_jNumber)).setText(num);
		d.findViewById(R.id.jdlg_ok).performClick();
		// Idling after the click lets the toast or the activity start that the jump posts happen
		// before the caller checks for it.
		idle();
	}

	/**
	 * The hadith a's list was asked to open at. The row asked for is read, not
	 * the ListView's, which the host sets back to 0 when a load lands before the window attaches.
	 */
	private static String shown(HadithReaderMenu a) {
		BukhariEnglish be = chapter(a);
		// row_offset[0] holds the requested row, so a jump inside an open book shows here even
		// though no new activity starts.
		return be.getItemText(be.row_offset[0]);
	}

	/** The intent inside the chooser a started last. */
	private static Intent sent(HadithReaderMenu a) {
		// The app wraps every send in a chooser, so the assert fails if the last start was
		// anything else, and the real intent sits in EXTRA_INTENT.
		Intent c = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, c.getAction());
		return c.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private static float size(ListView lv) {
		// Idling first lets the list lay out its children; without it getChildAt(0) can be null.
		idle();
		// The asserts compare this pixel size directly with the stored preference value, 16 by
		// default.
		return ((TextView) lv.getChildAt(0).findViewById(R.id.rtview)).getTextSize();
	}

	@Test
	public void jumpToFindsAHadithByBookOrByVolumeAndNumber() {
		HadithReader a = start();
		// With both volume and book empty, the dialog refuses and starts nothing.
		jump(a, "", "", "3");
		assertEquals("Enter either a volume number or a book number", toast());
		assertNull(shadowOf(a).getNextStartedActivity());

		jump(a, "", "2", "9");
		assertTrue(shown(next(a, BukhariEnglishActivity.class)).startsWith("Volume 1, Book 2, Number 9:"));

		// Book 3 has no Number 5, so a toast warns and the book still opens, here at the row for
		// Number 56.
		jump(a, "", "3", "5");
		assertEquals("Exact match not found.", toast());
		assertTrue(shown(next(a, BukhariEnglishActivity.class)).startsWith("Volume 1, Book 3, Number 56:"));

		// A volume with a number and no book resolves the book: volume 2 number 501 lands in book
		// 24.
		jump(a, "2", "", "501");
		BukhariEnglishActivity b = next(a, BukhariEnglishActivity.class);
		assertTrue(shown(b).startsWith("Volume 2, Book 24, Number 501:"));
		// A jump into the book already shown moves its row in place instead of starting another
		// activity.
		jump(b, "", "24", "502");
		assertNull(shadowOf(b).getNextStartedActivity());
		assertTrue(shown(b).startsWith("Volume 2, Book 24, Number 502:"));
		jump(b, "", "24", "7");
		assertEquals("Exact match not found.", toast());
		// A miss inside the open book sends the requested row back to 0.
		assertEquals(0, chapter(b).row_offset[0]);
	}

	@Test
	public void aBookmarkedHadithOpensFromGoToBookmark() {
		HadithReader a = start();
		menu(a, R.id.bookmark);
		assertEquals("Bookmark not set", toast());
		assertNull(shadowOf(a).getNextStartedActivity());

		// Bookmarks row 2 of book 13, which the later assert shows is Number 3.
		context(openBook(a, 13), 2, R.id.bmark);
		assertEquals("Bookmarked.", toast());
		// A fresh start proves the bookmark outlives the activity that set it.
		HadithReader again = start();
		menu(again, R.id.bookmark);
		BukhariEnglishActivity b = next(again, BukhariEnglishActivity.class);
		assertEquals("13", chapter(b).getShownIndex());
		assertTrue(shown(b).startsWith("Volume 2, Book 13, Number 3:"));
	}

	@Test
	public void fontSizeButtonsResizeTheTextAndCanBeHidden() {
		HadithReader a = start();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(a);
		BukhariEnglishActivity b = openBook(a, 1);
		ListView lv = chapter(b).getListView();
		assertEquals(16f, size(lv), 0.01);
		b.findViewById(R.id.button_plus).performClick();
		idle();
		// Each press steps the size by one and stores it as a string under text_size_pref, so 16
		// becomes "17" and then, after two minus presses, "15".
		assertEquals("17", sp.getString("text_size_pref", null));
		assertEquals(17f, size(lv), 0.01);
		b.findViewById(R.id.button_minus).performClick();
		b.findViewById(R.id.button_minus).performClick();
		idle();
		assertEquals("15", sp.getString("text_size_pref", null));
		assertEquals(15f, size(lv), 0.01);

		// commit writes at once, so the next book reads the hidden setting when it builds its
		// buttons.
		sp.edit().putBoolean("hide_fontsizebtn", true).commit();
		BukhariEnglishActivity c = openBook(a, 2);
		// Waiting for the chapter makes sure the layout is built before its button visibility is
		// checked.
		chapter(c);
		assertEquals(View.GONE, c.findViewById(R.id.button_plus).getVisibility());
		assertEquals(View.GONE, c.findViewById(R.id.button_minus).getVisibility());
	}

	@Test
	public void showInBookOpensTheBookOfASearchHitAtIt() {
		start();
		BukhariEnglishActivity s = Robolectric.buildActivity(BukhariEnglishActivity.class,
				new Intent("android.intent.action.SEARCH").putExtra("query", "charity")).setup().get();
		assertEquals(5, chapter(s).getListAdapter().getCount());
		// Row 3 of the five charity hits is Number 501, so show in book opens book 24 at that
		// hadith.
		context(s, 3, R.id.showinbook);
		BukhariEnglishActivity b = next(s, BukhariEnglishActivity.class);
		assertEquals("24", chapter(b).getShownIndex());
		assertTrue(shown(b).startsWith("Volume 2, Book 24, Number 501:"));
	}

	@Test
	public void aHadithAndTheAppAreSharedAndReported() {
		BukhariEnglishActivity b = openBook(start(), 2);
		String t = chapter(b).getItemText(1);
		// The mail URI escapes only spaces, so the expected body is the row text with each space
		// as %20.
		String body = t.replace(" ", "%20");
		context(b, 1, R.id.email);
		Intent i = sent(b);
		assertEquals(Intent.ACTION_SENDTO, i.getAction());
		assertEquals("mailto:?subject=Sahih Al-Bukhari&body=" + body, i.getDataString());

		context(b, 1, R.id.sms);
		i = sent(b);
		assertEquals("sms:", i.getDataString());
		assertEquals(t, i.getStringExtra("sms_body"));

		context(b, 1, R.id.clipboard);
		ClipboardManager cm = (ClipboardManager) b.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(t, cm.getPrimaryClip().getItemAt(0).getText().toString());

		context(b, 1, R.id.shareopt);
		i = sent(b);
		assertEquals(Intent.ACTION_SEND, i.getAction());
		assertEquals(t, i.getStringExtra(Intent.EXTRA_TEXT));

		String to = "mailto:" + HadithReaderApplication.FEEDBACK_EMAIL + "?subject=Sahih Al-Bukhari:";
		context(b, 1, R.id.error);
		String d = sent(b).getDataString();
		// The error report carries a fixed prompt first and ends with the encoded hadith text.
		assertTrue(d, d.startsWith(to + "Error&body=[Describe%20the%20error]") && d.endsWith(body));

		menu(b, R.id.feedback);
		d = sent(b).getDataString();
		assertTrue(d, d.startsWith(to + "Feedback&body=") && d.contains("Version:%201.0"));

		menu(b, R.id.shareapp);
		assertTrue(sent(b).getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=sk.melnodor.eng"));
	}

	@Test
	public void aboutShowsTheVersionAndATapTellsHowToShare() {
		HadithReader a = start();
		menu(a, R.id.about);
		TextView h = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_header);
		assertEquals("Translator: M. Muhsin Khan\nVersion: 1.0", h.getText().toString());

		ListView lv = chapter(openBook(a, 1)).getListView();
		// A plain tap does not share; it only shows a hint toast.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertEquals("Touch and hold to share", toast());
	}
}
