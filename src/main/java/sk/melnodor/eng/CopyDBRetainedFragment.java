package sk.melnodor.eng;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Scanner;

//Fragment that runs as background thread copying database from the assets
public class CopyDBRetainedFragment extends Fragment {
	
	 protected static final String LOG_TAG = "SahihBukhari";

    boolean mReady = false;
    boolean mQuiting = false;
    private boolean dbNeedsReplaced;
    private String oldTags;
    
	int mPosition;
	ProgressBar mProgressBar;
	private Handler mHandler;
	
	
	//Database files
	private static final String[] ASSETSQLDB = { "xaa",
		"xab","xac","xad","xae",
		"xaf","xag","xah","xai",
		"xaj","xak","xal","xam",
		"xan","xao","xap","xaq","xar"};

	
	
		public static CopyDBRetainedFragment getInstance(boolean dbReplaceStatus) {
		CopyDBRetainedFragment frag = new CopyDBRetainedFragment();
		
		Bundle args = new Bundle();
		args.putBoolean("dbreplace", dbReplaceStatus);
		frag.setArguments(args);
		return frag;
	}
		
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this fragment and its copy thread alive across configuration changes, so a
		// rotation does not start a second copy into the same file.
		setRetainInstance(true);
		mHandler = new Handler();
		// Tags must be read before the copy overwrites the database file. They are kept as text in
		// oldTags so postCopyDB can rebuild them in the new file.
		dbNeedsReplaced = getArguments().getBoolean("dbreplace", false);
			if(dbNeedsReplaced){
				Tags tagsObj = new Tags(getActivity());
				oldTags = tagsObj.tagsToString();
			}
		// The thread reads getActivity() as soon as it runs, so it starts here, after the fragment
		// is attached.
		mThread.start();
	}
	
	
	
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mProgressBar = (ProgressBar) getTargetFragment().getView().findViewById(R.id.progress_horizontal);
		// This is the same monitor as synchronized(this) inside run(), because there this is the
		// Thread itself.
		synchronized (mThread) {
			mReady = true;
			mThread.notify();
		}
	}
	
	// Retained, this runs only when the activity goes for good: the copy stops at the next part.
	@Override
	public void onDestroy() {
		super.onDestroy();
		synchronized (mThread) {
			mQuiting = true;
		}
	}
	

	
	////////////////////////////////////////////Copy to database-worker thread/////////////////////////////
		final Thread mThread = new Thread() {
		@Override
		public void run() {
			
			// numParts is the last index, not the count: 18 parts give 17. Copying is finished
			// once mPosition is 18.
			int numParts = ASSETSQLDB.length - 1;
			final FragmentActivity activity = getActivity();
			AssetManager assetMan = activity.getAssets();
			OutputStream out;
			try {
				// FileOutputStream truncates any existing file. The parts are then appended in
				// array order, so ASSETSQLDB must list them in the order they join.
				out = new FileOutputStream(activity.getDatabasePath(DataBaseSBE.SQLDBN).getAbsolutePath());
			} catch (FileNotFoundException e1) {
				Log.d(LOG_TAG, "Unable to Output stream to copy database to .");
				toast(activity, "An error occured while initializing. Try uninstalling and then reinstalling app.");
				e1.printStackTrace();
				return;
			}
			
			// Each pass copies one asset part. Between parts it checks mQuiting and updates the
			// progress bar.
			while (true) {
				
				//check if quitting or done, otherwise update the progress bar
				synchronized (this) {
					
					//activity destroyed, or a part failed to copy
					if (mQuiting) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						//delete an db file thats being copied to
						deleteIncompleteDB(activity);

						return;
					}
					//Done copying
					else if (mPosition > numParts) {
						try {
							out.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						//set up the tag register and notify the UI fragment
						postCopyDB(activity);
						return;
					}
					//alter the progress bar
					else if (mReady) {
						mProgressBar.setMax(numParts);
						mProgressBar.setProgress(mPosition);
					}
						
				} //synchronized

				//DO SOME COPYING
				
				synchronized (this) {
					// Position is only advanced after a whole part has been written.
					if (mPosition <= numParts) {
				
				try {
					InputStream in = assetMan.open(ASSETSQLDB[mPosition]);
					byte[] buffer = new byte[1024];
					Log.d(LOG_TAG, "Copying to db, file: "+ASSETSQLDB[mPosition]);
					int length;
				    while ((length = in.read(buffer)) > 0) {
				    	//legth of bytes copied this round is in length,
				    	// write the bytes just copied
				    	out.write(buffer, 0, length);
				    }
				    in.close();
				    mPosition++;
				}
				catch (IOException e) {
					toast(activity, "An error occured while initializing. Try uninstalling and then reinstalling app.");
					Log.d(LOG_TAG, "i/o exception at DB file copy from assets");
					// The next pass closes the output and deletes the partial database.
					mQuiting = true;
				}
				 
					}
				}

			} //while()
		
	}				
	
		
	private void deleteIncompleteDB(FragmentActivity activity) {
		if (activity.deleteDatabase(DataBaseSBE.SQLDBN))
			Log.d(LOG_TAG, "Interupted before DB copy complete. Deleted incomplete database");
		else {
			Log.d(LOG_TAG, "Interupted before DB copy complete. Failed Deleting incomplete database");
			toast(activity, "App was interuppted while initializing. Try uninstalling and then reinstalling app.");
			
		}
	}
	
	// The copy thread has no Looper: its messages are shown from the main thread through mHandler.
	private void toast(final FragmentActivity activity, final String text) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	private void postCopyDB(final FragmentActivity activity) {
			
			//create the tag register table
			DataBaseSBE dbsbe = new DataBaseSBE(activity);
			// The copied database must not already contain TagRegister, because createTable has no
			// IF NOT EXISTS and would throw.
			dbsbe.open(activity);
			dbsbe.createTable(DataBaseSBE.TAGREGISTER,DataBaseSBE.TAGREGISTER_COL);
			dbsbe.close();
			Log.d(LOG_TAG, "DataBaseSBE.TAGREGISTER created after DB copy");
			
			//recreate tags after db replacement
			if(dbNeedsReplaced && (oldTags != null)){
				Log.d(LOG_TAG, "Recreating old Tags after DB replace");
				Scanner scan = new Scanner(oldTags);
				Tags tabObj = new Tags(activity);
				while(scan.hasNextLine()){
					tabObj.stringToTags(scan.nextLine());
				}
				oldTags = null;
			}

			// mHandler was created in onCreate on the main thread, so workerFragdone runs on the
			// UI thread.
			mHandler.post(new Runnable()  {
				@Override
				public void run() {
				((CopyDBUiFragment) getTargetFragment()).workerFragdone();
				}
			});
						
		}
	};
	
}
