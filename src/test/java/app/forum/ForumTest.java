/*
 * Tests the forum module, id 8, against a local ForumServer that serves a generated JSON file.
 * serve() writes the forum config, the stats, three users and N conversations to a temp file. It
 * starts the server on a free port and publishes the URL in the forum.url system property;
 * tearDown stops the server and clears the property. Tests open MainActivity's account tab or open
 * the conversation and statistics activities directly, and wait on their load tasks. They then
 * read rows out of the cards by view id.
 */
package app.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumConversationActivity;
import com.appyet.activity.forum.ForumMessageActivity;
import com.appyet.activity.forum.ForumNewConversationActivity;
import com.appyet.activity.forum.ForumPeopleActivity;
import com.appyet.activity.forum.ForumProfileActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.activity.forum.ForumSignUpActivity;
import com.appyet.activity.forum.ForumStatisticsActivity;
import com.appyet.context.ApplicationContext;
import com.victers.channel.videos.offline.R;

import org.apache.xmlrpc.XmlRpcException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.TestSupport;
import app.AppStartTest;
import app.base.data.StatRow;
import app.common.AsyncTaskBase;
import app.common.AsyncTaskBase.TaskStatus;
import app.forum.account.ForumAccountFragment;
import app.forum.account.ForumBrowseFragment;
import app.forum.account.ForumBrowseRootFragment;
import app.forum.account.ForumStatisticsFragment;
import app.forum.model.ForumConversation;
import app.home.HomeFragment;
import forum.ForumServer;

@RunWith(RobolectricTestRunner.class)
public class ForumTest {
	/**
	 * JSON config fragment that turns on every server feature flag; tests that need fewer flags
	 * pass their own string.
	 */
	static final String ALL = "\"guest_search\":true,\"sign_up\":true,\"conversation\":true,\"pm\":true,\"people\":true,\"statistics\":true";
	/**
	 * Date in epoch millis of the newest conversation; conversation i is i minutes older.
	 */
	static final long DAY = 1700000000000L;
	ForumServer server;
	ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();

	/**
	 * Conversation i gets id "ci", title "Topic i", author user 2 (bob) and participants 1 and 2;
	 * for example, i=1 gives id c1 dated DAY-60000.
	 */
	void serve(String config, int conversations) throws Exception {
		StringBuilder list = new StringBuilder();
		for (int i = 0; i < conversations; i++) {
			list.append(i > 0 ? "," : "").append("{\"id\":\"c" + i + "\",\"title\":\"Topic " + i + "\",\"author_id\":\"2\",\"date\":"
					+ (DAY - i * 60000L) + ",\"participants\":[\"1\",\"2\"]}");
		}
		File data = File.createTempFile("forum", ".json");
		data.deleteOnExit();
		Files.writeString(data.toPath(), "{\"config\":{" + config + "},\"stats\":{\"total_threads\":1520,\"total_posts\":23874,"
				+ "\"total_members\":1234567,\"active_members\":310,\"guest_online\":12},\"online\":[\"1\",\"3\"],\"users\":["
				+ user(1, "alice") + "," + user(2, "bob") + "," + user(3, "carol") + "],\"conversations\":[" + list + "]}");
		// Port 0 asks for any free port, and getPort returns the one actually bound.
		server = ForumServer.start("127.0.0.1", 0, data);
		// Publishes the server address under forum.url for the app to use; tearDown clears it so
		// other tests do not see a stopped server.
		System.setProperty("forum.url", "http://127.0.0.1:" + server.getPort() + "/");
	}

	static String user(int id, String name) {
		// The token is "tok-" plus the first letter of the name (alice gives tok-a), which tests
		// use to act as that user; every secret is "sec".
		return "{\"id\":\"" + id + "\",\"username\":\"" + name + "\",\"token\":\"tok-" + name.charAt(0) + "\",\"secret\":\"sec\",\"icon_url\":\"\"}";
	}

	@After
	public void tearDown() {
		// server stays null in tests that never call serve.
		if (server != null) server.stop();
		System.clearProperty("forum.url");
	}

	void storeTokens(String token) {
		// Tokens stored in preferences are read when the module loads, unlike openBox, which sets
		// them on forumManager directly.
		app.preferences.setAccessToken(app.forumManager.getForumModule(8), token);
		app.preferences.setAccessTokenSecret(app.forumManager.getForumModule(8), "sec");
	}

	MainActivity openAccountTab() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Opens the forum module by type and guid without going through the home grid, then
		// selects tab 1, the account tab.
		activity.openModule("Forum", 8L, app.metadataHelper.findModuleByType("Forum").Guid, false, false);
		activity.tabBar.getTabAt(1).select();
		// Rows can be read only after the account fragment exists and its load task has finished.
		TestSupport.waitFor(() -> account(activity) != null && account(activity).loadTask.getStatus() == TaskStatus.FINISHED);
		return activity;
	}

	static ForumAccountFragment account(MainActivity activity) {
		Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// Returns null while another fragment, such as the browse root, fills content_frame, which
		// lets waitFor poll on it.
		return fragment instanceof ForumAccountFragment ? (ForumAccountFragment) fragment : null;
	}

	void refresh(MainActivity activity) {
		ForumAccountFragment fragment = account(activity);
		// Refresh goes through the fragment's own options handler with the real menu item, the
		// same path as a toolbar tap.
		fragment.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh));
		TestSupport.waitFor(() -> fragment.loadTask.getStatus() == TaskStatus.FINISHED);
	}

	static List<View> rows(Activity activity, int card) {
		ViewGroup cardView = activity.findViewById(card);
		// The card's last child is taken as the row list, and each of its children is one row.
		ViewGroup list = (ViewGroup) cardView.getChildAt(cardView.getChildCount() - 1);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
		return rows;
	}

	static List<String> texts(Activity activity, int card, int id) {
		List<String> texts = new ArrayList<String>();
		for (View row : rows(activity, card)) texts.add(text(row, id));
		return texts;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static void assertStarted(ShadowActivity.IntentForResult started, Class<?> screen, int requestCode) {
		assertEquals(requestCode, started.requestCode);
		assertStarted(started.intent, screen);
	}

	static Intent assertStarted(Intent intent, Class<?> screen) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Every forum screen must receive module id 8 in ARG_MODULE_ID; a value of 0 would mean
		// the extra was absent.
		assertEquals(8L, intent.getLongExtra("ARG_MODULE_ID", 0));
		return intent;
	}

	static void click(Activity activity, int card, String label) {
		// Clicks every row with this label, in card order; if no label matches, nothing is
		// clicked.
		for (View row : rows(activity, card)) if (text(row, R.id.row_label).equals(label)) row.performClick();
	}

	/** F1: tapping the forum tile opens its browse tab, which hosts one ForumBrowseFragment with the ModuleId; Back from the tabs shows Home alone. */
	@Test
	public void forumTileOpensBrowseTab() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		TestSupport.waitFor(() -> home.items != null && home.recyclerView.getChildCount() > 2);
		// indexOf gives the tile's index among the titles, and +1 skips the grid's header row to
		// reach the tile's child view.
		int tile = AppStartTest.tileTitles(home.recyclerView).indexOf("Community");
		home.recyclerView.getChildAt(tile + 1).performClick();
		TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ForumBrowseRootFragment);
		Fragment root = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		TestSupport.waitFor(() -> root.getChildFragmentManager().findFragmentByTag("ForumBrowseFragment") != null);
		// Exactly one child fragment shows that the browse tab did not stack a second fragment.
		assertEquals(1, root.getChildFragmentManager().getFragments().size());
		ForumBrowseFragment browse = (ForumBrowseFragment) root.getChildFragmentManager().findFragmentByTag("ForumBrowseFragment");
		assertEquals(8L, browse.getArguments().getLong("ModuleId"));
		// The browse fragment's view is a TextView that shows the module's name.
		assertEquals("Community", ((TextView) browse.getView()).getText().toString());
		assertTrue(activity.isTabBarVisible());
		// Switching to the account tab and back checks that the browse root is restored and the
		// tab bar stays visible.
		activity.tabBar.getTabAt(1).select();
		TestSupport.waitFor(() -> account(activity) != null);
		activity.tabBar.getTabAt(0).select();
		TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ForumBrowseRootFragment);
		assertTrue(activity.isTabBarVisible());
		activity.onBackPressed();
		TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
		// After Back, only HomeFragment is left in the activity's fragment manager, with no forum
		// fragment behind it.
		assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
		assertFalse(activity.isTabBarVisible());
	}

	/** F2: the account tab lists the rows the server's config allows, signed out, then signed in from stored tokens on refresh. */
	@Test
	public void accountTabListsRows() throws Exception {
		// pm and people are off, so the forum card shows only Statistics and the signed-in account
		// card lacks Messages.
		serve("\"sign_up\":true,\"conversation\":true,\"pm\":false,\"people\":false,\"statistics\":true", 0);
		MainActivity activity = openAccountTab();
		assertEquals(Arrays.asList("Sign in", "Sign up"), texts(activity, R.id.card_account, R.id.row_label));
		assertEquals(Arrays.asList("Statistics"), texts(activity, R.id.card_forum, R.id.row_label));
		storeTokens("tok-a");
		refresh(activity);
		// Once signed in, Sign in and Sign up give way to the account rows; Messages is absent
		// because pm is false here.
		assertEquals(Arrays.asList("Conversations", "Profile", "Sign out"), texts(activity, R.id.card_account, R.id.row_label));
	}

	/** F3: each account and forum row opens its screen with the module id; profile also with the user's name and id. */
	@Test
	public void rowsOpenTheirScreens() throws Exception {
		serve(ALL, 0);
		MainActivity activity = openAccountTab();
		click(activity, R.id.card_account, "Sign in");
		// Sign in starts for result with request code 3, and Sign up with request code 7.
		assertStarted(shadowOf(activity).getNextStartedActivityForResult(), ForumSignInActivity.class, 3);
		click(activity, R.id.card_account, "Sign up");
		assertStarted(shadowOf(activity).getNextStartedActivityForResult(), ForumSignUpActivity.class, 7);
		storeTokens("tok-a");
		refresh(activity);
		assertEquals(Arrays.asList("Messages", "Conversations", "Profile", "Sign out"), texts(activity, R.id.card_account, R.id.row_label));
		Class<?>[] screens = {ForumMessageActivity.class, ForumConversationActivity.class, ForumProfileActivity.class};
		// Rows 0 to 2 are Messages, Conversations and Profile, matching screens[i]; the Profile
		// intent (i=2) must also carry the signed-in user, alice with id 1 for tok-a.
		for (int i = 0; i < 3; i++) {
			rows(activity, R.id.card_account).get(i).performClick();
			Intent intent = assertStarted(shadowOf(activity).getNextStartedActivity(), screens[i]);
			if (i == 2) assertEquals("alice 1", intent.getStringExtra("ARG_USER_NAME") + " " + intent.getStringExtra("ARG_USER_ID"));
		}
		click(activity, R.id.card_forum, "People");
		assertStarted(shadowOf(activity).getNextStartedActivity(), ForumPeopleActivity.class);
		click(activity, R.id.card_forum, "Statistics");
		assertStarted(shadowOf(activity).getNextStartedActivity(), ForumStatisticsActivity.class);
	}

	/** F4: sign out, once confirmed, clears the stored tokens, ends the server session and reloads the module signed out. */
	@Test
	public void signOutEndsSession() throws Exception {
		serve(ALL, 0);
		// Tokens are stored before the activity starts, so the account tab opens signed in.
		storeTokens("tok-a");
		MainActivity activity = openAccountTab();
		// Sign out opens a confirm dialog; its positive button starts the sign-out.
		click(activity, R.id.card_account, "Sign out");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until the tokens are gone and the module has reloaded on its browse tab.
		TestSupport.waitFor(() -> !app.forumManager.hasAccessToken()
				&& activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ForumBrowseRootFragment);
		assertNull(app.preferences.getAccessToken(app.forumManager.getForumModule(8)));
		assertNull(app.preferences.getAccessTokenSecret(app.forumManager.getForumModule(8)));
		activity.tabBar.getTabAt(1).select();
		TestSupport.waitFor(() -> account(activity) != null && account(activity).loadTask.getStatus() == TaskStatus.FINISHED);
		assertEquals(Arrays.asList("Sign in", "Sign up"), texts(activity, R.id.card_account, R.id.row_label));
		// Setting the old tokens again makes loadAccount fail, which shows that the server ended
		// the session and not only the app's copy of it.
		app.forumManager.setAccessToken("tok-a", "sec");
		assertThrows(XmlRpcException.class, () -> app.forumManager.loadAccount(8));
	}

	/** Icons on the app's dark action bar are tinted white. */
	static void assertWhite(MenuItem item) {
		assertEquals(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN), item.getIcon().getColorFilter());
	}

	/** F5: the account tab's search icon shows on the dark bar; a query submitted in its search view opens the forum search with the module and the query. */
	@Test
	public void searchOpensSearchScreen() throws Exception {
		serve(ALL, 0);
		MainActivity activity = openAccountTab();
		Menu menu = shadowOf(activity).getOptionsMenu();
		assertWhite(menu.findItem(R.id.menu_search));
		((SearchView) menu.findItem(R.id.menu_search).getActionView()).setQuery("videos", true);
		Intent intent = assertStarted(shadowOf(activity).getNextStartedActivity(), ForumSearchActivity.class);
		assertEquals("videos", intent.getStringExtra("ARG_SEARCH_QUERY"));
	}

	ForumConversationActivity openBox(String token) throws Exception {
		app.forumManager.setAccessToken(token, "sec");
		// tok-x matches no user, so its account is not loaded here; the box then opens with a
		// session the server rejects.
		if (!token.equals("tok-x")) app.forumManager.loadAccount(8);
		ForumConversationActivity activity = Robolectric.buildActivity(ForumConversationActivity.class, new Intent().putExtra("ARG_MODULE_ID", 8L)).setup().get();
		waitForBox(activity);
		return activity;
	}

	static void waitForBox(Activity activity) {
		// The box counts as loaded once either the list or the empty view is visible.
		TestSupport.waitFor(() -> activity.findViewById(R.id.list).getVisibility() == View.VISIBLE || activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
	}

	static void scrollToEnd(ListView list, int count) {
		showEnd(list);
		TestSupport.waitFor(() -> list.getCount() == count);
	}

	static void showEnd(ListView list) {
		shadowOf(Looper.getMainLooper()).idle();
		while (list.getLastVisiblePosition() < list.getCount() - 1) list.scrollListBy(list.getHeight());
	}

	/** Taps the loading footer while the next page waits behind a held background task. */
	static void tapFooter(ListView list) throws Exception {
		// A background task held on the latch keeps the next page's load waiting behind it, so the
		// footer is still on screen when it is tapped.
		CountDownLatch gate = new CountDownLatch(1);
		new AsyncTaskBase<Void, Void, Void>() {
			@Override
			public Void doInBackground(Void... params) {
				try {
					gate.await();
				} catch (InterruptedException ex) {
				}
				return null;
			}
		}.execute();
		try {
			showEnd(list);
			View footer = list.getChildAt(list.getChildCount() - 1);
			// A down event and an up event at the footer's centre send a real tap through the
			// list's touch handling, unlike performItemClick.
			for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
				list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, footer.getWidth() / 2, (footer.getTop() + footer.getBottom()) / 2, 0));
			}
			// Lets queued main-thread work, including any click the tap caused, run for a
			// simulated second.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		} finally {
			// Released in finally, so the held task ends even if the tap throws.
			gate.countDown();
		}
	}

	/** F6: the box shows 20 conversations with avatar, author, time and title, loads the rest at the end (its loading row takes no tap) and selects a tapped one. */
	@Test
	public void conversationsPageAndSelect() throws Exception {
		serve(ALL, 25);
		ForumConversationActivity activity = openBox("tok-a");
		ListView list = activity.findViewById(R.id.list);
		// 22 is 20 conversations plus a header at position 0 and a loading footer.
		assertEquals(22, list.getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Topic 0", text(row, R.id.conversationtitle));
		assertEquals("bob", text(row, R.id.conversationauthor));
		// Topic 0 carries DAY, shown in the locale's short date format.
		assertEquals(android.text.format.DateFormat.getDateFormat(activity).format(new Date(DAY)), text(row, R.id.conversationtime));
		// With an empty icon_url, the row shows the light default avatar.
		assertEquals(R.drawable.default_avatar_light, shadowOf(((ImageView) row.findViewById(R.id.usericon)).getDrawable()).getCreatedFromResId());
		tapFooter(list);
		// The tap on the loading row selected no conversation.
		assertNull(app.forumState.selectedConversation);
		scrollToEnd(list, 26);
		// After the last page loads, 26 is 25 conversations plus the header, and the footer is
		// gone.
		assertEquals(0, list.getFooterViewsCount());
		assertEquals("Topic 24", ((ForumConversation) list.getItemAtPosition(25)).title);
		// Position 21 is conversation 20 because the header takes position 0, so the activity
		// title becomes "Topic 20" and the selection becomes c20.
		list.performItemClick(null, 21, 0);
		assertEquals("Topic 20", activity.getTitle().toString());
		assertEquals("c20", app.forumState.selectedConversation.id);
	}

	void selectMenu(Activity activity, int id) {
		Fragment fragment = ((ForumConversationActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content_frame);
		fragment.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(id));
	}

	/** F6: a server fault shows the empty view and the server's message, and new conversation asks a signed-out user to sign in; an empty box shows the empty view. */
	@Test
	public void conversationsFaultAndEmpty() throws Exception {
		serve(ALL, 25);
		ForumConversationActivity activity = openBox("tok-x");
		assertEquals(View.GONE, activity.findViewById(R.id.list).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
		// The server's fault message reaches the user as a toast.
		assertEquals("Invalid or expired session", ShadowToast.getTextOfLatestToast());
		selectMenu(activity, R.id.menu_new_conversation);
		assertStarted(shadowOf(activity).getNextStartedActivity(), ForumSignInActivity.class);
		// Carol (tok-c) is in no conversation, because every conversation lists users 1 and 2, so
		// her box is empty.
		ForumConversationActivity empty = openBox("tok-c");
		assertEquals(View.GONE, empty.findViewById(R.id.list).getVisibility());
		assertEquals(View.VISIBLE, empty.findViewById(R.id.empty).getVisibility());
		// Only the earlier fault produced a toast; the empty box adds none.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	/** F6: refresh (white on the dark bar) loads again from page 0 and pages on to the end; new conversation starts its screen for result 8 when signed in. */
	@Test
	public void conversationsRefreshAndNew() throws Exception {
		serve(ALL, 25);
		ForumConversationActivity activity = openBox("tok-a");
		ListView list = activity.findViewById(R.id.list);
		assertWhite(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh));
		scrollToEnd(list, 26);
		selectMenu(activity, R.id.menu_refresh);
		waitForBox(activity);
		// Refresh restarts from page 0, so Topic 0 is again first after the header.
		assertEquals("Topic 0", ((ForumConversation) list.getItemAtPosition(1)).title);
		// 21 counts page 0's 20 conversations plus the header; scrolling to the end again reaches
		// all 26.
		assertEquals(21, list.getCount());
		scrollToEnd(list, 26);
		selectMenu(activity, R.id.menu_new_conversation);
		// When signed in, new conversation starts its screen for result with request code 8,
		// rather than sign in.
		assertStarted(shadowOf(activity).getNextStartedActivityForResult(), ForumNewConversationActivity.class, 8);
	}

	ForumStatisticsActivity openStats() {
		ForumStatisticsActivity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, new Intent().putExtra("ARG_MODULE_ID", 8L)).setup().get();
		// Rows exist only once statsTask has finished.
		TestSupport.waitFor(() -> stats(activity).statsTask.getStatus() == TaskStatus.FINISHED);
		return activity;
	}

	static ForumStatisticsFragment stats(ForumStatisticsActivity activity) {
		return (ForumStatisticsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	static void refreshStats(ForumStatisticsActivity activity) {
		stats(activity).onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh));
		TestSupport.waitFor(() -> stats(activity).statsTask.getStatus() == TaskStatus.FINISHED);
	}

	/** F7: the statistics card lists the server's counts with the locale's grouping, trims values over 20 characters and toasts a tapped row's value. */
	@Test
	public void statisticsListCounts() throws Exception {
		serve(ALL, 0);
		ForumStatisticsActivity activity = openStats();
		assertEquals(Arrays.asList("Total threads", "Total posts", "Total members", "Active members", "Online now", "Guests online"),
				texts(activity, R.id.card_statistics_stats, R.id.row_label));
		// Counts use the locale's digit grouping, for example 1520 becomes "1,520"; "Online now"
		// is 14, which matches the 2 ids in online plus the 12 guests.
		assertEquals(Arrays.asList("1,520", "23,874", "1,234,567", "310", "14", "12"), texts(activity, R.id.card_statistics_stats, R.id.row_value));
		click(activity, R.id.card_statistics_stats, "Total members");
		assertEquals("1,234,567", ShadowToast.getTextOfLatestToast());
		ForumStatisticsFragment fragment = stats(activity);
		// A StatsCard built by hand with values on either side of the 20-character limit: 20
		// characters show in full, while 21 are cut to 19 characters plus "...".
		ForumStatisticsFragment.StatsCard card = fragment.new StatsCard(activity);
		card.setStats(Arrays.asList(stat("Short", "12345678901234567890"), stat("Long", "123456789012345678901")));
		fragment.statsCard.replaceCard(card);
		assertEquals(Arrays.asList("12345678901234567890", "1234567890123456789..."), texts(activity, R.id.card_statistics_stats, R.id.row_value));
		click(activity, R.id.card_statistics_stats, "Long");
		// The toast shows the full value, not the trimmed one.
		assertEquals("123456789012345678901", ShadowToast.getTextOfLatestToast());
	}

	static StatRow stat(String label, String value) {
		StatRow row = new StatRow();
		row.label = label;
		row.value = value;
		return row;
	}

	/** F7: with the server down the empty view shows; refresh loads the card once it is up, and a failed refresh toasts the error. */
	@Test
	public void statisticsFailureAndRefresh() throws Exception {
		serve(ALL, 0);
		// The server is stopped before the activity opens, so the first load fails and shows the
		// empty view.
		server.stop();
		ForumStatisticsActivity activity = openStats();
		View card = activity.findViewById(R.id.card_statistics_stats);
		View empty = activity.findViewById(R.id.empty);
		assertEquals(View.VISIBLE, empty.getVisibility());
		// A fresh server gets a new port, and serve updates forum.url before the refresh reads it.
		serve(ALL, 0);
		refreshStats(activity);
		assertEquals(View.VISIBLE, card.getVisibility());
		assertEquals(View.GONE, empty.getVisibility());
		server.stop();
		refreshStats(activity);
		assertEquals(View.GONE, card.getVisibility());
		assertEquals(View.VISIBLE, empty.getVisibility());
		// The error toast ends with the connection failure's message.
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(": Connection refused"));
	}
}
