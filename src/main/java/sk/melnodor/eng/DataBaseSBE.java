/*
 * Wraps the app's SQLite file sbe.sqlite for the hadith text, full-text search, the Arabic table
 * and user tag tables. open() must run before any query method, since each one uses the sbedb
 * handle it sets; close() releases it through the helper. Tags live as one table per tag holding
 * rowids of the main table, with each tag name listed in TagRegister. checkifDBexist reads the
 * stored file version without the helper and turns it into one of the three status codes below.
 */
package sk.melnodor.eng;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

//This class takes from DataBaseHelper enabling direct querys on the database "sbe" created there
public class DataBaseSBE { 
	
private static final String LOG_TAG = "SahihBukhari";	
	
private SQLiteDatabase sbedb = null;
private DataBaseHelper dbhelper;
public String DBPath;
/**
 * A stored file whose version differs from this value is reported as DB_NEEDREPLACE by
 * checkifDBexist.
 */
static final int DB_VERSION = 3;

static final int DB_NONE = 0;
static final int DB_EXISTS = 1;
static final int DB_NEEDREPLACE = 2;

public static final String SQLDBN = "sbe.sqlite";

public static final String MAINTABLE = "sbe";
public static final String TAGREGISTER = "TagRegister";
public static final String ARABIC_TABLE = "arabictable";

//row names for tables of interest
public static final String MAINTABLE_BOOK_COL = "book";
public static final String MAINTABLE_HADITH_COL = "text";
public static final String ARABIC_TABLE_COL = "text";
public static final String TAGREGISTER_COL = "tags"; 
public static final String TAGTABLE_COL = "abs_seq"; // registered tag table
public static final String MAINTABLE_NUMBER_COL = "num";
public static final String BOOKNAME_TABLE = "booknames";
	

//true if the arabic table in SQLDBN is windows 1256 encoded
public static final boolean arabicTableEncodingWindows1256 = false;

public DataBaseSBE(Context ctxt) {
	DBPath = ctxt.getDatabasePath(SQLDBN).getAbsolutePath();
}

public boolean deleteSQLiteDb(Context ctxt) {
	return ctxt.deleteDatabase(SQLDBN);
}

/**
 * An SQLException here is only logged, so sbedb keeps its previous value, which is null before the
 * first successful open.
 */
public void open(Context ctxt) {
	
	try{
	dbhelper = new DataBaseHelper(ctxt);
	sbedb = dbhelper.getWritableDatabase();
	}
	catch(SQLException e) {
		Log.d(LOG_TAG, "DataBaseSBE-open(): dbhelp.openDataBase exception");
	}
}

public boolean isOpen() {
	return sbedb.isOpen();
}

/**
 * The null check lets close() run before any open; the helper's close() also closes sbedb.
 */
public void close () {
	if (sbedb == null)
		return;
	
	if(sbedb.isOpen()) {
		dbhelper.close();
	}
}

/**
 * Only tablename is quoted, so rowname must be a plain identifier. ON CONFLICT REPLACE deletes an
 * existing row with the same value before inserting, so each value is stored once, under a new
 * _id.
 */
public void createTable (String tablename, String rowname) {
	
	sbedb.execSQL("CREATE TABLE " + quoteIdentifier(tablename) + " (_id integer primary key autoincrement, "
			+ rowname + " long not null, UNIQUE(" + rowname + ") ON CONFLICT REPLACE);");
}

// return true if a row exists in a table
public boolean checkIfRowExists(String Table, String col, String row) {
	// Only the value is a bound argument; Table and col go into the SQL as they are.
	Cursor c = sbedb.query(Table, new String[] { col }, col+" = ?", new String[] { row },
			null, null, null);
	
	if(c.getCount() > 0) {
		c.close();
		return true;
	}
	else {
		c.close();
		return false;
	}
}

/**
 * TagRegister is built by createTable, so registering an existing tag replaces its row instead of
 * adding a second one.
 */
public void registerTag(String tag) {
	ContentValues initialValues = new ContentValues();
	initialValues.put(TAGREGISTER_COL, tag);
    sbedb.insert(TAGREGISTER, null, initialValues);
}

/**
 * IF EXISTS makes the drop a no-op when the tag table was never created, after its register row is
 * removed.
 */
public void dropTagTable(String tagTableName) {

	sbedb.delete(TAGREGISTER, TAGREGISTER_COL + "=?", new String[] { tagTableName });
	sbedb.execSQL("DROP TABLE IF EXISTS " + quoteIdentifier(tagTableName));
}

/**
 * Doubles embedded quotes so any tag name is one identifier: my"tag becomes "my""tag".
 */
private static String quoteIdentifier(String name) {
	return "\"" + name.replace("\"", "\"\"") + "\"";
}

/**
 * Rows are appended to the caller's list without clearing it; an SQLException ends the read
 * silently.
 */
public void fetchAllTags (ArrayList<String> mAL) {

	try {
	Cursor c =
        sbedb.query(TAGREGISTER, new String[] {TAGREGISTER_COL}, null, null,
                null, null, null);
	if(c.moveToFirst()) {
		do {
		mAL.add(c.getString(c.getColumnIndex(TAGREGISTER_COL)));
		} while(c.moveToNext());
	}
	if(c != null)
		c.close();
	}
	catch(SQLException e) {;}
}

public void addRowToTagTable(String tagTable,long rowid) {
	ContentValues initialValues = new ContentValues();
	initialValues.put(TAGTABLE_COL, rowid);
	sbedb.insert(quoteIdentifier(tagTable), null, initialValues);
}

public void delRowFromTagTable(String tagTable,long rowid) {
	sbedb.delete(quoteIdentifier(tagTable), TAGTABLE_COL + "=" + rowid, null);
}

public Cursor fetchRowsFromTagTable(String tagTable) {
	return sbedb.query(quoteIdentifier(tagTable), new String[] { TAGTABLE_COL }, null, null, null, null, null);
}

/**
 * Returns null unless the tag is in TagRegister. The join maps each stored abs_seq to the main
 * table's rowid, exposed as _id for cursor adapters.
 */
public Cursor fetchTagedRows(String tagTable) {

	Cursor c = null;
	
	if(checkIfRowExists(TAGREGISTER, TAGREGISTER_COL, tagTable)) {
		// SELECT sbe.rowid AS _id, sbe.text FROM tagTable INNER JOIN sbe ON tagTable.abs_seq=sbe.rowid;
		String quotedTable = quoteIdentifier(tagTable);
		String rq = "SELECT " + MAINTABLE + ".rowid AS _id, " + MAINTABLE + "." +  MAINTABLE_HADITH_COL + " FROM " + quotedTable + " INNER JOIN " + MAINTABLE + " ON " + quotedTable + "."+ TAGTABLE_COL + "=" + MAINTABLE + ".rowid;";
		c = sbedb.rawQuery(rq, null);
	}
	else
		c= null;
	
	return c;
}
// search database
// returns rowids/the respective Hadiths.

public Cursor fetchsearch(String query) {
	
	
		// The query string is the MATCH argument, so FTS operators in it take effect; the
		// offsets(sbe) column is what CustCursorAdapter reads to highlight the matched terms.
		return sbedb.query(MAINTABLE, new String[] {"offsets("+MAINTABLE+")","rowid AS _id", MAINTABLE_HADITH_COL}, MAINTABLE_HADITH_COL+" MATCH ?", new String[] { query }, null, null, null);

}

public Cursor fetchbook(String booknum) {

	Cursor c = null;
	
	try {
		// Bound arguments are strings, so the cast makes booknum compare as a number; on
		// SQLException the method returns null.
		c = sbedb.query(MAINTABLE, new String[] {"rowid AS _id",MAINTABLE_HADITH_COL}, MAINTABLE_BOOK_COL+" = CAST(? AS INTEGER)", new String[] { booknum }, null, null, null);
	}
	
	
	catch(SQLException sqe) {
	}
	
	return c;
}
 
/**
 * Gives a label such as "Volume 1, Book 2, Number 3" from the row's vol, book and num columns.
 */
public String fetchheader(Long rowid) {
	
	String head;
	// search table of interest for a matching rowid	
	Cursor c = sbedb.query(MAINTABLE, new String[] {"rowid AS _id", "vol", "book", "num"}, "rowid = "+rowid, null, null, null, null);
    
	if( c.moveToFirst()) {
    	head = "Volume " + c.getString(c.getColumnIndex("vol")) +", Book "
    	 + c.getString(c.getColumnIndex("book")) + ", Number " 
    	 + c.getString(c.getColumnIndex("num"));
    c.close();
    	} 
    
	else {
    	c.close();
    	head = "No numbering found";
	}
    
    return head;
    
}

public Cursor fetchHadithNumbersByBookNumber(String booknum) {

	Cursor c = null;
	
	try {
		c = sbedb.query(MAINTABLE, new String[] {"rowid AS _id"
		,MAINTABLE_NUMBER_COL}, MAINTABLE_BOOK_COL+" = CAST(? AS INTEGER)", new String[] { booknum }, null, null, null);
	}
	catch(SQLException sqe) {
		
	}
	return c;
}
//////////////////////////////////////////////////////////////
// find first book number of a given vol and hadith number //
////////////////////////////////////////////////////////////

public String findBookNumber(String vol, String num) {
	//Find the book a hadith number belongs to in volume vol
		String booknum;
		try {
			// num is matched with MATCH, a full-text match, and vol is cast to a number; the first
			// row's book is returned, or null when nothing matches or the query fails.
			Cursor c = sbedb.query(MAINTABLE, new String[] {"rowid AS _id", MAINTABLE_BOOK_COL}, "vol = CAST(? AS INTEGER) AND " +
									MAINTABLE_NUMBER_COL + " MATCH ?", new String[] { vol, num }, null, null, null);
			if(c == null)
				booknum = null;
		else {
			//should only return one row
			int rowcoli = c.getColumnIndex(MAINTABLE_BOOK_COL);
			booknum = null;
			if(c.moveToFirst()) {
			booknum = c.getString(rowcoli);
			}
			c.close();
		}
		
		}
   	 catch(SQLException sqe) {
   		booknum = null;
		}
		return booknum;
	}

/**
 * A missing file makes the read-only open throw an SQLException subclass, which gives DB_NONE. For
 * example, a stored version of 2 against DB_VERSION 3 gives DB_NEEDREPLACE.
 */
public static int checkifDBexist(Context ctxt) {
	
	int status;
	//check if database exists and return appropriate status code
	SQLiteDatabase dbcheck = null;
	try {
		dbcheck = SQLiteDatabase.openDatabase(ctxt.getDatabasePath(SQLDBN).getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
		int version = dbcheck.getVersion();
		dbcheck.close();
		
		//using sqlite database versions
		if ( version == DB_VERSION )
			status = DB_EXISTS;
		else
			status = DB_NEEDREPLACE;
	} catch(SQLException e){
		//Sql database doesn't exits
		status = DB_NONE;
	}
	
	return status;
}

/**
 * Opening and closing through the helper creates the database file at SQLDBN's path; the helper's
 * onCreate adds no tables.
 */
public void createdbbeforecopy(Context ctxt) {
	
	DataBaseHelper dbhelp = new DataBaseHelper(ctxt);
	dbhelp.getReadableDatabase();
	dbhelp.close();
}

public String getArabicText(Long rowId) {

	Cursor c = sbedb.query(ARABIC_TABLE, new String[] {"rowid AS _id", ARABIC_TABLE_COL}, "rowid=" + rowId, null,
			null, null, null);
	String res;
	
	if(c.moveToFirst()){
		res = c.getString(c.getColumnIndex(ARABIC_TABLE_COL));
		c.close();

	}
	else {
		c.close();
		res = null;
	}
	
	return res;
}

public String getArabicText2(int start, int count) {
	return "";
}


/**
 * onCreate and onUpgrade do nothing, so every table comes from the copied file or from
 * createTable.
 */
private class DataBaseHelper extends SQLiteOpenHelper{
	
	public DataBaseHelper(Context ctxt) {
		super(ctxt,SQLDBN,null,DB_VERSION);
		
	}
	
    public void onCreate(SQLiteDatabase db) {
    }
    
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
    
    /**
     * As an inner class the helper reaches the outer sbedb and closes it before its own close.
     */
    @Override
    public synchronized void close() {
        if(sbedb != null)
            sbedb.close();
        super.close();
    }
    
}

}
