/*
 * Robolectric tests that a change made on the settings screen reaches the screen that opened it.
 * The settings helper opens PreferencesAct from the menu, changes one preference, then passes that
 * activity's result back to the opener between a pause and a resume, as a real return does. The
 * tests then check the theme restart, the row text size, the tag labels, the font size buttons and
 * the leaving of dual pane.
 */
package sk.melnodor.eng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

public class SettingsTest extends AppTestBase {

	/** Opens Settings from the menu, sets one, and comes back as the user does. */
	static void settings(ActivityController<? extends HadithReaderMenu> c, String key, Object value) {
		HadithReaderMenu a = c.get();
		menu(a, R.id.settings);
		Intent i = shadowOf(a).getNextStartedActivity();
		PreferencesAct p = Robolectric.buildActivity(PreferencesAct.class, i).setup().get();
		Preference pref = p.findPreference(key);
		// Booleans go to checkbox preferences and everything else to list preferences as strings,
		// so a key of another type throws ClassCastException.
		if (value instanceof Boolean)
			((CheckBoxPreference) pref).setChecked((Boolean) value);
		else
			((ListPreference) pref).setValue((String) value);
		// Pause, result, resume is the order of a real return; the opener reacts to the result
		// when it comes back.
		c.pause();
		shadowOf(a).receiveResult(i, shadowOf(p).getResultCode(), null);
		c.resume();
		idle();
	}

	static ActivityController<BukhariEnglishActivity> book(int n) {
		HadithReader a = start();
		// The index goes in as a string; on this screen the book opens in its own activity, whose
		// intent is built here.
		a.showChapterFragment(String.valueOf(n), HadithReaderMenu.HADITH_VIEW, 0, 0);
		ActivityController<BukhariEnglishActivity> c = Robolectric.buildActivity(
				BukhariEnglishActivity.class, shadowOf(a).getNextStartedActivity()).setup();
		// Waiting for the chapter makes sure its list exists before any row is read.
		chapter(c.get());
		return c;
	}

	static View row(HadithReaderMenu a, int id) {
		BukhariEnglish be = chapter(a);
		// Builds a fresh view for row 0 from the adapter, so the latest settings apply without a
		// layout pass.
		return be.getListAdapter().getView(0, null, be.getListView()).findViewById(id);
	}

	@Test
	public void aNewThemeRestartsTheActivity() {
		ActivityController<HadithReader> c = launch();
		HadithReader a = c.get();
		settings(c, "pref_theme", "Light");
		// A theme change recreates the activity, so the controller now holds another instance.
		assertNotSame(a, c.get());
		assertEquals(R.style.Theme_MySherlockThemeLight, c.get().getThemeResId());
	}

	@Test
	public void textSizeRedrawsTheRows() {
		ActivityController<BukhariEnglishActivity> c = book(1);
		settings(c, "text_size_pref", "24");
		assertEquals(24f, ((TextView) row(c.get(), R.id.rtview)).getTextSize(), 0.01);
	}

	@Test
	public void showTagsHidesAndShowsTheLabels() {
		ActivityController<BukhariEnglishActivity> c = book(1);
		// The label:ids line tags hadith 1, the first row of book 1.
		new Tags(c.get()).stringToTags("daily:1");
		settings(c, "show_tags", false);
		// Hidden labels are INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, row(c.get(), R.id.tagview).getVisibility());
		settings(c, "show_tags", true);
		TextView tags = (TextView) row(c.get(), R.id.tagview);
		assertEquals(View.VISIBLE, tags.getVisibility());
		assertEquals("daily", tags.getText().toString());
	}

	@Test
	public void fontSizeButtonsHideAndShow() {
		ActivityController<HadithReader> h = launch();
		settings(h, "hide_fontsizebtn", true);
		h.get().showChapterFragment("2", HadithReaderMenu.HADITH_VIEW, 0, 0);
		ActivityController<BukhariEnglishActivity> c = Robolectric.buildActivity(
				BukhariEnglishActivity.class, shadowOf(h.get()).getNextStartedActivity()).setup();
		assertEquals(View.GONE, c.get().findViewById(R.id.button_plus).getVisibility());
		assertEquals(View.GONE, c.get().findViewById(R.id.button_minus).getVisibility());
		settings(c, "hide_fontsizebtn", false);
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.button_plus).getVisibility());
	}

	@Test
	@Config(qualifiers = "land")
	public void turningDualPaneOffMovesTheBookToItsOwnActivity() {
		ActivityController<HadithReader> c = launch();
		c.get().showChapterFragment("13", HadithReaderMenu.HADITH_VIEW, 2, 0);
		idle();
		chapter(c.get());
		settings(c, "disable_dualpane", true);
		// With dual pane off the chapter pane is removed, and the book it showed reopens in its
		// own activity under the same index.
		assertEquals(null, c.get().findViewById(R.id.chapter));
		Intent i = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(BukhariEnglishActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("13", i.getStringExtra("index"));
	}
}
