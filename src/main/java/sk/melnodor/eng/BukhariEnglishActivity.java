package sk.melnodor.eng;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;

/**
 * A single-pane host for one BukhariEnglish fragment placed in android.R.id.content. In landscape
 * with dual pane allowed, it hands its state to HadithReader.
 */
public class BukhariEnglishActivity extends HadithReaderMenu {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	//this activity is always single pane; a dual pane layout is built by HadithReader when needed
    	mDualPane = false;
		
    	try {
    		// If the package lookup fails, VERSIONCODE and VERSIONNAME keep their previous values.
    		VERSIONCODE = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            VERSIONNAME = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(this);
        //the preference disables dual pane, so its value is inverted
        pref_dualPane = !(spref.getBoolean("disable_dualpane", false));
        pref_fontsizebtn = spref.getBoolean("hide_fontsizebtn", false);
        pref_theme = spref.getString("pref_theme","Dark");
        
        // The theme must be set before super.onCreate so that it applies to the views created
        // there.
        if(pref_theme.equals("Dark")) {
        	setTheme(R.style.Theme_MySherlockThemeDark);
        }
        else {
        	setTheme(R.style.Theme_MySherlockThemeLight);
        }

        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
        	Intent intent = this.getIntent();
        	BukhariEnglish be;
            // For a search intent, the query becomes the index of a search view (3) starting at
            // row 0.
            if("android.intent.action.SEARCH".equals(intent.getAction())) {
        		String query = intent.getStringExtra("query");
        		new SearchRecentSuggestions(this, SBESearchSuggestionsProvider.AUTHORITY,
        				SBESearchSuggestionsProvider.MODE).saveRecentQuery(query, null);
        		be = BukhariEnglish.newInstance(query, SEARCH_VIEW, 0, 0);
        		cur_view = SEARCH_VIEW;
        		cur_index = query;
        		cur_chapter_row = 0;
        	} else {
        		// The extras are expected to hold view, index, row and offset. They are passed on
        		// unchanged as the fragment arguments.
        		be = new BukhariEnglish(); //need a fragment into which we can eventually put the arguments
        		be.setArguments(intent.getExtras());
        		
        		//Save the activity's current view
        		Bundle b=intent.getExtras();
    			cur_view = b.getInt("view");
    			cur_index = b.getString("index");
    			cur_chapter_row = b.getInt("row");
    			cur_chapter_row_offset = b.getInt("offset");
        	}	
    		getSupportFragmentManager().beginTransaction()
    		.add(android.R.id.content,be).commit();

        } else {
        	//the activity was recreated, e.g. after rotation
        	if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && pref_dualPane) {
					//make it dual pane: send the saved state to HadithReader and finish
					saveInstance_view = savedInstanceState.getInt("topView", HADITH_VIEW);
					saveInstance_index = savedInstanceState.getString("topIndex");
					saveInstance_row = savedInstanceState.getInt("topRow", 0);
					saveInstance_row_offset = savedInstanceState.getInt("topRowOffset", 0);
					saveInstance_dualPane = savedInstanceState.getBoolean("lastDualPane");

					sendIntentToShowChapter();
						
					// This activity closes after the hand-off, so only HadithReader shows the dual
					// pane layout.
					finish();
			}
    	}
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	if(Pref_Activity_Returned) {
    		// The flag is cleared first, so a later resume does not send the dual pane intent
    		// again.
    		Pref_Activity_Returned = false; //so that if it's resumed again, it isn't handled again
    		if(needsChangeinDualPane) {
    			BukhariEnglish be = (BukhariEnglish) getSupportFragmentManager().findFragmentById(android.R.id.content);
    		
    			saveInstance_view = be.getShownView();
	    		saveInstance_index = be.getShownIndex();
	    		int[] row_off = be.getShownRowAndOffset();
	    		saveInstance_row = row_off[0];
	    		saveInstance_row_offset = row_off[1];
	    			
	    		sendIntentToShowChapter();
    		}
    		
    	}
    	
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	//Save the state of current view in outState
    	BukhariEnglish be = (BukhariEnglish) getSupportFragmentManager().findFragmentById(android.R.id.content);
    	if(be != null) {
    		outState.putInt("topView", be.getShownView());
    		outState.putString("topIndex", be.getShownIndex());
			int[] ro = be.getShownRowAndOffset();
			outState.putInt("topRow", ro[0]);
			outState.putInt("topRowOffset", ro[1]);			
    	}

    	// lastDualPane is always stored, even when no fragment is attached.
    	outState.putBoolean("lastDualPane", mDualPane);
    	super.onSaveInstanceState(outState);
    }
    
    private void sendIntentToShowChapter() {
    	//send the state of top fragment to HadithReader, which builds the dual pane layout
		Intent intent = new Intent(this, HadithReader.class);
		intent.setAction("sk.melnodor.eng.intent.action.MAKEDUALPANE");
		intent.putExtra("view", saveInstance_view);
		intent.putExtra("index", saveInstance_index);
		intent.putExtra("row", saveInstance_row);
		intent.putExtra("offset", saveInstance_row_offset);
		// CLEAR_TOP removes activities above an existing HadithReader, this one included.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		//reuse an existing HadithReader instance at the top instead of creating another one
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);

	}
}
