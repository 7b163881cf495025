/*
 * Checks the Arabic dialog of a hadith row: its header, how the font and tashkeel settings change
 * the text, the size buttons, and the toast for a row with no Arabic.
 */
package sk.melnodor.eng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ArabicTest extends AppTestBase {

	/** Taps the Arabic button of row pos and returns the dialog's text view. */
	static TextView arabic(BukhariEnglishActivity b, int pos) {
		BukhariEnglish be = chapter(b);
		be.getListAdapter().getView(pos, null, be.getListView()).findViewById(R.id.arabicbtn).performClick();
		return (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_content);
	}

	static boolean hasTashkeel(CharSequence s) {
		// Counts as tashkeel both the combining marks U+064B to U+0652 and the presentation forms
		// U+FE70 to U+FE7F, where the shaped marks land.
		return s.toString().matches("(?s).*[\u064B-\u0652\uFE70-\uFE7F].*");
	}

	@Test
	public void theDialogShowsTheHeaderAndTheTextInTheChosenFontAndTashkeel() {
		HadithReader a = start();
		BukhariEnglishActivity b = openBook(a, 1);
		TextView text = arabic(b, 0);
		assertEquals("Volume 1, Book 1, Number 1",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_header)).getText());
		assertTrue(hasTashkeel(text.getText()));
		// With the default settings the text is fully joined, so only whitespace and presentation
		// forms remain.
		assertTrue(text.getText().toString().matches("[\\s\uFE70-\uFEFF]+"));
		assertNotEquals(new TextView(b).getTypeface(), text.getTypeface());

		// The settings screen: the default font and no tashkeel.
		menu(b, R.id.settings);
		PreferencesAct p = next(b, PreferencesAct.class);
		((ListPreference) p.findPreference("arabic_font_pref")).setValue("-1");
		((CheckBoxPreference) p.findPreference("show_tashkeel")).setChecked(false);
		// The changed settings apply to the next dialog: the text starts with plain letters from
		// the U+0600 block instead of presentation forms, and has no marks.
		text = arabic(b, 0);
		assertFalse(hasTashkeel(text.getText()));
		assertTrue(text.getText().toString().startsWith("\u0646\u0635"));
		// Font "-1" leaves the TextView's default typeface.
		assertEquals(new TextView(b).getTypeface(), text.getTypeface());
	}

	@Test
	public void plusAndMinusChangeTheSizeThatDismissKeeps() {
		BukhariEnglishActivity b = openBook(start(), 1);
		TextView text = arabic(b, 1);
		float size = text.getTextSize();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.dlg_plus).performClick();
		d.findViewById(R.id.dlg_plus).performClick();
		d.findViewById(R.id.dlg_minus).performClick();
		// Two taps up and one down leave one step, which here is 1 pixel.
		assertEquals(size + 1, text.getTextSize(), 0.01);
		d.findViewById(R.id.dlg_dismiss).performClick();
		assertFalse(d.isShowing());
		// The new size outlives the dialog: the next dialog opens at it.
		assertEquals(size + 1, arabic(b, 0).getTextSize(), 0.01);
	}

	@Test
	public void aHadithWithoutArabicSaysSo() {
		BukhariEnglishActivity b = openBook(start(), 1);
		BukhariEnglish be = chapter(b);
		be.getListAdapter().getView(2, null, be.getListView()).findViewById(R.id.arabicbtn).performClick();
		assertEquals("No arabic text found for this hadith.", toast());
	}
}
