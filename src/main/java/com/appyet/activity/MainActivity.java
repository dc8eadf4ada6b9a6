/*
 * Hosts the main screen: a toolbar, a tab bar shown only for Forum modules, and a content frame
 * holding one module fragment at a time. openModule is the entry point: it records the current
 * module, drops the back-press callback, rebuilds the tab bar and swaps in the module's fragment
 * through showFragment. Back presses go first to the FragmentCallback a fragment registered, then
 * to the activity. It also keeps the app context's active flag in step with resume and pause, and
 * slides the app bar in and out.
 */
package com.appyet.activity;

import android.animation.Animator;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.appyet.context.ApplicationContext;
import com.appyet.metadata.MetadataModule;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.victers.channel.videos.offline.R;

import app.callback.FragmentCallback;
import app.forum.account.ForumAccountFragment;
import app.forum.account.ForumBrowseRootFragment;
import app.home.HomeFragment;

/**
 * The launcher: a toolbar with a tab bar over the current module's screen. It opens the Home
 * module at start.
 */
public class MainActivity extends AppCompatActivity {
	public ApplicationContext appContext;
	public AppBarLayout appBarLayout;
	public TabLayout tabBar;
	/**
	 * Set by the shown fragment and cleared on each openModule, so an earlier module's fragment no
	 * longer takes back presses.
	 */
	public FragmentCallback fragmentCallback;
	/**
	 * Tracks the requested state; it flips when the slide starts, not when it ends.
	 */
	public boolean toolbarVisible = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (ApplicationContext) getApplicationContext();
		setContentView(R.layout.activity_main);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		appBarLayout = findViewById(R.id.appBarLayout);
		tabBar = findViewById(R.id.tab_bar);
		appContext.floatingBar = findViewById(R.id.floating_bar);
		// Only on a fresh start: after recreation the fragment manager restores the shown
		// fragment, and opening Home again would put a second one on top. home is used without a
		// null check, so the metadata must have a Home module.
		if (savedInstanceState == null) {
			MetadataModule home = appContext.metadataHelper.findModuleByType("Home");
			openModule(home.Type, home.Id, home.Guid, false, false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isActive is true only between onResume and onPause.
		appContext.isActive = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		appContext.isActive = false;
	}

	@Override
	public void onBackPressed() {
		// The callback gets the first chance; the default back handling runs only if it did not
		// use the press.
		if (fragmentCallback != null && fragmentCallback.onBackPressed()) return;
		super.onBackPressed();
	}

	/**
	 * Shows the module's screen; the modules of other types have no screen in this code, so only
	 * the current module and the title change for them.
	 */
	public void openModule(String type, Long moduleId, String guid, boolean addToBackStack, boolean animate) {
		MetadataModule module = appContext.metadataHelper.findModuleByGuid(guid);
		appContext.preferences.setCurrentModuleId(moduleId);
		// Cleared before the new screen is shown; the new fragment registers its own through
		// setFragmentCallback.
		fragmentCallback = null;
		// The tab bar is rebuilt for every module and is visible only for Forum.
		updateTabBar(module, "Forum".equals(type));
		if ("Home".equals(type)) {
			Bundle args = new Bundle();
			args.putLong("ModuleId", moduleId);
			showFragment(new HomeFragment(), args, addToBackStack, animate);
		} else if ("Forum".equals(type)) {
			// A Forum module opens on its first tab, browse.
			showForumTab(moduleId, 0, addToBackStack, animate);
		} else if (module != null) {
			// The content frame keeps its previous fragment here; only the title changes.
			setToolbarTitle(module.Name);
		}
	}

	public void reloadModule(boolean animate, boolean addToBackStack, long moduleId) {
		MetadataModule module = appContext.metadataHelper.findModuleById(moduleId);
		// An id with no module does nothing.
		if (module != null) openModule(module.Type, moduleId, module.Guid, addToBackStack, animate);
	}

	public void setFragmentCallback(FragmentCallback fragmentCallback) {
		this.fragmentCallback = fragmentCallback;
	}

	/**
	 * The navigation drawer, whose unread counts this would refresh, is not part of this code.
	 */
	public void refreshNavigation() {
	}

	public boolean isAppBarExtended() {
		return appContext.metadataHelper.getSearchMode() == 2;
	}

	public void setToolbarTitle(String title) {
		// Relies on the toolbar set as the action bar in onCreate; before that the action bar is
		// null.
		getSupportActionBar().setTitle(title);
	}

	public boolean isTabBarVisible() {
		return tabBar.getVisibility() == View.VISIBLE;
	}

	/**
	 * Shows the forum module's browse and account tabs, or hides the tab bar.
	 */
	public void updateTabBar(final MetadataModule module, boolean visible) {
		// Each call adds a new listener, so the old ones are cleared first or they would pile up
		// and all react to a tab change.
		tabBar.clearOnTabSelectedListeners();
		tabBar.removeAllTabs();
		tabBar.setVisibility(visible ? View.VISIBLE : View.GONE);
		if (!visible) return;
		// Tabs are added before the listener, so selecting the first tab as it is added opens
		// nothing; openModule shows tab 0 itself. Position 0 is browse and 1 is account, as
		// showForumTab expects.
		tabBar.addTab(tabBar.newTab().setText(R.string.forum));
		tabBar.addTab(tabBar.newTab().setText(R.string.account));
		tabBar.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				showForumTab(module.Id, tab.getPosition(), false, false);
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
		setToolbarTitle(module.Name);
	}

	public boolean isToolbarVisible() {
		return toolbarVisible;
	}

	public void hideToolbar(Animator.AnimatorListener listener) {
		toolbarVisible = false;
		// Slides the bar up by its own height; the listener fires when the slide ends, and passing
		// null removes an earlier listener from the animator.
		appBarLayout.animate().translationY(-appBarLayout.getHeight()).setListener(listener);
	}

	public void showToolbar(Animator.AnimatorListener listener) {
		toolbarVisible = true;
		appBarLayout.animate().translationY(0).setListener(listener);
	}

	/**
	 * Runs once: the first sync of every feed.
	 */
	public void handleStartup() {
		// The flag is set before the sync is started.
		appContext.isStartupHandled = true;
		appContext.syncManager.startSync(null, false);
	}

	private void showForumTab(long moduleId, int tab, boolean addToBackStack, boolean animate) {
		Bundle args = new Bundle();
		// The two fragments read the module id under different argument keys: ModuleId for browse,
		// ARG_MODULE_ID for account.
		if (tab == 0) {
			args.putLong("ModuleId", moduleId);
			showFragment(new ForumBrowseRootFragment(), args, addToBackStack, animate);
		} else {
			args.putLong("ARG_MODULE_ID", moduleId);
			showFragment(new ForumAccountFragment(), args, addToBackStack, animate);
		}
	}

	/**
	 * A screen shown in place of a stacked one takes over its back stack entry, so Back still
	 * leads to the screen under both.
	 */
	private void showFragment(Fragment fragment, Bundle args, boolean addToBackStack, boolean animate) {
		fragment.setArguments(args);
		FragmentManager manager = getSupportFragmentManager();
		// Example: with one stacked entry, opening another screen without addToBackStack pops that
		// entry and stacks the new screen instead, so the count stays 1. popBackStack is queued
		// before the commit below, so the pop runs first.
		if (!addToBackStack && manager.getBackStackEntryCount() > 0) {
			manager.popBackStack();
			addToBackStack = true;
		}
		// Allowing reordering lets the manager run the queued pop and replace together and skip
		// lifecycle steps for fragments that are both added and removed.
		FragmentTransaction transaction = manager.beginTransaction().setReorderingAllowed(true);
		transaction.replace(R.id.content_frame, fragment);
		if (animate) transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		if (addToBackStack) transaction.addToBackStack(null);
		// commit() runs later on the main thread and throws IllegalStateException if called after
		// the activity's state has been saved.
		transaction.commit();
	}
}
