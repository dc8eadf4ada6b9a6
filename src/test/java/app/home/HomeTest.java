/*
 * Tests the Home launcher grid as MainActivity shows it. Each test seeds feed items through
 * dataManager, starts the activity and uses expect() to compare a one-line rendering of the grid,
 * built by tiles(), with an expected string. setUp points every Feed row's Link at a temp RSS
 * file, so syncs read the local XML that rss() writes. The helpers act as a user would: long-press
 * bottom-sheet menus, toolbar options, pull to refresh through the SwipeRefreshLayout's listener,
 * and touch events after scrolling.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.victers.channel.videos.offline.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.AppStartTest;
import app.TestSupport;
import app.dialog.MenuBottomSheetDialog;
import app.ui.adapter.HomeGridAdapter;
import cn.pedant.SweetAlert.SweetAlertDialog;
import sheet.menu.BottomSheetMenuView;

/** H1-H11: the home launcher grid as MainActivity shows it. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Holds the local RSS file, which JUnit deletes after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	ApplicationContext app;
	File rss;
	MainActivity activity;
	HomeFragment home;

	@Before
	public void setUp() throws Exception {
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
		rss = tmp.newFile("feed.xml");
		// Writes a channel with no items first, so any sync reads a valid, empty feed until a test
		// writes titles.
		rss();
		// Every feed's Link becomes the file's URI, so a sync reads this file instead of remote
		// servers.
		app.dataManager.getWritableDatabase().execSQL("UPDATE Feed SET Link=?", new Object[]{rss.toURI().toString()});
	}

	/** H1: subscribed modules as tiles between header and footer, with icons, unread badges, sticky ones first. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void gridShowsTilesWithBadgesStickyFirst() {
		// Feed ids 2 to 5 back World News, Tech, Sports and Videos, as the expected badges show.
		add(2, "a", "b");
		add(3, "Video c");
		add(4, "d");
		add(5, "Video e", "Video f");
		// Read items do not count toward badges, so Videos shows 1 of its 2 items.
		app.dataManager.getWritableDatabase().execSQL("UPDATE FeedItem SET IsRead=1 WHERE Guid='Video e'");
		// Module 4 (Sports) is made sticky and is listed first.
		app.dataManager.setModuleSticky(4L, true);
		start();
		expect("| Sports(1) Community World News(2) Tech(1) Videos(1) All News(3) Video Picks(2) |");
		HomeGridAdapter.CardHolder card = card("Tech");
		// The thumbnail loads asynchronously, so the test waits for it before checking that the
		// title sits below the thumb wrapper.
		TestSupport.waitFor(() -> card.thumbView.getHierarchy().hasImage());
		assertTrue(card.titleView.getTop() >= card.itemView.findViewById(R.id.home_item_thumb_wrap).getBottom());
	}

	/** H2: tapping a feed's tile opens its module: the title and the current module change (the forum tile: ForumTest). */
	@Test
	public void tapOpensModule() {
		start();
		tile("Tech").performClick();
		assertEquals("Tech", activity.getSupportActionBar().getTitle().toString());
		// The opened module's id, 3 for Tech, is saved in the "settings" preferences.
		assertEquals(3L, app.getSharedPreferences("settings", 0).getLong("current_module_id", 0));
	}

	/** H3: the long-press menu puts a tile on top and takes it off again. */
	@Test
	public void longPressTogglesSticky() {
		add(3, "c");
		start();
		// The first row's label flips between "Sticky on top" and "Remove from top" with the
		// tile's state.
		assertEquals("Sticky on top, Mark read, Unsubscribe", menu("Tech", "Sticky on top"));
		expect("| Tech(1) Community World News Sports Videos All News(1) Video Picks |");
		assertEquals("Remove from top, Mark read, Unsubscribe", menu("Tech", "Remove from top"));
		expect("| Community World News Tech(1) Sports Videos All News(1) Video Picks |");
	}

	/** H4: the long-press menu marks a feed query, then a feed, read. */
	@Test
	public void longPressMarksRead() {
		add(3, "Video c", "d");
		add(5, "Video e");
		start();
		expect("| Community World News Tech(2) Sports Videos(1) All News(2) Video Picks(2) |");
		// Marking the Video Picks items read also clears them under Tech, Videos and All News, so
		// Tech drops from 2 to 1.
		menu("Video Picks", "Mark read");
		expect("| Community World News Tech(1) Sports Videos All News(1) Video Picks |");
		menu("Tech", "Mark read");
		expect("| Community World News Tech Sports Videos All News Video Picks |");
	}

	/** H5: unsubscribing after the confirm dialog removes the tile for good. */
	@Test
	public void longPressUnsubscribes() {
		start();
		menu("Tech", "Unsubscribe");
		SweetAlertDialog confirm = (SweetAlertDialog) ShadowDialog.getLatestDialog();
		confirm.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		expect("| Community World News Sports Videos All News Video Picks |");
		// Starting again shows that the tile is gone from storage and not only from the current
		// adapter.
		start();
		expect("| Community World News Sports Videos All News Video Picks |");
	}

	/** H6: the search box filters the tiles by title. */
	@Test
	public void searchFiltersTiles() {
		start();
		// The filter ignores case: "NEWS" matches both news titles.
		home.searchView.setQuery("NEWS", false);
		expect("| World News All News |");
		home.searchView.setQuery("", false);
		expect("| Community World News Tech Sports Videos All News Video Picks |");
	}

	/** H7: sorting by unread first is stored and puts feeds with a badge first. */
	@Test
	public void sortUnreadFirst() {
		add(4, "d");
		start();
		option(R.id.menu_sortby);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		assertEquals(1, app.preferences.getHomeSortBy());
		// Sports, the only tile with a badge, moves up to just after Community.
		expect("| Community Sports(1) World News Tech Videos All News Video Picks |");
	}

	/** H8: mark all read, once confirmed, clears every badge. */
	@Test
	public void markAllRead() {
		add(2, "a");
		add(4, "d");
		start();
		expect("| Community World News(1) Tech Sports(1) Videos All News(1) Video Picks |");
		option(R.id.menu_mark_all_read);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		expect("| Community World News Tech Sports Videos All News Video Picks |");
	}

	/** H9: switch layout flips between circle and square tiles. */
	@Test
	public void switchLayout() {
		start();
		option(R.id.menu_layout);
		// The adapter can be null for a moment after the switch, so the test waits before reading
		// layoutResId.
		TestSupport.waitFor(() -> home.adapter != null);
		assertEquals(1, app.preferences.getHomeLayout());
		assertEquals(R.layout.home_list_item_circle, home.adapter.layoutResId);
		expect("| Community World News Tech Sports Videos All News Video Picks |");
		assertTrue(card("Tech").thumbView.getHierarchy().getRoundingParams().getRoundAsCircle());
		option(R.id.menu_layout);
		TestSupport.waitFor(() -> home.adapter != null);
		assertEquals(0, app.preferences.getHomeLayout());
		assertEquals(R.layout.home_list_item_square, home.adapter.layoutResId);
		assertFalse(card("Tech").thumbView.getHierarchy().getRoundingParams().getRoundAsCircle());
	}

	/** H10: pull to refresh syncs the feeds' RSS; the badges count each new item once. */
	@Test
	public void pullToRefreshSyncs() throws Exception {
		start();
		// Every feed links to the same file, so each of the four feeds gains a and b; the second
		// sync adds only Video c, not a second copy of a and b.
		rss("a", "b");
		pull();
		expect("| Community World News(2) Tech(2) Sports(2) Videos(2) All News(4) Video Picks |");
		rss("a", "b", "Video c");
		pull();
		expect("| Community World News(3) Tech(3) Sports(3) Videos(3) All News(6) Video Picks(4) |");
	}

	/** H11: scrolling up hides the toolbar and the floating bar, scrolling down shows them. */
	@Test
	public void scrollHidesToolbar() {
		start();
		RecyclerView rv = home.recyclerView;
		// A 200px-high viewport makes the grid scrollable; scrolling 100px down, so that scrollY
		// grows, and then releasing should hide both bars.
		rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 1080, 200);
		rv.scrollBy(0, 100);
		rv.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
		assertFalse(activity.isToolbarVisible());
		assertTrue(app.floatingBar.isOrWillBeHidden());
		rv.scrollBy(0, -100);
		rv.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
		assertTrue(activity.isToolbarVisible());
		assertTrue(app.floatingBar.isOrWillBeShown());
	}

	void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		home = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// Waits only for data; tiles() and card() wait for their own rows.
		TestSupport.waitFor(() -> home.items != null);
	}

	void pull() throws Exception {
		// Reflection reaches the private mListener field so that onRefresh runs as a pull gesture
		// would, without simulating the drag.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(home.swipeRefresh)).onRefresh();
	}

	void add(long feedId, String... titles) {
		List<String[]> items = new ArrayList<>();
		// Each title also serves as the item's Guid (H1 updates by Guid), with a link under
		// example.com.
		for (String t : titles) items.add(new String[]{t, t, "http://example.com/" + t});
		app.dataManager.addFeedItems(feedId, items);
	}

	void rss(String... titles) throws Exception {
		StringBuilder xml = new StringBuilder("<rss version=\"2.0\"><channel><title>f</title>");
		// Each guid equals its title, which lets a re-sync recognise items already stored, as H10
		// relies on.
		for (String t : titles) xml.append("<item><title>").append(t).append("</title><guid>").append(t).append("</guid></item>");
		Files.write(rss.toPath(), xml.append("</channel></rss>").toString().getBytes());
	}

	void option(int id) {
		((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
	}

	/** The tiles in grid order, "|" for header and footer rows, each with its badge in brackets. */
	String tiles() {
		RecyclerView rv = home.recyclerView;
		// Called only to measure and lay out the grid, so that each position has a bound holder;
		// the titles it returns are not needed here.
		AppStartTest.tileTitles(rv);
		StringBuilder out = new StringBuilder();
		for (int i = 0; home.adapter != null && i < home.adapter.getItemCount(); i++) {
			RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
			if (holder instanceof HomeGridAdapter.CardHolder) {
				HomeGridAdapter.CardHolder card = (HomeGridAdapter.CardHolder) holder;
				TextView badge = (TextView) card.badge;
				out.append(' ').append(card.titleView.getText()).append(badge.getVisibility() == View.VISIBLE ? "(" + badge.getText() + ")" : "");
			} else {
				// A position with no holder prints "?", so a mismatch shows rows that were not
				// laid out.
				out.append(holder == null ? " ?" : " |");
			}
		}
		return out.toString().trim();
	}

	void expect(String tiles) {
		try {
			// Polls until the rendering matches; on timeout, assertEquals reports the expected and
			// actual strings instead of a bare "timed out".
			TestSupport.waitFor(() -> tiles.equals(tiles()));
		} catch (AssertionError timedOut) {
			assertEquals(tiles, tiles());
		}
	}

	View tile(String title) {
		return card(title).itemView;
	}

	HomeGridAdapter.CardHolder card(String title) {
		// Waits until the title is on screen before looking up its holder.
		TestSupport.waitFor(() -> tiles().contains(title));
		for (int i = 0; i < home.adapter.getItemCount(); i++) {
			RecyclerView.ViewHolder holder = home.recyclerView.findViewHolderForAdapterPosition(i);
			if (holder instanceof HomeGridAdapter.CardHolder && ((HomeGridAdapter.CardHolder) holder).titleView.getText().toString().equals(title)) return (HomeGridAdapter.CardHolder) holder;
		}
		throw new AssertionError(title);
	}

	/** Long-presses the tile, clicks the named row of its bottom-sheet menu; returns the rows offered. */
	String menu(String title, String choice) {
		tile(title).performLongClick();
		MenuBottomSheetDialog dialog = (MenuBottomSheetDialog) ShadowDialog.getLatestDialog();
		// The menu view is the first child of Material's design_bottom_sheet container.
		BottomSheetMenuView sheet = (BottomSheetMenuView) ((ViewGroup) dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet)).getChildAt(0);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < sheet.getChildCount(); i++) rows.add(((TextView) sheet.getChildAt(i)).getText().toString());
		// rows was read in child order, so the label's index is also the index of its child view.
		sheet.getChildAt(rows.indexOf(choice)).performClick();
		return String.join(", ", rows);
	}
}
