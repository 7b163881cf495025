/*
 * Helpers shared by the Robolectric tests. They build HadithReader from the launcher intent, run
 * the main looper until the copy thread and loaders have delivered, and then click lists and menus
 * as a user would. next() builds an activity by hand from the intent the app recorded when it
 * started it.
 */
package sk.melnodor.eng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Window;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Starts the app as the launcher does and drives it as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the copy thread and the loaders run until done holds. */
	static void waitFor(BooleanSupplier done) {
		// Polls up to 500 times with a 10 ms sleep, about five seconds in all, and idles the main
		// looper each round so posted results arrive. The final assert fails the test if done
		// still doesn't hold.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	static Intent launchIntent() {
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("sk.melnodor.eng");
	}

	static HadithReader start(Intent intent) {
		final HadithReader a = Robolectric.buildActivity(HadithReader.class, intent).setup().get();
		// Returns only once the book list exists, which means after any first-run copy has
		// finished.
		waitFor(() -> a.findViewById(R.id.booklist) != null);
		return a;
	}

	/** The launcher's start, once the book list shows. */
	static ActivityController<HadithReader> launch() {
		ActivityController<HadithReader> c = Robolectric.buildActivity(HadithReader.class, launchIntent()).setup();
		waitFor(() -> c.get().findViewById(R.id.booklist) != null);
		return c;
	}

	static HadithReader start() {
		return launch().get();
	}

	/** Builds the activity that a started last, from the intent it sent. */
	static <T extends Activity> T next(Activity a, Class<T> c) {
		// getNextStartedActivity takes the recorded intent off the queue, so a second call returns
		// the one started after it.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** The shown chapter fragment, once its list has loaded. */
	static BukhariEnglish chapter(HadithReaderMenu a) {
		final BukhariEnglish be = (BukhariEnglish) a.getSupportFragmentManager()
				.findFragmentById(a.getChapterFragmentId());
		// Loaded means the adapter has rows, or the empty text is set and doesn't end in "...".
		waitFor(() -> be.getListAdapter().getCount() > 0
				|| emptyText(a).length() > 0 && !emptyText(a).endsWith("..."));
		return be;
	}

	static String emptyText(Activity a) {
		return ((TextView) a.findViewById(android.R.id.empty)).getText().toString();
	}

	/** Opens book n from the book list. */
	static BukhariEnglishActivity openBook(HadithReader a, int n) {
		ListView lv = (ListView) a.findViewById(R.id.booklist);
		// Book n sits at list position n - 1.
		lv.performItemClick(null, n - 1, n - 1);
		return next(a, BukhariEnglishActivity.class);
	}

	static void menu(Activity a, int id) {
		assertTrue(shadowOf(a).clickMenuItem(id));
		idle();
	}

	/** Picks an item of row pos's context menu. */
	static void context(HadithReaderMenu a, int pos, int id) {
		BukhariEnglish be = chapter(a);
		// The menu info is made by hand, as a long-press would make it, with the row's adapter id.
		// The activity reads it back through getMenuInfo.
		final AdapterContextMenuInfo info = new AdapterContextMenuInfo(null, pos,
				be.getListAdapter().getItemId(pos));
		a.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(id) {
			@Override
			public ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
		idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
