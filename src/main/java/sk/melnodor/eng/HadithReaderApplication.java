/*
 * Holds constants shared across the app: the feedback address and the lines that frame an exported
 * tag file.
 */
package sk.melnodor.eng;

import android.app.Application;

/**
 * The app's Application. It holds the feedback address and the header and end lines of an
 * exported tag file.
 */
public class HadithReaderApplication extends Application {

	public static final String FEEDBACK_EMAIL = "feedback@example.com";

	// importTags looks for a line whose first word is TAGEXPORT_VER_INIT and whose second is
	// TAGEXPORT_VER.
	public static final String TAGEXPORT_VER_INIT = "SBETagExport";
	public static final String TAGEXPORT_VER = "1";
	/**
	 * This is the header line as written, the two words joined by one space: "SBETagExport 1".
	 */
	public static final String TAGEXPORT_VER_STR = TAGEXPORT_VER_INIT + " " + TAGEXPORT_VER;
	public static final String TAGEXPORT_SEC_END = "[end]";
}
