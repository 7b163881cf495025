/*
 * A list fragment that shows hadith rows for one of three views: a book (chapter), a search result
 * or a tag list. The view type and index come from the fragment arguments on first creation and
 * from saved state on recreation. A cursor loader is created from them and queries the database
 * helper, which is opened in onCreateView or onStart and closed in onStop and onDestroyView. When
 * loading finishes, the cursor is swapped into the adapter, titles and empty text are pushed to
 * the hosting activity, and the list is scrolled once to the row and pixel offset kept in
 * row_offset. Context menu actions share, bookmark or tag a row, or jump to its place in its book,
 * using the position and row id captured when an item is picked; most callbacks cast the activity
 * to HadithReaderMenu.
 */
package sk.melnodor.eng;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.Scanner;

public class BukhariEnglish extends SherlockListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	CustCursorAdapter cAdap;
	
	//cur_view: 2 = chapter, 3 = search, 4 = tag
	public int cur_view;
	public String cur_index;	//chapter number / searchstring / tag label.
	/**
	 * Set true in onCreate and after a deferred selection in onResume, and cleared by
	 * onLoadFinished once it has scrolled, so later deliveries from the same loader do not jump
	 * the list back to the saved row.
	 */
	private boolean lvRequiresRepositioning;
	/**
	 * Set by resetSelection when the fragment is not resumed or the adapter has too few rows yet;
	 * onResume then applies row_offset and clears it.
	 */
	private boolean onResumeSetSelection = false;
	/**
	 * True when onCreateView got no container and returned no view; callbacks that touch the list
	 * or the database check it first.
	 */
	public boolean viewContainerIsNull;
	/**
	 * The book number in the chapter view, or -1 for the search and tag views.
	 */
	private int loaderId;
	
	int[] row_offset = new int[2];    //[0] is row and [1] is offset used in listview.setselectionfromtop
	int tsize;
	
	TextView titleLeft;
	TextView titleRight;
	String searchString = "";
	
	int CODE_SB = 1;
	int RESULT_PREF_CHANGED = 1;
	
	/**
	 * Kept from the last context menu info, so the actions in onContextItemSelected still have a
	 * position and row id when getMenuInfo returns null.
	 */
	private int contextMenuSelectionPosition;
	private long contextMenuSelectionRowId;
	
	private DataBaseSBE dbsbe;
	
	private Tags mTagsObj;
	
	public static final String LOG_TAG = "SahihBukhari";
	
	/**
	 * Creates a new instance of BukhariEnglish
	 */
    public static BukhariEnglish newInstance(String index, int view_type, int row, int offset) {
    	BukhariEnglish f = new BukhariEnglish();
        
        //view_type: 2 = chapter, 3 = search, 4 = tag
    	if(row<0) {
    		// A negative row is stored as 0, so the saved selection is never negative.
    		row = 0;
    	}
    	
        // Supply info input as an argument.
        Bundle args = new Bundle();
        args.putString("index", index);
        args.putInt("view", view_type);
        args.putInt("row", row);
        args.putInt("offset", offset);
        f.setArguments(args);
        
        // The fields are also set directly so they hold values before onCreate runs; onCreate
        // reads them again from the arguments.
        f.cur_index = index;
        f.cur_view = view_type;
        f.row_offset[0] = row;
        f.row_offset[1] = offset;
        
        return f;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	//On first creation the values come from the arguments.
        //During recreation savedInstanceState is not null, so apply values from savedInstanceState
        if (savedInstanceState == null) {
        	// Without a "view" argument the fragment falls back to the chapter view.
        	cur_view = getArguments().getInt("view", HadithReaderMenu.HADITH_VIEW);
        	cur_index = getArguments().getString("index");
        	row_offset[0] = getArguments().getInt("row", 0);
        	row_offset[1] = getArguments().getInt("offset", 0);
        	// Both branches request repositioning so the first finished load restores the saved
        	// row and offset.
        	lvRequiresRepositioning = true;
        } 
        else {
        	cur_index = savedInstanceState.getString("curIndex");
        	cur_view = savedInstanceState.getInt("curView", -1);	//-1 shouldn't occur
        	row_offset[0] = savedInstanceState.getInt("curRow", 0);
        	row_offset[1] = savedInstanceState.getInt("curOffset", 0);
        	lvRequiresRepositioning = true;
        }
        setHasOptionsMenu(true);    //Fragment has menu
        
        mTagsObj = new Tags(getActivity());
        
        // The adapter starts with no cursor; onLoadFinished supplies one later.
        cAdap = new CustCursorAdapter(getActivity(), R.layout.chapter_row, null);
        
        setListAdapter(cAdap);
        dbsbe = new DataBaseSBE(getActivity());
    }
    
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// With no container there is no UI to build, so the flag makes the other lifecycle methods
    	// skip list and database work.
    	if (container == null) {
				viewContainerIsNull = true;
				return null;
		}
    	viewContainerIsNull = false;
    	// The database is opened here, before onActivityCreated starts the loader that uses dbsbe.
    	dbsbe.open(getActivity());
    	View v = inflater.inflate(R.layout.chapter, container, false);
    	// The preference hides both font size buttons.
    	if (((HadithReaderMenu) getActivity()).pref_fontsizebtn) {
    		v.findViewById(R.id.button_plus).setVisibility(View.GONE);
    		v.findViewById(R.id.button_minus).setVisibility(View.GONE);
    	}
    	return v;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(!viewContainerIsNull) {
	        registerForContextMenu(this.getListView());
	        switch(cur_view) {
	        case HadithReaderMenu.HADITH_VIEW:
	        	try{
	        		// cur_index is parsed as the book number and used as the loader id; if it is
	        		// not numeric, the catch reuses the current loaderId (0 on a new fragment).
	        		loaderId = Integer.valueOf(cur_index);
	        		getLoaderManager().initLoader(loaderId,null,this);
	        	} catch(NumberFormatException e) {
	        		getLoaderManager().initLoader(loaderId,null,this);
	        	}
	        	break;
	        case HadithReaderMenu.SEARCH_VIEW:
	        case HadithReaderMenu.TAG_VIEW:
	        	loaderId = -1;
	            // Search and tag views share id -1 and use restartLoader, so a new query replaces
	            // any earlier result held under that id instead of reusing it.
	            getLoaderManager().restartLoader(loaderId,null,this);
	        }    	
        }
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	if(!viewContainerIsNull) {
    		// onStop closes the database, so it is reopened when the fragment becomes visible
    		// again.
    		if(!dbsbe.isOpen()) {
    			dbsbe.open(getActivity());
    		}
    	}
    }

    @Override
    public void onResume() {
    	super.onResume();
    	if(!viewContainerIsNull) {
    		((HadithReaderMenu)getActivity()).setCur_View(this.cur_view);
    		((HadithReaderMenu)getActivity()).setCur_Index(this.cur_index);
    	}

    	//if resetSelection was called when fragment was not in resumed state, onResumeSetSelection was set to true.
    	//The selection will be set with newly changed selection at that time.
    	if(onResumeSetSelection) {
    		//setListAdapter is working asynchronously. sometimes it might be ready after setSelectionFromTop is
			//executed. in that case, the listview would reset to top.
			if(this.getListAdapter().getCount() > row_offset[0])
				getListView().setSelectionFromTop(row_offset[0], row_offset[1]);
			// Repositioning is requested again because the adapter may still be empty here; the
			// next onLoadFinished then applies row_offset.
			onResumeSetSelection = false;
			lvRequiresRepositioning = true;	//set it to true for onLoadFinished
    	}
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
        outState.putString("curIndex", cur_index);
        outState.putInt("curView", cur_view);
        outState.putInt("curRow", row_offset[0]);
        outState.putInt("curOffset", row_offset[1]);
    }
    
    @Override
    public void onPause() {
    	getShownRowAndOffset();	//update row_offset. otherwise if this fragment is made invisible
    							//row_offset would be called with an invisible lv and would return 0,0
    	super.onPause();
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	// The database is closed whenever the fragment stops; onStart reopens it.
    	dbsbe.close();
    }
    
    @Override
    public void onDestroyView() {
    	// The adapter's cursor is cleared before the view goes away.
    	cAdap.swapCursorAndColumns(null);
    	super.onDestroyView();
    	dbsbe.close();
    	((HadithReaderMenu)getActivity()).setSubTitleText(null);
    }
    
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		((HadithReaderMenu)getActivity()).setTitleCount(-1);
		((HadithReaderMenu)getActivity()).setTitleProgressBar(true);
		switch(cur_view) {
		case HadithReaderMenu.HADITH_VIEW:
			// Index "0" is the first-launch screen, so no loading text is shown and the progress
			// bar is turned off.
			if(cur_index.equals("0")) {
				((HadithReaderMenu)getActivity()).setTitleProgressBar(false);
			}
			else {
				((HadithReaderMenu)getActivity()).setSubTitleText("Loading book " + this.getShownIndex()+"...");
				setEmptyText("Loading book " + this.getShownIndex()+"...");
			}
			break;
		case HadithReaderMenu.SEARCH_VIEW:
			((HadithReaderMenu)getActivity()).setSubTitleText("Searching for \""+ this.getShownIndex()+"\"...");
			setEmptyText("Searching for \""+ this.getShownIndex()+"\"...");
			break;
		case HadithReaderMenu.TAG_VIEW:
			((HadithReaderMenu)getActivity()).setSubTitleText("Loading tag "+ this.getShownIndex()+"...");
			setEmptyText("Loading tag "+ this.getShownIndex()+"...");
		}
		// The id and args parameters are not used; the loader gets the database helper, the table
		// name, cur_index and cur_view.
		return new CustCursorLoader(getActivity(),dbsbe,"sbe",null, null, this.cur_index, this.cur_view);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// A result can arrive after the view or activity is gone, and then nothing is updated.
		if(viewContainerIsNull || getActivity() == null || getView() == null) {
			return;
		}
    	// A null cursor clears the list, shows "No hadith found." and resets the title count.
    	if(cursor == null) {
    		cAdap.swapCursorAndColumns(null);
    		setEmptyText("No hadith found.");
    		((HadithReaderMenu)getActivity()).setTitleCount(-1);
    		((HadithReaderMenu)getActivity()).setTitleProgressBar(false);
    	}
    	else {
    		int count = cursor.getCount();
    		switch(cur_view) {
	    	case HadithReaderMenu.HADITH_VIEW:	//chapter
		    	// Book n takes its subtitle from chapters_array[n-1]; for example, index "5" shows
		    	// element 4, and "0" sets no subtitle.
		    	if(Integer.valueOf(cur_index) > 0) {
		        	((HadithReaderMenu)getActivity()).setSubTitleText(
		        			getResources().getStringArray(R.array.chapters_array)[Integer.valueOf(cur_index)-1]);
		    	}
		        	
		    	if(!cur_index.equals("0")) {
		    		setEmptyText("");
		    	}
		    	else {
		    		// Index "0" shows the title text as the empty view instead of a list.
		    		setEmptyText("Sahih Al-Bukhari\nTranslator: M.M. Khan");	//for first launch
		    	}
		    	break;
	    	case HadithReaderMenu.SEARCH_VIEW:	//search
	    		//for search, cur_index = search string, so set the subTitle appropriately
	    		((HadithReaderMenu)getActivity()).setSubTitleText("Search: " + cur_index);
	    		// The toast reports the row count of every search, including 0.
	    		Toast.makeText(getActivity(), count + " hadith(s) found.", Toast.LENGTH_LONG).show();

	    		if(count == 0)
	    			setEmptyText("Searched for: " + cur_index + "\nNo hadith found.");
	    		else
	    			setEmptyText("");
	    		break;
	    	case HadithReaderMenu.TAG_VIEW:
	    		((HadithReaderMenu)getActivity()).setSubTitleText("Tag: " + cur_index);
	    		if(count == 0)
	    			setEmptyText("Tag "+cur_index+"\nNo hadith found");
	    	}
	    		
        	// An empty result is swapped in too: the loader has closed the cursor before it.
        	cAdap.swapCursorAndColumns(cursor);
        	((HadithReaderMenu)getActivity()).setTitleCount(count);
    		((HadithReaderMenu)getActivity()).setTitleProgressBar(false);
    		//setListAdapter is working asynchronously. sometimes it might be ready after setSelectionFromTop is
    			//executed. in that case, the listview would reset to top.
    		if(lvRequiresRepositioning){
    			// The saved selection is applied once per request, after the cursor is in the
    			// adapter, so the list has rows to scroll to.
    			getListView().setSelectionFromTop(row_offset[0], row_offset[1]);
    			lvRequiresRepositioning = false;
    		}
    	}
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		cAdap.swapCursorAndColumns(null);
	}
	
    @Override
    public void setEmptyText(CharSequence str) {
    	// The empty view is looked up in the activity by android.R.id.empty rather than inside the
    	// fragment's own view.
    	TextView tv = (TextView)getActivity().findViewById(android.R.id.empty);
    	tv.setText(str);
    }
	
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        	Toast.makeText(getActivity(), "Touch and hold to share", Toast.LENGTH_LONG).show();
    }
    
    //get the index of this fragment i.e. chapter number/search string/tag label
    public String getShownIndex() {
    	// Reads the creation arguments rather than cur_index.
    	return getArguments().getString("index");
    }
    public int getShownView() {
    	return getArguments().getInt("view");
    }

    //get the current row and view offset of the shown list
    public int[] getShownRowAndOffset() {
    	// Without a view the stored values are returned unchanged.
    	if(viewContainerIsNull) {
    		return row_offset;
    	}
    	
    	ListView lv = this.getListView();
    	if(lv != null) {
    		// The row is the first visible position, and the offset is the top of the first child
    		// in pixels (negative when it is partly scrolled off, 0 when there is no child);
    		// together they feed setSelectionFromTop.
    		row_offset[0] = lv.getFirstVisiblePosition();
    		View v = lv.getChildAt(0);    //v could be null
    		row_offset[1] = (v == null) ? 0 : v.getTop();
    	}
    	
    	// The fragment's own array is returned, so a caller's writes change this fragment's saved
    	// position.
    	return row_offset;
    }

    /*
     * return the text (hadith) of selected row (position) in the visible lv
     */
	public String getItemText(int position) {
    	// The adapter's cursor is moved to the position and its "text" column is read; the cursor
    	// stays at that position afterwards.
    	Cursor c = ((CustCursorAdapter)(this.getListAdapter())).getCursor();
    	c.moveToPosition(position);
    	return c.getString(c.getColumnIndex("text"));
	}
	
	/*
	 * return the current cursor of the list adapter
	 */
	public Cursor getCursor() {
		return ((CustCursorAdapter)(this.getListAdapter())).getCursor();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// With no tags defined, exporting and deleting tags are disabled.
		if(mTagsObj != null && Tags.mTagArray.size() == 0) {
			menu.findItem(R.id.expotags).setEnabled(false);
			menu.findItem(R.id.deltag).setEnabled(false);
		} else {
			menu.findItem(R.id.expotags).setEnabled(true);
			menu.findItem(R.id.deltag).setEnabled(true);
		}
		
		// In the search view the listgp group is hidden and the add-all item is shown; every other
		// view does the reverse.
		if(cur_view == HadithReaderMenu.SEARCH_VIEW) {
			menu.setGroupVisible(R.id.listgp, false);
			menu.findItem(R.id.addall).setVisible(true);
		}
		else {
			menu.setGroupVisible(R.id.listgp, true);
			menu.findItem(R.id.addall).setVisible(false);
		}	
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
		case R.id.addall:
			Cursor cur = ((CustCursorAdapter)(this.getListAdapter())).getCursor();
			// A missing or empty result makes add-all do nothing.
			if(cur == null || cur.getCount() < 1) {
				return true;
			}
			mTagsObj.addall(getActivity(), cur);
			return true;
		default:
		    return super.onOptionsItemSelected(item);
		}
	}
	
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	// The activity builds the shared menu, and items that do not fit the current view are then
    	// removed.
    	getActivity().onCreateContextMenu(menu, v, menuInfo);	//call code in HadithReaderMenu 
    	
    	if(Tags.mTagArray.size() == 0) 
    		menu.removeItem(R.id.addrem);
    	
    	if(cur_view != HadithReaderMenu.SEARCH_VIEW)
    		menu.removeItem(R.id.addall);
    	
    	if(cur_view == HadithReaderMenu.SEARCH_VIEW)
    		menu.removeItem(R.id.bmark);

    	if(cur_view == HadithReaderMenu.HADITH_VIEW) {
    		menu.removeItem(R.id.showinbook);
    	}		
    }
    
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
    	//save the position and rowId only if menu info is available
    	AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    	// When the menu info is null, the position and row id from the previous selection are
    	// reused.
    	if(acmi != null) {
    		contextMenuSelectionPosition = acmi.position;
    		contextMenuSelectionRowId = acmi.id;
    	}

    	switch (item.getItemId()) {
    	case R.id.email:
    		((HadithReaderMenu)getActivity()).shareEmail(getItemText(contextMenuSelectionPosition), "Sahih Al-Bukhari","");
    		return true;
    	case R.id.sms:
    		((HadithReaderMenu)getActivity()).shareSMS(getItemText(contextMenuSelectionPosition));
    		return true;
    	case R.id.clipboard:
    		((HadithReaderMenu)getActivity()).copyToClipboard(getItemText(contextMenuSelectionPosition));
    		return true;
    	case R.id.shareopt:
    		((HadithReaderMenu)getActivity()).shareOtherOptions(getItemText(contextMenuSelectionPosition));
    		return true;

    	case R.id.bmark:
    		// The bookmark stores the row id and list position of the selected row.
    		setBookmark(contextMenuSelectionRowId, contextMenuSelectionPosition);
    		return true;
    		
    	case R.id.addrem:
    		mTagsObj.editTagList(contextMenuSelectionRowId, getActivity());
    		return true;
    		
    	case R.id.newtag:
    		mTagsObj.createNewTag(getActivity(), contextMenuSelectionRowId, false, null);
    		return true;
            
    	case R.id.addall:
    		
    		// Adds every row of the current cursor.
    		mTagsObj.addall(getActivity(), ((CustCursorAdapter)(this.getListAdapter())).getCursor());
    		return true;
    		
    	case R.id.showinbook:
    		// The row id and the hadith text are passed; the text's first line locates the book
    		// and number.
    		showHadithInBook(contextMenuSelectionRowId, getItemText(contextMenuSelectionPosition));
    		return true;

    	case R.id.error:
    		Toast.makeText(getActivity(), "Please add a description of the error found in the email", Toast.LENGTH_LONG).show();
    		((HadithReaderMenu)getActivity()).shareEmail(
    				"[Describe the error]\n\n\n\n\n"+ getItemText(contextMenuSelectionPosition),
    				"Sahih Al-Bukhari:Error", HadithReaderApplication.FEEDBACK_EMAIL);
    		return true;
    	
        default:
            return super.onContextItemSelected(item);
        }
    }

    private void showHadithInBook(long rowId, String text) {
    	//extract the first line of hadith, since the hadith number and book name are present in that
    	String[] firstLineArray = new Scanner(text).nextLine().split(", ");
    	String[] bookNumArray = firstLineArray[1].split(" ");
    	String hadithNumber = firstLineArray[2].split(" ")[1].replace(":", "");
    	    	
    	int booknum = Integer.parseInt(bookNumArray[1]);
    	// Only book numbers 1 to 93 are accepted; anything else shows an error toast and opens
    	// nothing.
    	if(booknum < 1 || booknum > 93) {
        	Toast.makeText(getActivity(), "Unexpected error. Probably a bug. Please report to the developer", Toast.LENGTH_LONG).show();
    	}
    	else {
    		// If no row matches, pos stays 0 and the book opens at its top.
    		int pos = 0;    //position of the hadith within its book
			//loop over hadith number (num) column in book of bookNumArray
			if(dbsbe.isOpen()) {
				Log.d(LOG_TAG,"showHadithInBook(): dbsbe is open.");
			} else {
				Log.d(LOG_TAG,"showHadithInBook(): dbsbe is closed. Opening...");
				dbsbe.open(getActivity());
			}
			Cursor c = dbsbe.fetchHadithNumbersByBookNumber(bookNumArray[1]);

			if(c != null && c.getCount() >= 1) {
				int colIndex = c.getColumnIndex("num");
				if(c.moveToFirst()) {
					do {
						// Every row is scanned, so if a number appears twice, the last match
						// decides the position.
						if(c.getString(colIndex).equals(hadithNumber)) {
							pos = c.getPosition();
						}
					} while(c.moveToNext());
				}
				c.close();
			} else {
				if(c != null) {
					c.close();
				}
			}
			
			//now show the appropriate book and set the selection...
			Log.d(LOG_TAG,"ShowInBook() Book/Number/Position: "+bookNumArray[1]+"/"+hadithNumber+"/"+pos);
			((HadithReaderMenu)getActivity()).showChapterFragment(bookNumArray[1], HadithReaderMenu.HADITH_VIEW, pos, 0);	
    	} 

    }

    /*
     * Saves the current view, index, rowId and rowPosition in preferences.
     */
    private void setBookmark(long rowId, int rowPosition) {
		// The bookmark goes into the default shared preferences; commit writes it synchronously
		// before the toast.
		SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		SharedPreferences.Editor editor = spref.edit();
		editor.putInt("pref_bookmark_view", cur_view);
		editor.putString("pref_bookmark_index", cur_index);
		editor.putLong("pref_bookmark_rowId", rowId);
		editor.putInt("pref_bookmark_rowPosition", rowPosition);
		editor.commit();
		Toast.makeText(getActivity(), "Bookmarked.", Toast.LENGTH_LONG).show();
	}
    
    
    /**
     * row_offset is updated first in every case, so even without a view the values are kept for
     * later use.
     */
    public void resetSelection(int row, int offset) {
		//setListAdapter is working asynchronously. sometimes it might be ready after setSelectionFromTop is
		//executed. in that case, the listview would reset to top.
		row_offset[0] = row;
		row_offset[1] = offset;
		if(viewContainerIsNull) {
			return;
		}
		// The selection is applied at once only when the fragment is resumed and the row exists;
		// otherwise it is deferred to onResume.
		if(isResumed() && this.getListAdapter().getCount() > row_offset[0])
			getListView().setSelectionFromTop(row_offset[0], row_offset[1]);
		else
			onResumeSetSelection = true;
    }
    
    public void resetSelectionToRowId(Long rId) {
    	ListAdapter lA = this.getListAdapter();
    	// An empty adapter leaves the selection unchanged.
    	if(lA.getCount() > 0) {
    		Cursor c = ((CustCursorAdapter) lA).getCursor();
    		if(c != null) {
	    		int colIndex = c.getColumnIndex("_id");
    			int rIdPos = -1;
    			if(c.moveToFirst()) {
    				do {
    					// Rows are compared by their "_id" column; the scan runs to the end, so
    					// the last matching row wins.
    					if(c.getLong(colIndex) == rId) {
    						rIdPos = c.getPosition();
    					}
    				} while(c.moveToNext());
    			}
    			// A found row is shown at the top of the list with offset 0.
    			if(rIdPos >= 0) {
    				resetSelection(rIdPos,0);
    			}
    			else {
    				//no row with given id found (perhaps it has been deleted). Show a toast
    				Toast.makeText(getActivity(), "Bookmarked hadith in the Tag list was not found. ", Toast.LENGTH_LONG).show();
    			}
    		}
    	}
    }



}
