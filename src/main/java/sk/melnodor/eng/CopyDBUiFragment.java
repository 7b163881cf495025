package sk.melnodor.eng;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

//Fragment containing the progress bar. Copies database from assets on first run
//also replaces database on update of database
public class CopyDBUiFragment extends Fragment {
	
	private boolean dbNeedsReplaced;
	CopyDBRetainedFragment copyRetainedFrag;
	private boolean copyDone;
	
	public static CopyDBUiFragment getInstance(int statusCode) {
		CopyDBUiFragment frag = new CopyDBUiFragment();
		
		Bundle args = new Bundle();
		args.putInt("dbstatus", statusCode);
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int dbstatus = getArguments().getInt("dbstatus", DataBaseSBE.DB_NONE);
		
		// DB_NONE and DB_EXISTS both mean no tags need saving. Only DB_NEEDREPLACE makes the
		// worker save and restore tags. An unknown code leaves dbNeedsReplaced false.
		switch (dbstatus) {
		case DataBaseSBE.DB_EXISTS:
			dbNeedsReplaced = false;
			break;
			
		case DataBaseSBE.DB_NONE: 
			dbNeedsReplaced = false;
			break;
		
		case DataBaseSBE.DB_NEEDREPLACE:
			dbNeedsReplaced = true;
			break;
		}
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_retain_instance, container, false);
	}
	
	
	//called after onCreateView(), the view holding the progress bar exists here
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		FragmentManager fm = getActivity().getSupportFragmentManager();
		// After recreation the retained worker is found again by the "work" tag, so no second copy
		// thread is started.
		copyRetainedFrag = (CopyDBRetainedFragment) fm.findFragmentByTag("work");
		
		
		if (copyRetainedFrag == null)
		{
			copyRetainedFrag = CopyDBRetainedFragment.getInstance(dbNeedsReplaced);
			// The worker reaches the progress bar and workerFragdone through this target link.
			copyRetainedFrag.setTargetFragment(this, 0);
			fm.beginTransaction().add(copyRetainedFrag, "work").commit();
		}

	}
	
	private void removeRetainedFragAndCallParentActivity() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		fm.beginTransaction()
				.remove(copyRetainedFrag)
				.commit();

		((HadithReader) getActivity()).dbCopyDone();

	}

	//thread says done. Leave task to UI fragment and do the cleanup
	public void workerFragdone() {
		// Fragment transactions committed after state is saved throw an exception. If this
		// fragment is not resumed, completion is recorded and finished in onResume instead.
		if (isResumed()) {
			removeRetainedFragAndCallParentActivity();

		} else {
			copyDone = true;
		}
	}

	
	@Override
	public void onResume() {
		//finish up a copy that completed while this fragment was not resumed
		super.onResume();
		if (copyDone){
			removeRetainedFragAndCallParentActivity();
		}
	}
	
	
	
}
