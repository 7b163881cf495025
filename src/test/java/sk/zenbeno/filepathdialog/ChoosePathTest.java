/*
 * Robolectric tests of the ChoosePath file dialog over a small tree on the shadowed external
 * storage. In save mode it takes only a name that is not there yet; in pick mode only an existing
 * file. Either way it hands the file and the mode to the listener and closes. Setup creates the
 * tree, starts HadithReader as host and waits until the host has loaded, so a test's dialog is the
 * newest one. Toasts report a refused name or an unusable storage state, in which case no dialog
 * is shown.
 */
package sk.zenbeno.filepathdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import sk.melnodor.eng.HadithReader;

@RunWith(RobolectricTestRunner.class)
public class ChoosePathTest {

	/**
	 * Host activity for every dialog; the listener fills picked and pickedNew only on success, so
	 * null means nothing was accepted.
	 */
	HadithReader a;
	File root, picked;
	boolean pickedNew;
	Dialog d;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = Environment.getExternalStorageDirectory();
		// Root holds one folder with a file, one empty folder and one file: three entries.
		new File(root, "tags").mkdirs();
		new File(root, "tags/a.txt").createNewFile();
		new File(root, "empty").mkdirs();
		new File(root, "b.txt").createNewFile();
		a = Robolectric.buildActivity(HadithReader.class).setup().get();
		// Up to 500 rounds of 10 ms, idling the main looper each time, until the host's book list
		// appears.
		for (int i = 0; i < 500 && a.findViewById(sk.melnodor.eng.R.id.booklist) == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void open(boolean newFile) {
		ChoosePath cp = new ChoosePath(a);
		cp.setOnFileNameSelectedListener((f, n) -> {
			picked = f;
			pickedNew = n;
		});
		// If getPath refuses, no dialog appears and d stays null.
		cp.getPath(newFile);
		d = ShadowDialog.getLatestDialog();
	}

	private View v(int id) {
		return d.findViewById(id);
	}

	private String name() {
		return ((EditText) v(R.id.Etx_filename)).getText().toString();
	}

	private String folder() {
		return ((TextView) v(R.id.parentfolder)).getText().toString();
	}

	/** Taps the row named s and tells whether it shows the folder icon. */
	private boolean tap(String s) {
		// Rows are found by their item string; a fresh row view from the adapter is both clicked
		// and read for its folder icon.
		ListView lv = (ListView) v(android.R.id.list);
		for (int i = 0; i < lv.getCount(); i++) {
			if (lv.getItemAtPosition(i).equals(s)) {
				View row = lv.getAdapter().getView(i, null, lv);
				lv.performItemClick(row, i, i);
				return row.findViewById(R.id.rowicon).getVisibility() == View.VISIBLE;
			}
		}
		// A name the listing lacks fails the test here.
		throw new AssertionError(s + " not listed");
	}

	private void save(String s) {
		((EditText) v(R.id.Etx_filename)).setText(s);
		v(R.id.Btn_save).performClick();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void foldersOpenUpGoesToTheTopAndAFileFillsTheName() {
		open(true);
		assertEquals(root.getPath(), folder());
		// The root lists exactly the three entries made in setup, with no entry for the parent.
		assertEquals(3, ((ListView) v(android.R.id.list)).getCount());
		assertTrue(tap("empty"));
		// The empty folder is not entered: the next tap still finds b.txt at the root.
		assertEquals("Empty directory.", toast());
		assertFalse(tap("b.txt"));
		// Tapping a file copies its name into the name field.
		assertEquals("b.txt", name());
		assertTrue(tap("tags"));
		assertEquals(new File(root, "tags").getPath(), folder());
		assertFalse(tap("a.txt"));
		Button up = (Button) v(R.id.Btn_UpLevel);
		up.performClick();
		assertEquals(root.getPath(), folder());
		for (int i = 0; i < 30 && up.isEnabled(); i++)
			up.performClick();
		assertEquals("/", folder());
		// At "/" there is no parent, so the up button is disabled.
		assertFalse(up.isEnabled());
	}

	@Test
	public void saveTakesOnlyANewName() {
		open(true);
		save("");
		assertEquals("Enter a file name", toast());
		save("b.txt");
		assertEquals("A file with this name exists. Choose a different name.", toast());
		// Neither refused name reached the listener.
		assertNull(picked);
		save("my tags.txt");
		// The accepted name is joined to the folder shown, with pickedNew true for save mode.
		assertEquals(new File(root, "my tags.txt"), picked);
		assertTrue(pickedNew);
		assertFalse(d.isShowing());
	}

	@Test
	public void importTakesOnlyAnExistingFile() {
		open(false);
		save("c.txt");
		assertEquals("Not a valid file.", toast());
		save("tags");
		// A folder name is refused just like a missing file.
		assertEquals("Not a valid file.", toast());
		assertNull(picked);
		// Tapping a file fills the name, so save picks it without typing.
		tap("b.txt");
		v(R.id.Btn_save).performClick();
		assertEquals(new File(root, "b.txt"), picked);
		assertFalse(pickedNew);
		assertFalse(d.isShowing());
	}

	@Test
	public void reservedCharactersCannotBeTypedOrPasted() {
		open(true);
		EditText et = (EditText) v(R.id.Etx_filename);
		for (char c : "|\\?*<\":>+[]/'".toCharArray()) {
			// A filter drops any insert that holds a reserved character, so the whole "a" plus
			// that character is rejected and the field stays empty.
			et.setText("a" + c);
			assertEquals("", name());
		}
		et.setText("my tags");
		// Appending only the "?" drops just that insert and keeps the text already there.
		et.append("?");
		et.append(".txt");
		assertEquals("my tags.txt", name());
	}

	@Test
	public void storageMustBeMountedAndWritableForANewFile() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		open(false);
		// Removed storage is refused in either mode, before any dialog is made.
		assertEquals("Media not accessible", toast());
		assertNull(d);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		open(true);
		// Read-only storage blocks only save mode; picking an existing file still opens the
		// dialog.
		assertEquals("Media not available for saving file", toast());
		assertNull(d);
		open(false);
		assertTrue(d.isShowing());
	}
}
