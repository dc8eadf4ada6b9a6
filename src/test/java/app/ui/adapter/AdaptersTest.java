/*
 * Robolectric tests that place each list adapter in a RecyclerView inside a started MainActivity
 * and then check the bound rows. They check which holder type sits at each position, along with
 * titles, badges, background colours, subtitles and thumbnail visibility after a holder is
 * rebound. They also cover search filtering and clearing, media durations and counts, and file
 * size formatting, icons, removal and menu clicks. Helper methods build the fixtures: home rows
 * from "type|title" strings, media items backed by temporary files, and files of a set size that
 * share one modification time.
 */
package app.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.entity.mediastore.MediaStoreItem;
import com.appyet.view.ClearableEditText;
import com.victers.channel.videos.offline.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import app.AppStartTest;
import app.ui.home.HomePresenter;
import app.ui.home.HomePresenter.HomeItem;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
	/**
	 * JUnit gives each test a fresh folder and deletes it afterwards. Within one test every name
	 * passed to file() must be unique, because TemporaryFolder.newFile throws when the file
	 * already exists.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A1: HomeListAdapter shows header, group, search and item rows; the search box filters through HomePresenter, clearing shows all; a reused row drops the thumbnail. */
	@Test
	public void homeListAdapterRowsAndSearch() {
		// Five rows: header at 0, group "Channels" at 1, search at 2, "World News" at 3 (selected,
		// badge "3", one thumbnail URL) and "Tech" at 4 (badge "5", subtitle "Daily").
		List<HomeItem> items = homeItems("_SEARCH");
		RecyclerView rv = show(new HomeListAdapter(app(), new HomePresenter(items), items, R.layout.home_list_item_square, true, false));
		// Only the two feed rows count as tiles here; header, group and search rows add no titles.
		assertEquals(Arrays.asList("World News", "Tech"), AppStartTest.tileTitles(rv));
		assertTrue(holder(rv, 0) instanceof HomeListAdapter.HeaderViewHolder);
		assertEquals("Channels", ((HomeListAdapter.GroupViewHolder) holder(rv, 1)).titleView.getText().toString());
		HomeListAdapter.ItemViewHolder selected = (HomeListAdapter.ItemViewHolder) holder(rv, 3);
		// A selected row shows the square-root sign instead of its own badge text "3" and takes
		// the selected background colour.
		assertBadge("\u221a", selected.badge, selected.rootView, R.color.home_item_background_selected);
		HomeListAdapter.ItemViewHolder plain = (HomeListAdapter.ItemViewHolder) holder(rv, 4);
		assertBadge("5", plain.badge, plain.rootView, R.color.home_item_background);
		// Visibility and text are joined so that one assertion checks both; View.VISIBLE is 0, so
		// the expected string is "0 Daily".
		assertEquals(View.VISIBLE + " Daily", plain.subtitleView.getVisibility() + " " + plain.subtitleView.getText());
		// Rebinding row 3's holder, which had a thumbnail URL, to row 4, which has none, must hide
		// the thumbnail rather than keep the earlier one.
		rv.getAdapter().onBindViewHolder(selected, 4);
		assertEquals(View.GONE, selected.thumbView.getVisibility());

		ClearableEditText search = ((HomeListAdapter.SearchViewHolder) holder(rv, 2)).searchView;
		// The query is padded and upper case, so matching "Tech" alone requires the filter to
		// ignore surrounding spaces and letter case.
		search.setText(" TEC ");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(Arrays.asList("Tech"), AppStartTest.tileTitles(rv));
		// Four children are header, group, search and "Tech": filtering removes feed rows only.
		assertEquals(4, rv.getChildCount());
		// MotionEvent.obtain(downTime 0, now, ACTION_UP, x, y, meta 0) releases a touch two pixels
		// inside the box's right edge; the next assertions expect this to empty the box and
		// restore both feeds.
		search.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, search.getWidth() - 2, 5, 0));
		assertEquals("", search.getText().toString());
		assertEquals(Arrays.asList("World News", "Tech"), AppStartTest.tileTitles(rv));
	}

	/** A2: HomeListAdapter2 shows header, group, search and item rows; unselected items show their badge text; a reused row drops the thumbnail. */
	@Test
	public void homeListAdapter2Rows() {
		List<HomeItem> items = homeItems("_SEARCH");
		// The adapter gets a copy of the list while the presenter keeps the original.
		RecyclerView rv = show(new HomeListAdapter2(app(), new HomePresenter(items), new ArrayList<HomeItem>(items), R.layout.home_list_item_square));
		assertEquals(Arrays.asList("World News", "Tech"), AppStartTest.tileTitles(rv));
		assertTrue(holder(rv, 0) instanceof HomeListAdapter2.HeaderHolder);
		assertEquals("Channels", ((HomeListAdapter2.GroupHolder) holder(rv, 1)).titleView.getText().toString());
		assertNotNull(((HomeListAdapter2.SearchHolder) holder(rv, 2)).searchEditText);
		HomeListAdapter2.ItemHolder selected = (HomeListAdapter2.ItemHolder) holder(rv, 3);
		assertBadge("\u221a", selected.badge, selected.rootView, R.color.home_item_background_selected);
		HomeListAdapter2.ItemHolder plain = (HomeListAdapter2.ItemHolder) holder(rv, 4);
		assertBadge("5", plain.badge, plain.rootView, R.color.home_item_background);
		rv.getAdapter().onBindViewHolder(selected, 4);
		assertEquals(View.GONE, selected.thumbView.getVisibility());
	}

	/** A3: HomeListAdapter3 shows header, group and item rows (no search row); a reused row drops the thumbnail. */
	@Test
	public void homeListAdapter3Rows() {
		// "_GROUP" as the third type puts a second group row at position 2 instead of a search
		// row, and that row is not checked.
		RecyclerView rv = show(new HomeListAdapter3(app(), homeItems("_GROUP"), R.layout.home_list_item_square));
		assertEquals(Arrays.asList("World News", "Tech"), AppStartTest.tileTitles(rv));
		assertTrue(holder(rv, 0) instanceof HomeListAdapter3.HeaderHolder);
		assertEquals("Channels", ((HomeListAdapter3.GroupHolder) holder(rv, 1)).title.getText().toString());
		HomeListAdapter3.ItemHolder selected = (HomeListAdapter3.ItemHolder) holder(rv, 3);
		assertBadge("\u221a", selected.badge, selected.root, R.color.home_item_background_selected);
		HomeListAdapter3.ItemHolder plain = (HomeListAdapter3.ItemHolder) holder(rv, 4);
		// null means the badge is hidden: this adapter shows no badge for an unselected item, even
		// though its badgeText is "5".
		assertBadge(null, plain.badge, plain.root, R.color.home_item_background);
		rv.getAdapter().onBindViewHolder(selected, 4);
		assertEquals(View.GONE, selected.thumb.getVisibility());
	}

	/** A4: MediaAdapter shows a header and media rows with name, duration and a thumbnail controller. */
	@Test
	public void mediaAdapterRows() throws Exception {
		// mediaItems() gives header "Videos" at 0, the video "clip.mp4" at 1 and the image
		// "photo.jpg" at 2.
		RecyclerView rv = show(new MediaAdapter(app(), mediaItems(), R.layout.media_item));
		assertEquals("Videos", ((MediaAdapter.MediaHeaderHolder) holder(rv, 0)).titleView.getText().toString());
		MediaAdapter.MediaItemHolder video = (MediaAdapter.MediaItemHolder) holder(rv, 1);
		// The duration 3725000 ms is 3725 s, which is 1 h 2 min 5 s, shown as "1:02:05".
		assertEquals("clip.mp4 1:02:05", video.nameView.getText() + " " + video.durationView.getText());
		assertEquals(View.VISIBLE, video.nameView.getVisibility());
		assertNotNull(video.thumbView.getController());
	}

	/** A5: LocalMediaAdapter shows a header and media rows; only videos show their duration. */
	@Test
	public void localMediaAdapterRows() throws Exception {
		RecyclerView rv = show(new LocalMediaAdapter(app(), mediaItems(), R.layout.media_item));
		assertEquals("Videos", ((LocalMediaAdapter.HeaderHolder) holder(rv, 0)).title.getText().toString());
		LocalMediaAdapter.MediaItemHolder video = (LocalMediaAdapter.MediaItemHolder) holder(rv, 1);
		assertEquals("clip.mp4 1:02:05", video.name.getText() + " " + video.info.getText());
		assertEquals(View.VISIBLE, video.infoWrap.getVisibility());
		assertNotNull(video.thumb.getController());
		LocalMediaAdapter.MediaItemHolder image = (LocalMediaAdapter.MediaItemHolder) holder(rv, 2);
		// The image row has the same duration value as the video, but its info block is hidden, so
		// only mediaType decides the duration display.
		assertEquals(View.GONE, image.infoWrap.getVisibility());
		assertNotNull(image.thumb.getController());
	}

	/** A6: MediaFolderAdapter shows a header and folder rows with name, count and a rounded thumbnail. */
	@Test
	public void mediaFolderAdapterRows() throws Exception {
		RecyclerView rv = show(new MediaFolderAdapter(app(), mediaItems(), R.layout.media_folder_item));
		assertEquals("Videos", ((MediaFolderAdapter.HeaderHolder) holder(rv, 0)).title.getText().toString());
		MediaFolderAdapter.FolderHolder folder = (MediaFolderAdapter.FolderHolder) holder(rv, 1);
		// The folder row shows the item name and its count field, 12, as text.
		assertEquals("clip.mp4 12", folder.name.getText() + " " + folder.count.getText());
		// A positive first corner radius shows the thumbnail hierarchy was given rounded corners.
		assertTrue(folder.thumb.getHierarchy().getRoundingParams().getCornersRadii()[0] > 0);
		assertNotNull(folder.thumb.getController());
	}

	/** A7: FileListAdapter rows show name, date, size (KB above 1024 B, MB above 1 MiB) and type icon (a reused row loses the generic tint); removeFile drops a row and the menus report the new positions. */
	@Test
	public void fileListAdapterRowsRemoveAndMenu() throws Exception {
		// The sizes sit on unit boundaries. 1024 B stays "1024 bytes", and 1025 B becomes "1 KB".
		// 1048576 B, exactly 1 MiB, is still "1024 KB", while 1572864 B, or 1.5 MiB, becomes "1.5
		// MB".
		List<File> files = new ArrayList<File>(Arrays.asList(file("notes.xyz", 1024), file("song.mp3", 1025), file("mid.xyz", 1048576), file("big.xyz", 1572864)));
		FileListAdapter adapter = new FileListAdapter(app(), files, R.layout.file_list_item);
		List<Integer> clicks = new ArrayList<Integer>();
		// The listener records each reported position, so the list shows which row the menu click
		// resolved to.
		adapter.setListener((position, view) -> clicks.add(position));
		RecyclerView rv = show(adapter);
		// All rows show the same date text because file() gives every file the same modification
		// time.
		assertEquals(Arrays.asList("notes.xyz 3/5/24 1024 bytes", "song.mp3 3/5/24 1 KB", "mid.xyz 3/5/24 1024 KB", "big.xyz 3/5/24 1.5 MB"), fileRows(rv));
		// An unknown extension gets the generic file icon, and ".mp3" gets the audio icon.
		assertEquals(R.drawable.ic_insert_drive_file_grey600_24dp, iconRes(rv, 0));
		assertEquals(R.drawable.ic_audio, iconRes(rv, 1));
		FileListAdapter.FileViewHolder reused = (FileListAdapter.FileViewHolder) holder(rv, 0);
		// Rebinding the generic-icon holder to the audio row must clear the colour filter that the
		// generic icon carried.
		adapter.onBindViewHolder(reused, 1);
		assertNull(reused.iconView.getColorFilter());

		// The File object itself is passed in, and the rows below shift up one place.
		adapter.removeFile(files.get(0));
		assertEquals(Arrays.asList("song.mp3 3/5/24 1 KB", "mid.xyz 3/5/24 1024 KB", "big.xyz 3/5/24 1.5 MB"), fileRows(rv));
		((FileListAdapter.FileViewHolder) holder(rv, 1)).menuView.performClick();
		// The click on the holder now at position 1 ("mid.xyz", formerly at 2) must report 1, the
		// position after removal.
		assertEquals(Arrays.asList(1), clicks);
	}

	private static ApplicationContext app() {
		// The cast fails unless the Robolectric application is the app's ApplicationContext.
		return (ApplicationContext) RuntimeEnvironment.getApplication();
	}

	private static RecyclerView show(RecyclerView.Adapter<?> adapter) {
		// setup() takes the activity through create, start and resume, so its window can host the
		// list.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		RecyclerView rv = new RecyclerView(activity);
		rv.setLayoutManager(new LinearLayoutManager(activity));
		// With no item animator, changes such as removeFile take effect on the next layout without
		// waiting for animation frames.
		rv.setItemAnimator(null);
		rv.setAdapter(adapter);
		// Filling the activity's window gives the list a real size, so rows can be laid out and
		// their holders found.
		activity.addContentView(rv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The result is dropped; the call is made only for what it does to rv before callers look
		// up holders.
		AppStartTest.tileTitles(rv);
		return rv;
	}

	private static RecyclerView.ViewHolder holder(RecyclerView rv, int position) {
		// This gives null for a position with no laid-out holder, so callers that cast and
		// dereference it fail there.
		return rv.findViewHolderForAdapterPosition(position);
	}

	private static void assertBadge(String text, Object badge, View root, int background) {
		TextView view = (TextView) badge;
		// A badge that is not VISIBLE counts as null text, so a null expectation means "hidden".
		assertEquals(text, view.getVisibility() == View.VISIBLE ? view.getText().toString() : null);
		// The root's background must be a ColorDrawable, and the test compares it against the
		// resolved colour int of the resource.
		assertEquals(app().getColor(background), ((ColorDrawable) root.getBackground()).getColor());
	}

	private static List<HomeItem> homeItems(String thirdType) {
		List<HomeItem> items = new ArrayList<HomeItem>();
		// Each string is "type|title". Limit -1 keeps the trailing empty title: without it,
		// "_HEADER|".split("\\|") gives a single element and index [1] throws.
		for (String row : new String[] {"_HEADER|", "_GROUP|Channels", thirdType + "|", "feed|World News", "feed|Tech"}) {
			HomeItem item = new HomeItem();
			item.type = row.split("\\|", -1)[0];
			item.title = row.split("\\|", -1)[1];
			items.add(item);
		}
		items.get(3).badgeText = "3";
		items.get(3).selected = true;
		items.get(3).thumbnailUrls = Arrays.asList("file:///tmp/world.png");
		items.get(4).badgeText = "5";
		items.get(4).subtitle = "Daily";
		return items;
	}

	private List<MediaStoreItem> mediaItems() throws Exception {
		List<MediaStoreItem> items = new ArrayList<MediaStoreItem>();
		for (String name : new String[] {"Videos", "clip.mp4", "photo.jpg"}) {
			MediaStoreItem item = new MediaStoreItem();
			// The first item is the header (itemType 0), and every later one is a media row (1).
			item.itemType = items.isEmpty() ? 0 : 1;
			item.name = name;
			// Every item, the header included, gets a real 10-byte file named after it, so paths
			// point to existing files.
			item.path = file(name, 10).getPath();
			// Only the ".mp4" name becomes a video; every other item is an image.
			item.mediaType = name.endsWith(".mp4") ? "Local.Video" : "Local.Image";
			// The same duration and count go on every item, so any difference between rows comes
			// from mediaType or itemType alone.
			item.duration = 3725000;
			item.count = 12;
			items.add(item);
		}
		return items;
	}

	private File file(String name, long size) throws Exception {
		File file = tmp.newFile(name);
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			// setLength sizes the file to exactly `size` bytes without writing any content.
			raf.setLength(size);
		}
		// GregorianCalendar counts months from 0, so 2 is the third month; the time is in the
		// default time zone, which also formats the shown date.
		file.setLastModified(new GregorianCalendar(2024, 2, 5, 12, 0).getTimeInMillis());
		return file;
	}

	private static List<String> fileRows(RecyclerView rv) {
		// The list is laid out again first, so rows reflect changes such as removeFile before the
		// holders are read.
		AppStartTest.tileTitles(rv);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
			// This assumes every row is laid out on screen; a row without a holder would make h
			// null.
			FileListAdapter.FileViewHolder h = (FileListAdapter.FileViewHolder) holder(rv, i);
			rows.add(h.titleView.getText() + " " + h.modifiedView.getText() + " " + h.sizeView.getText());
		}
		return rows;
	}

	private static int iconRes(RecyclerView rv, int position) {
		ImageView icon = ((FileListAdapter.FileViewHolder) holder(rv, position)).iconView;
		// The Robolectric shadow reports which drawable resource the icon was loaded from, so
		// icons compare as resource ids.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}
}
