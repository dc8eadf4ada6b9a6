package app.ui.home;

import app.ui.adapter.HomeListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds the explore list's items and shows, through its adapter, the ones a search finds.
 */
public class HomePresenter {

	/**
	 * A row of the explore list. Types starting with "_" (_HEADER, _GROUP, _SEARCH) are the
	 * list's own rows; any other type is an item.
	 */
	public static class HomeItem {
		public String type;
		public String title;
		public String subtitle;
		public String badgeText;
		public boolean selected;
		public List<String> thumbnailUrls;
	}

	public final List<HomeItem> items;
	public HomeListAdapter adapter;

	/** Keeps its own copy of the items: the adapter refills its list in place. */
	public HomePresenter(List<HomeItem> items) {
		this.items = new ArrayList<HomeItem>(items);
	}

	/**
	 * Shows the items whose title holds the query, ignoring case, with the list's own rows; a null
	 * query shows them all.
	 */
	public void search(String query) {
		List<HomeItem> found = new ArrayList<HomeItem>();
		for (HomeItem item : items) {
			if (query == null || (item.type != null && item.type.startsWith("_"))
					|| (item.title != null && item.title.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT)))) {
				found.add(item);
			}
		}
		adapter.setItems(found);
	}
}
