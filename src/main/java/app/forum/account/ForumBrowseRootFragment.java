/*
 * Places a child browse fragment inside this fragment's own frame and passes it the module id read
 * from this fragment's arguments. onCreateView stores the id, then onActivityCreated posts the
 * child transaction to run after the current lifecycle callback has returned. The child is looked
 * up by its tag first, so a child that survived recreation is not added a second time. onResume
 * registers a FragmentCallback for this fragment with the hosting MainActivity.
 */
package app.forum.account;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.callback.FragmentCallback;
import app.util.ErrorLogger;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.victers.channel.videos.offline.R;

public class ForumBrowseRootFragment extends Fragment {
	private ApplicationContext appContext;
	/**
	 * Set in onCreateView, which runs before onActivityCreated, so the posted runnable reads the
	 * real id.
	 */
	private long moduleId;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			// A Handler built without a looper uses the calling thread's looper, here the main
			// thread. A delay of 0 still defers the transaction until the current callback
			// finishes.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// The fragment can be detached before the runnable runs, and the child
					// fragment manager cannot be used then.
					if (!isAdded()) {
						return;
					}
					// Add the browse fragment only once
					if (getChildFragmentManager().findFragmentByTag("ForumBrowseFragment") == null) {
						Fragment fragment = new ForumBrowseFragment();
						Bundle args = new Bundle();
						args.putLong("ModuleId", moduleId);
						fragment.setArguments(args);
						// Because the child is retained, the tag lookup above can still find it
						// after a configuration change.
						fragment.setRetainInstance(true);
						FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
						transaction.replace(R.id.forum_browse_root_frame, fragment,
								"ForumBrowseFragment");
						transaction
								.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
						transaction.commit();
					}
				}
			}, 0);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (ApplicationContext) getActivity()
				.getApplicationContext();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		moduleId = getArguments().getLong("ModuleId");
		View view = inflater.inflate(R.layout.forum_browse_root, container,
				false);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			setMenuVisibility(true);

			MainActivity activity = ((MainActivity) getActivity());
			// If the host is not a MainActivity, the cast throws, and the catch below logs the
			// exception.
			activity.setFragmentCallback(new FragmentCallback(activity, this));
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
	

}
