/*
 * A manual run that starts the app from its launcher intent, then prints the action bar title and
 * every book list entry to standard output.
 */
package sk.melnodor.eng;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start (README): launches HadithReader as the launcher does, lets the first-run copy
 * finish, and prints what the screen shows. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("sk.melnodor.eng");
		HadithReader activity = Robolectric.buildActivity(HadithReader.class, launch).setup().get();
		ListView books = null;
		// Polls like AppTestBase.waitFor, up to 500 rounds of 10 ms, but never fails: if the list
		// doesn't appear, only the title is printed.
		for (int i = 0; i < 500 && books == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			books = (ListView) activity.findViewById(R.id.booklist);
		}
		System.out.println("Title: " + activity.getSupportActionBar().getTitle());
		for (int i = 0; books != null && i < books.getAdapter().getCount(); i++)
			System.out.println(books.getAdapter().getItem(i));
	}
}
