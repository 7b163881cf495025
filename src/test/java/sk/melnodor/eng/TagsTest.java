/*
 * Robolectric tests of tags: a label holding a list of hadith ids, made from one row, from all
 * hits of a search or by import, and shown under each tagged row. Tags are written and read as
 * text lines of the form label:id,id, joined by newlines, through Tags itself, so a test can set
 * up or check the database without the UI. Dialog helpers act on the latest alert dialog and idle
 * the looper after each click so its work lands before the next step. Export writes the same lines
 * between a version header and an end marker; import reads them back only when that header
 * matches.
 */
package sk.melnodor.eng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class TagsTest extends AppTestBase {

	private static AlertDialog dialog() {
		// Each helper acts on the newest alert dialog, so a step that opens another dialog changes
		// what the next call touches.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(int item) {
		shadowOf(dialog()).clickOnItem(item);
		idle();
	}

	private static void press(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	/** Types a label into the new tag dialog and presses OK. */
	private static void name(String label) {
		// Checking the title first makes a step that opened the wrong dialog fail here rather than
		// later.
		assertEquals("New tag", shadowOf(dialog()).getTitle());
		((EditText) shadowOf(dialog()).getView()).setText(label);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	/** The labels row pos shows, "" for none. */
	private static String labels(HadithReaderMenu a, int pos) {
		ListView lv = chapter(a).getListView();
		// Idling lets the list lay out its rows, since only laid-out children can be read by
		// position.
		idle();
		TextView tv = (TextView) lv.getChildAt(pos).findViewById(R.id.tagview);
		// A label view that is not VISIBLE counts as no labels.
		return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "";
	}

	/** The tags as the database holds them. */
	private static String db(Activity a) {
		return new Tags(a).tagsToString();
	}

	private static void tag(Activity a, String line) {
		new Tags(a).stringToTags(line);
	}

	private static boolean shown(Activity a, int id) {
		RoboMenu m = new RoboMenu(a);
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
		a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, m);
		// Visibility is read after onPreparePanel, where the activity decides it.
		return m.findItem(id).isVisible();
	}

	/** Takes the file name in the file path dialog. */
	private static void file(String name) {
		// The file dialog is a plain dialog, not an alert, so it is taken from ShadowDialog.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.Etx_filename)).setText(name);
		d.findViewById(R.id.Btn_save).performClick();
		idle();
	}

	@Test
	public void aNewTagHoldsTheRowAndItsLabelShowsThere() {
		BukhariEnglishActivity b = openBook(start(), 2);
		context(b, 1, R.id.newtag);
		name("good deeds");
		// Row 1 of book 2 is hadith 6, which the new tag holds.
		assertEquals("good deeds:6", db(b));
		assertEquals("good deeds", labels(b, 1));
		assertEquals("", labels(b, 0));
	}

	@Test
	public void addOrRemoveChecksTheRowsTagsAndTheLabelsFollow() {
		HadithReader a = start();
		tag(a, "good deeds:6");
		tag(a, "to read:5");
		BukhariEnglishActivity b = openBook(a, 2);
		assertEquals("good deeds", labels(b, 1));
		context(b, 1, R.id.addrem);
		ListView lv = dialog().getListView();
		idle();
		// The dialog lists tags in the order made; only good deeds holds hadith 6, so only item 0
		// starts checked.
		assertTrue(lv.isItemChecked(0));
		assertFalse(lv.isItemChecked(1));
		click(0);
		click(1);
		press(AlertDialog.BUTTON_POSITIVE);
		// Unchecking leaves good deeds with an empty id list rather than deleting it, and checking
		// to read appends 6 after 5.
		assertEquals("good deeds:\nto read:5,6", db(b));
		assertEquals("to read", labels(b, 1));
	}

	@Test
	public void allResultsOfASearchGoIntoANewOrAnExistingTag() {
		HadithReader a = start();
		tag(a, "to read:1");
		// Add all appears only on a search list, not in a book.
		assertFalse(shown(openBook(a, 2), R.id.addall));
		BukhariEnglishActivity s = Robolectric.buildActivity(BukhariEnglishActivity.class,
				new Intent(Intent.ACTION_SEARCH).putExtra("query", "charity")).setup().get();
		assertEquals(5, chapter(s).getListAdapter().getCount());
		assertTrue(shown(s, R.id.addall));
		menu(s, R.id.addall);
		// With one tag, item 0 is that tag and item 1 leads to the new tag dialog.
		click(1);
		name("alms given");
		// The five charity hits are hadiths 6, 13, 15, 16 and 17, stored in list order.
		assertEquals("to read:1\nalms given:6,13,15,16,17", db(s));
		assertEquals("alms given", labels(s, 0));
		context(s, 2, R.id.addall);
		click(0);
		// Adding to the existing tag appends the same ids after its 1.
		assertEquals("to read:1,6,13,15,16,17\nalms given:6,13,15,16,17", db(s));
		// A row in several tags shows their labels joined by ", " in tag order.
		assertEquals("to read, alms given", labels(s, 0));
	}

	@Test
	public void allTagsOpensAPickedListWhereABookmarkLeadsBack() {
		HadithReader a = start();
		menu(a, R.id.alltags);
		assertEquals("No Tags found.", toast());
		tag(a, "to read:1");
		tag(a, "good deeds:5,16");
		menu(a, R.id.alltags);
		assertEquals("Pick a List", shadowOf(dialog()).getTitle());
		click(1);
		BukhariEnglishActivity t = next(a, BukhariEnglishActivity.class);
		BukhariEnglish be = chapter(t);
		assertEquals("Tag: good deeds", t.getSupportActionBar().getSubtitle());
		assertEquals(2, be.getListAdapter().getCount());
		// getItemId gives the hadith id, so row 1 of good deeds is hadith 16.
		assertEquals(16, be.getListAdapter().getItemId(1));
		context(t, 1, R.id.bmark);
		assertEquals("Bookmarked.", toast());
		a = start();
		menu(a, R.id.bookmark);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("good deeds", i.getStringExtra("index"));
		assertEquals(HadithReaderMenu.TAG_VIEW, i.getIntExtra("view", 0));
		// A bookmark made in a tag list stores the label as index, TAG_VIEW as view and the row,
		// so it reopens that list.
		assertEquals(1, i.getIntExtra("row", 0));
	}

	@Test
	public void aDeletedTagLeavesTheListTheDatabaseAndTheRows() {
		HadithReader a = start();
		tag(a, "to read:5");
		tag(a, "good deeds:5,6");
		BukhariEnglishActivity b = openBook(a, 2);
		assertEquals("to read, good deeds", labels(b, 0));
		menu(b, R.id.deltag);
		click(1);
		// Deleting item 1 removes good deeds from the static tag list as well as from the
		// database.
		assertEquals("[to read]", Tags.mTagArray.toString());
		assertEquals("to read:5", db(b));
		assertEquals("to read", labels(b, 0));
		assertEquals("", labels(b, 1));
		tag(a, "good deeds:7");
		// A tag made again under a deleted label starts with no ids, so only 7 is there.
		assertEquals("to read:5\ngood deeds:7", db(b));
	}

	@Test
	public void exportedTagsGoByEmailOrToAFileThatImportsThemAll() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HadithReader a = start();
		menu(a, R.id.expotags);
		assertEquals("No tags to export", toast());
		tag(a, "to read:5");
		tag(a, "good deeds:6,7");
		// The header names the format version, and the end marker closes the list.
		String text = "SBETagExport 1\nto read:5\ngood deeds:6,7\n[end]";
		menu(a, R.id.expotags);
		press(AlertDialog.BUTTON_POSITIVE);
		Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The mail intent carries the export as its body, after "&body=".
		assertEquals(text, mail.getData().getSchemeSpecificPart().split("&body=")[1]);

		menu(a, R.id.expotags);
		press(AlertDialog.BUTTON_NEUTRAL);
		file("my tags.txt");
		File f = new File(Environment.getExternalStorageDirectory(), "my tags.txt");
		// The file holds exactly the same text as the mail, read back as UTF-8.
		assertEquals(text, new String(Files.readAllBytes(f.toPath()), "UTF-8"));

		menu(a, R.id.deltag);
		click(0);
		menu(a, R.id.deltag);
		// Each delete takes the first tag, so two rounds remove both and the database reads as
		// null.
		click(0);
		assertNull(db(a));
		menu(a, R.id.impotags);
		file("my tags.txt");
		assertEquals("2 Tags imported", toast());
		assertEquals("to read:5\ngood deeds:6,7", db(a));
	}

	@Test
	public void importTakesOnlyATagFileOfThisVersion() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HadithReader a = start();
		File dir = Environment.getExternalStorageDirectory();
		Files.write(new File(dir, "notes.txt").toPath(), "to read:5\n".getBytes());
		Files.write(new File(dir, "old.txt").toPath(), "SBETagExport 0\nto read:5\n[end]".getBytes());
		menu(a, R.id.impotags);
		file("notes.txt");
		// A file with no header is refused as not a tag file.
		assertEquals("This is not a tag file. No tags were imported.", toast());
		menu(a, R.id.impotags);
		file("old.txt");
		// A header with another version number is refused, and nothing is imported.
		assertEquals("File version mismatch", toast());
		assertNull(db(a));
	}
}
