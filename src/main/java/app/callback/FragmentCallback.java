package app.callback;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.appyet.activity.MainActivity;

/**
 * Lets the fragment on screen take the activity's back press: it goes back in the fragment's own
 * child back stack while that has entries.
 */
public class FragmentCallback {
	public final Fragment fragment;

	public FragmentCallback(MainActivity activity, Fragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Returns true when the back press was used.
	 */
	public boolean onBackPressed() {
		if (!fragment.isAdded()) return false;
		FragmentManager manager = fragment.getChildFragmentManager();
		if (manager.getBackStackEntryCount() > 0) {
			manager.popBackStack();
			return true;
		}
		return false;
	}
}
