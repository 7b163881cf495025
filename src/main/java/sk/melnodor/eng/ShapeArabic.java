/*
 * A single static helper that removes or keeps the tashkeel and can join the letters.
 */
package sk.melnodor.eng;

import android.icu.text.ArabicShaping;
import android.icu.text.ArabicShapingException;

/**
 * Prepares Arabic text for the Arabic dialog.
 */
public class ShapeArabic {

	/**
	 * Drops the tashkeel (harakat, U+064B to U+0652) unless showTashkeel is set. With join set,
	 * the letters are also turned into their joined presentation forms, for fonts that do not
	 * join them by themselves.
	 */
	public static String shapesome(String text, boolean showTashkeel, boolean join) {
		// The character class removes each mark on its own, wherever it stands in a word.
		String s = showTashkeel ? text : text.replaceAll("[\u064B-\u0652]", "");
		if (join) {
			try {
				// If shaping throws, the stack trace is printed and the text is returned filtered
				// but unjoined.
				s = new ArabicShaping(ArabicShaping.LETTERS_SHAPE).shape(s);
			} catch (ArabicShapingException e) {
				e.printStackTrace();
			}
		}
		return s;
	}
}
