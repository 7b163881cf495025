/*
 * Drives first starts and layout changes end to end. The copy tests stall the copy thread inside
 * the framework by holding the base context's databases-dir lock from the test thread. While it is
 * held, a test can leave, rotate or break the output file at a known point of the copy, and the
 * thread is then joined. The other tests check that an outdated database is replaced and keeps its
 * tags. They also check that a chapter moves between its own activity and the pane beside the list
 * when the orientation changes.
 */
package sk.melnodor.eng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.Window;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

public class FirstRunTest extends AppTestBase {

	@Test
	public void firstRunCopiesTheDatabaseWhileMenuWaitsThenListsBooks() {
		ActivityController<HadithReader> c = Robolectric.buildActivity(HadithReader.class, launchIntent());
		// The lifecycle is stepped by hand, so the progress bar and the menu can be checked while
		// the copy runs.
		HadithReader a = c.create().start().postCreate(null).resume().get();
		assertNotNull(a.findViewById(R.id.progress_horizontal));
		// The options menu is built by hand. Its About item only shows a toast until the database
		// is ready.
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, new RoboMenu(a));
		assertTrue(shadowOf(a).clickMenuItem(R.id.about));
		assertEquals("Please wait. Database not ready yet.", toast());

		c.visible();
		waitFor(() -> a.findViewById(R.id.booklist) != null);
		assertNull(a.findViewById(R.id.progress_horizontal));
		ListView books = (ListView) a.findViewById(R.id.booklist);
		assertEquals(93, books.getAdapter().getCount());
		assertEquals("Book 1", books.getAdapter().getItem(0));
		// TAGREGISTER must exist in the copied file, or this query throws.
		assertEquals(DataBaseSBE.DB_EXISTS, DataBaseSBE.checkifDBexist(a));
		SQLiteDatabase db = SQLiteDatabase.openDatabase(a.getDatabasePath(DataBaseSBE.SQLDBN).getPath(), null, 0);
		db.query(DataBaseSBE.TAGREGISTER, null, null, null, null, null, null).close();
		db.close();

		// A second start finds the database and builds the book list inside create, with no copy.
		HadithReader again = Robolectric.buildActivity(HadithReader.class, launchIntent()).create().get();
		assertFalse(again.copyingDatabase);
		assertNotNull(again.findViewById(R.id.booklist));
	}

	/**
	 * Starts a first run whose copy thread is held before it writes a part: the thread waits for
	 * the activity's databases-dir lock, which is taken while `during` runs.
	 */
	static void heldCopy(ActivityController<HadithReader> c, Runnable during) throws Exception {
		c.create();
		// mDatabasesDirLock is a private field of the framework's ContextImpl, reached by
		// reflection. Per the note above, the copy thread waits on it before writing.
		Field f = Class.forName("android.app.ContextImpl").getDeclaredField("mDatabasesDirLock");
		f.setAccessible(true);
		final Thread copy;
		synchronized (f.get(c.get().getBaseContext())) {
			// The "work" fragment, which owns the copy thread, must not exist yet, so the thread
			// is always started while the lock is held.
			assertNull(c.get().getSupportFragmentManager().findFragmentByTag("work"));
			c.start().resume();
			copy = ((CopyDBRetainedFragment) c.get().getSupportFragmentManager().findFragmentByTag("work")).mThread;
			// BLOCKED means the thread is waiting on this lock and has not written yet.
			waitFor(() -> copy.getState() == Thread.State.BLOCKED);
			during.run();
		}
		// Leaving the synchronized block releases the thread, which is given at most five seconds
		// to end.
		copy.join(5000);
		assertFalse(copy.isAlive());
	}

	@Test
	public void leavingDuringTheCopyStopsItAndTheNextStartCopiesAgain() throws Exception {
		final ActivityController<HadithReader> c = Robolectric.buildActivity(HadithReader.class, launchIntent());
		heldCopy(c, () -> {
			c.get().onBackPressed();
			c.pause().stop().destroy();
		});
		idle();
		assertEquals(DataBaseSBE.DB_NONE, DataBaseSBE.checkifDBexist(c.get()));

		start();
		assertEquals(DataBaseSBE.DB_EXISTS, DataBaseSBE.checkifDBexist(c.get()));
	}

	@Test
	public void aRotationDuringTheCopyStillFinishesIt() throws Exception {
		final ActivityController<HadithReader> c = Robolectric.buildActivity(HadithReader.class, launchIntent());
		heldCopy(c, () -> {
			// Landscape makes the recreated activity use the dual layout while the copy is still
			// held.
			RuntimeEnvironment.setQualifiers("+land");
			c.recreate();
		});
		waitFor(() -> c.get().findViewById(R.id.booklist) != null);
		assertEquals(DataBaseSBE.DB_EXISTS, DataBaseSBE.checkifDBexist(c.get()));
	}

	/** A copy that can't open its output, or can't write it (storage full), says so on screen. */
	@Test
	public void aFailedCopySaysSoAndLeavesNoPartialDatabase() throws Exception {
		final ActivityController<HadithReader> c = Robolectric.buildActivity(HadithReader.class, launchIntent());
		final File db = c.get().getDatabasePath(DataBaseSBE.SQLDBN);
		// A directory in place of the database file leaves the copy unable to open its output.
		heldCopy(c, () -> assertTrue(db.delete() && db.mkdir()));
		idle();
		assertEquals("An error occured while initializing. Try uninstalling and then reinstalling app.", toast());
		db.delete();

		ShadowToast.reset();
		final ActivityController<HadithReader> full = Robolectric.buildActivity(HadithReader.class, launchIntent());
		heldCopy(full, () -> {
			try {
				assertTrue(db.delete());
				// /dev/full opens, but every write to it fails with no space left on the device.
				Files.createSymbolicLink(db.toPath(), Paths.get("/dev/full"));
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
		idle();
		assertEquals("An error occured while initializing. Try uninstalling and then reinstalling app.", toast());
		// NOFOLLOW_LINKS checks the link itself, so this shows that the failed copy removed what
		// it had left.
		assertFalse(Files.exists(db.toPath(), LinkOption.NOFOLLOW_LINKS));
	}

	@Test
	public void anOldDatabaseIsReplacedAndKeepsTheTags() {
		HadithReader a = start();
		new Tags(a).stringToTags("my list:2,5");
		SQLiteDatabase db = SQLiteDatabase.openDatabase(a.getDatabasePath(DataBaseSBE.SQLDBN).getPath(), null, 0);
		// Version 2 makes the next start treat the database as needing a copy, as
		// b.copyingDatabase shows.
		db.setVersion(2);
		db.close();
		// The caches are cleared, so the asserts below see only what the start after the copy
		// reloaded.
		Tags.mTagArray.clear();
		Tags.tagMap.clear();

		HadithReader b = Robolectric.buildActivity(HadithReader.class, launchIntent()).create().get();
		assertTrue(b.copyingDatabase);
		start();
		assertEquals(DataBaseSBE.DB_EXISTS, DataBaseSBE.checkifDBexist(a));
		assertEquals("[my list]", Tags.mTagArray.toString());
		assertEquals("my list", Tags.tagMap.get(5L));
	}

	@Test
	public void aBookOpensInItsOwnActivityInPortrait() {
		BukhariEnglishActivity b = openBook(start(), 2);
		BukhariEnglish be = chapter(b);
		assertEquals("Book 2", b.getSupportActionBar().getSubtitle());
		assertEquals(4, be.getListAdapter().getCount());
		assertTrue(be.getItemText(0).startsWith("Volume 1, Book 2, Number 7:\nSample text five."));
	}

	@Test
	@Config(qualifiers = "land")
	public void aBookOpensBesideTheListInLandscape() {
		HadithReader a = start();
		assertTrue(HadithReaderMenu.mDualPane);
		chapter(a);
		// Before a book is picked, the pane holds chapter "0", whose empty text is the app's
		// title.
		assertEquals("Sahih Al-Bukhari\nTranslator: M.M. Khan", emptyText(a));

		((ListView) a.findViewById(R.id.booklist)).performItemClick(null, 2, 2);
		idle();
		// No activity is started: the third book opens in the pane as index "3".
		assertNull(shadowOf(a).getNextStartedActivity());
		BukhariEnglish be = chapter(a);
		assertEquals("3", be.getShownIndex());
		assertEquals(3, be.getListAdapter().getCount());
		assertEquals("Book 3", a.getSupportActionBar().getSubtitle());
	}

	@Test
	public void aBookTurnedToLandscapeMovesBesideTheList() {
		HadithReader a = start();
		((ListView) a.findViewById(R.id.booklist)).performItemClick(null, 0, 0);
		ActivityController<BukhariEnglishActivity> c = Robolectric.buildActivity(
				BukhariEnglishActivity.class, shadowOf(a).getNextStartedActivity()).setup();
		// resetSelection(1, 0) sets the reading row that the handover must carry.
		chapter(c.get()).resetSelection(1, 0);
		RuntimeEnvironment.setQualifiers("+land");
		c.recreate();
		// In landscape the book activity finishes and hands its chapter to HadithReader with
		// MAKEDUALPANE.
		assertTrue(c.get().isFinishing());
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(HadithReader.ACTION_MAKEDUALPANE, i.getAction());
		assertEquals(1, i.getIntExtra("row", -1));

		HadithReader dual = start(i);
		BukhariEnglish be = chapter(dual);
		assertEquals("1", be.getShownIndex());
		assertEquals(1, be.getArguments().getInt("row"));
	}

	@Test
	@Config(qualifiers = "land")
	public void aBookBesideTheListTurnedToPortraitMovesToItsOwnActivity() {
		ActivityController<HadithReader> c = launch();
		c.get().showChapterFragment("3", HadithReaderMenu.HADITH_VIEW, 1, 0);
		idle();
		chapter(c.get());
		// The recreated activity has no pane, so the saved chapter "3" at row 1 is started in
		// BukhariEnglishActivity.
		RuntimeEnvironment.setQualifiers("port");
		c.recreate();
		Intent i = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(BukhariEnglishActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("3", i.getStringExtra("index"));
		assertEquals(1, i.getIntExtra("row", -1));
	}
}
