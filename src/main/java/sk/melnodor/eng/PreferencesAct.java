/*
 * The result is set as soon as the screen is created, so every way of leaving it, the back key
 * included, reports RESULT_OK.
 */
package sk.melnodor.eng;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * The settings screen. It always returns RESULT_OK, so HadithReaderMenu applies the settings on
 * return.
 */
public class PreferencesAct extends SherlockPreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		setResult(RESULT_OK);
	}
}
