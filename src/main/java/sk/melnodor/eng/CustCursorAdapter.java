package sk.melnodor.eng;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.nio.charset.Charset;

//the SBE database SQL table has a column where to apply the setSpan() backgrounds
public class CustCursorAdapter extends SimpleCursorAdapter{
	
public static final String LOG_TAG = "SahihBukhari";
SharedPreferences spref;
String tsize;
public int tsizeint;
int colIndexFrom;
int colIndex_ID;
int colIndexOffsets;
Context mctxt;

//use to get tag string for this row
long rowID;
	
public CustCursorAdapter(Context ctxt,int layout, android.database.Cursor c) {
        super(ctxt,layout, c,
          new String[] {"text"}, new int[] { R.id.rtview } ,0);
        
        //default is 16
     mctxt = ctxt;
     
     spref = PreferenceManager.getDefaultSharedPreferences(ctxt); 
    tsize = spref.getString("text_size_pref", "16");
    // The preference is stored as a string. A value that is not an integer makes parseInt throw.
    tsizeint = Integer.parseInt(tsize);
    
   // Only the text and _id indices are set here. colIndexOffsets keeps its default 0 until
   // swapCursorAndColumns sets it.
   if(c != null) {
        // store column indices of the "text" column and _id Col
        colIndexFrom=c.getColumnIndex("text");
        colIndex_ID=c.getColumnIndex("_id");
   }
    
}

@Override
public View newView(Context ctxt, Cursor c, ViewGroup vGroup){
        View v =  LayoutInflater.from(ctxt).inflate(R.layout.chapter_row, vGroup, false);
        TextView tv = (TextView)v.findViewById(R.id.tagview);
        	// Rows inflated while tags are hidden start out GONE. bindView later switches them
        	// between VISIBLE and INVISIBLE.
        	if(!Tags.showTags)
        		tv.setVisibility(View.GONE);
        return v;
}

@Override
public void bindView(View convertView, Context ctxt, Cursor c){
		//convertView is a ref to the view inflated from chapter_row.xml in newView()
		
		//set tagview
			TextView tgv = (TextView)convertView.findViewById(R.id.tagview);
		
			if(Tags.showTags) {
				rowID = c.getLong(colIndex_ID);
				// Tags.tagMap is keyed by the row's _id.
				if(Tags.tagMap.containsKey(rowID)) {
					tgv.setTextSize(tsizeint);
					tgv.setText(Tags.tagMap.get(rowID));
					tgv.setVisibility(View.VISIBLE);
				}
				else {
					tgv.setVisibility(View.INVISIBLE);
				}
			}
			else {
					tgv.setVisibility(View.INVISIBLE);
			}


			TextView tv = (TextView)convertView.findViewById(R.id.rtview);
			tv.setTextSize(tsizeint);
			int loop, count, index;
			int start, end;
			
			//set up text and bg colours
			if(colIndexOffsets >=0) {
				tv.setText(c.getString(colIndexFrom), TextView.BufferType.SPANNABLE);
				Spannable span_text = (Spannable)tv.getText();
				String[] str_offs = c.getString(colIndexOffsets).split(" ");
				Charset utf8 = Charset.forName("UTF-8");
				byte[] bytes = c.getString(colIndexFrom).getBytes(utf8);
				 
				// SQLite FTS offsets() returns groups of four integers: column, term, byte offset,
				// byte size. Index 2 and 3 of each group give the span in the text's UTF-8 bytes,
				// which are counted back into chars. In ASCII text, "0 0 5 4 0 1 12 3" gives
				// count 2 and the spans 5..9 and 12..15.
				index = 2;
				count = str_offs.length/4; 

				//colored highlighting of query words. Set colour to each word returned
				//by offsets(sbe)
				for(loop = 0; loop < count; loop++) {
					start = Integer.valueOf(str_offs[index]);
					end = new String(bytes, 0, start + Integer.valueOf(str_offs[index+1]), utf8).length();
					start = new String(bytes, 0, start, utf8).length();
					span_text.setSpan(new BackgroundColorSpan(0xff385e0f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					index+=4;
				}

			}
			
			else {
				tv.setText(c.getString(colIndexFrom));
			}
			
			// set the Button tag to Hadith rowid
			Button arabicBtn = (Button)convertView.findViewById(R.id.arabicbtn);
			// The row id travels with the button so its handler can look up the matching Arabic
			// text.
			arabicBtn.setTag(c.getLong(colIndex_ID));

}


	public void swapCursorAndColumns(Cursor c) {
	   
		//any cursor to swap into?
	   if(c != null) {
	    // store column indices of the "from" and "_id" columns and the last sbe.offsets(sbe) col if any
	    colIndexFrom=c.getColumnIndex("text");
	    colIndex_ID=c.getColumnIndex("_id");
	    // This is -1 for cursors without an offsets(sbe) column, such as book listings, which
	    // selects the plain-text branch in bindView.
	    colIndexOffsets=c.getColumnIndex("offsets(sbe)");
	   }
	   //call regular swap
	   super.swapCursor(c);
	}
	

	public void changetextsize() {
		//change text size manually. Use when orientation changes, for activity refresh

		spref = PreferenceManager.getDefaultSharedPreferences(mctxt);
		tsize = spref.getString("text_size_pref", "16");
		tsizeint = Integer.parseInt(tsize);
	}

}
