/*
 * Shows the explore home list, where each HomeItem's type string selects one of four rows: a blank
 * header, a group title, a search box or an item card. Item cards show a title, an optional badge,
 * a selection highlight and the first thumbnail that loads from the item's URL list.
 * onCreateViewHolder inflates a layout for each view type number from getItemViewType, and
 * onBindViewHolder casts to the matching holder. updateItems replaces the whole contents through a
 * computed diff, while refreshItem rebinds one row that was changed in place. Badge colours are
 * first set from fixed colour resources in the ItemHolder constructor and then replaced by theme
 * colours during creation.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.victers.channel.videos.offline.R;

import com.appyet.context.ApplicationContext;
import com.appyet.view.ClearableEditText;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.card.MaterialCardView;

import app.ui.home.HomePresenter;
import app.util.DimensionUtils;
import app.util.ErrorLogger;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import java.util.ArrayList;
import java.util.List;

public class HomeListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public ApplicationContext context;
	/**
	 * Held as given and changed in place by updateItems, so the caller's list stays the same
	 * object as the adapter's.
	 */
	public List<HomePresenter.HomeItem> items;
	public int layoutResId;
	public HomePresenter host;

	public ResizeOptions imageSize;

	// Title text size in sp, enlarged on tablets
	public int textSize;

	@Override
	public int getItemCount() {
		if (items != null) return items.size();
		else return 0;
	}

	public HomeListAdapter2(ApplicationContext context, HomePresenter host, List<HomePresenter.HomeItem> items, int layoutResId) {
		this.context = context;
		this.items = items;
		this.layoutResId = layoutResId;
		this.host = host;

		// 150 dp in pixels, used as a square decode bound for each thumbnail request.
		int imageSizePx = DimensionUtils.dpToPx(context, 150);
		this.imageSize = new ResizeOptions(imageSizePx, imageSizePx);

		textSize = 13;
		if (context.getResources().getBoolean(R.bool.is_tablet)) {
			// The int truncates the product, so 13 * 1.2 = 15.6 becomes 15.
			textSize *= 1.2f;
		}
	}

	public HomePresenter.HomeItem getItem(int position) {
		return items.get(position);
	}

	/**
	 * Returns the live list, not a copy; a change made through it sends no notification, so the
	 * caller must notify the adapter itself.
	 */
	public List<HomePresenter.HomeItem> getItems() {
		return items;
	}

	public void refreshItem(HomePresenter.HomeItem item) {
		if (items != null && item != null) {
			// indexOf matches with equals, so an item changed in place is still found at its
			// position.
			int index = items.indexOf(item);
			if (index >= 0) {
				// The item is passed as a payload, but this class binds only through the
				// two-argument onBindViewHolder, so the whole row is rebound.
				notifyItemChanged(index, item);
			}
		}
	}

	public void updateItems(List<HomePresenter.HomeItem> newEntries) {
		// The diff is dispatched before the contents are swapped; both happen in one call, so the
		// list holds newEntries before the next layout pass rebinds rows.
		DiffUtil.calculateDiff(new ItemDiffCallback<>(newEntries, items)).dispatchUpdatesTo(this);
		items.clear();
		items.addAll(newEntries);
	}

	// View types: 0 header, 1 item, 2 group, 3 search
	@Override
	public int getItemViewType(int position) {
		HomePresenter.HomeItem item = items.get(position);
		// A null type or any other string falls through to item type 1.
		if (item.type != null && item.type.equals("_HEADER")) {
			return 0;
		} else if (item.type != null && item.type.equals("_GROUP")) {
			return 2;
		} else if (item.type != null && item.type.equals("_SEARCH")) {
			return 3;
		}
		return 1;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		HomePresenter.HomeItem item = items.get(position);

		// Header rows have a static layout, so there is nothing to bind.
		if (item.type != null && item.type.equals("_HEADER")) {

		} else if (item.type != null && item.type.equals("_GROUP")) {
			GroupHolder holder = (GroupHolder) viewHolder;
			holder.titleView.setText(item.title);
		} else if (item.type != null && item.type.equals("_SEARCH")) {
			SearchHolder holder = (SearchHolder) viewHolder;

			// The clear icon goes at the start of the text: on the left under right-to-left
			// layout, and on the right otherwise.
			if (context.isRtl()) {
				holder.searchEditText.setClearIconLocation(ClearableEditText.Location.LEFT);
			} else {
				holder.searchEditText.setClearIconLocation(ClearableEditText.Location.RIGHT);
			}

			// Setting the listener on every bind replaces the earlier one, so a recycled search
			// row keeps only one.
			holder.searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = false;
					// Only the search action hides the keyboard and consumes the event; any other
					// action returns false, so the default handling still runs.
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(holder.searchEditText.getWindowToken(), 0);
						handled = true;
					}
					return handled;
				}
			});

			holder.searchEditText.setListener(new ClearableEditText.Listener() {
				@Override
				public void didClearText() {
				}
			});


		} else {
			ItemHolder holder = (ItemHolder) viewHolder;
			holder.titleView.setText(item.title);
			if (context.themeManager.isDarkTheme()) {
				holder.titleView.setTextColor(context.getResources().getColor(com.victers.channel.videos.offline.R.color.theme_dark_title));
			} else {
				holder.titleView.setTextColor(context.getResources().getColor(com.victers.channel.videos.offline.R.color.theme_light_title));
			}
			holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			if (context.getResources().getBoolean(R.bool.is_tablet)) {
				holder.titleView.setTypeface(null, Typeface.BOLD);
			}

			// A null badge text hides the badge immediately, without animation.
			if (item.badgeText == null) {
				holder.badge.hide(false);
			} else {
				holder.badge.setBadgeText(item.badgeText);
			}
			List<ImageRequest> requests = new ArrayList<ImageRequest>();

			// This runs after the badge text is set, so a selected item shows a fixed mark in
			// place of its badge text, and its root view gets the selected background.
			if (item.selected) {
				holder.badge.setBadgeText("\u221a");
				holder.rootView.setBackgroundColor(this.context.getResources().getColor(com.victers.channel.videos.offline.R.color.home_item_background_selected));
			} else {
				// The background is reset for unselected items, so a recycled row does not keep
				// the highlight.
				holder.rootView.setBackgroundColor(this.context.getResources().getColor(com.victers.channel.videos.offline.R.color.home_item_background));
			}


			if (item.thumbnailUrls != null && item.thumbnailUrls.size() > 0) {
				for (String source : item.thumbnailUrls) {
					try {
						// Each URL becomes a resized request; a URL that throws is logged and
						// skipped, and the others still load.
						Uri uri = Uri.parse(source);
						ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).setProgressiveRenderingEnabled(false).setResizeOptions(imageSize).build();
						requests.add(request);
					} catch (Exception ex) {
						ErrorLogger.log(ex);
					}
				}
			}


			ImageRequest[] array = requests.toArray(new ImageRequest[requests.size()]);
			if (array.length > 0) {
				// Requests are tried in list order and the first one that loads is shown; passing
				// the old controller lets a recycled view reuse it.
				AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setFirstAvailableImageRequests(array, false).setAutoPlayAnimations(false)
						.setOldController(holder.thumbView.getController())
						.build();
				holder.thumbView.setController(controller);
				holder.thumbView.setVisibility(View.VISIBLE);
			} else {
				// A reused row drops the last item's image.
				holder.thumbView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		RecyclerView.ViewHolder rhViewHolder;

		View view;
		// The view type numbers match getItemViewType: 0 header, 2 group, 3 search, and anything
		// else an item card.
		if (viewType == 0) {
			view = LayoutInflater.from(parent.getContext()).inflate(com.victers.channel.videos.offline.R.layout.home_list_header_footer, parent, false);
			rhViewHolder = new HeaderHolder(view);
		} else if (viewType == 2) {
			view = LayoutInflater.from(parent.getContext()).inflate(com.victers.channel.videos.offline.R.layout.explore_home_list_group, parent, false);
			// The group's tag strip is coloured with the theme's primary colour once, when the
			// holder is created.
			view.findViewById(com.victers.channel.videos.offline.R.id.group_title_tag).setBackgroundColor(this.context.themeManager.getPrimaryColor());
			rhViewHolder = new GroupHolder(view);
		} else if (viewType == 3) {
			view = LayoutInflater.from(parent.getContext()).inflate(com.victers.channel.videos.offline.R.layout.explore_home_list_search, parent, false);
			rhViewHolder = new SearchHolder(view);
		} else {
			view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
			ItemHolder holder = new ItemHolder(view);
			// These theme colours are set after the ItemHolder constructor runs, so they replace
			// the fixed badge colours set there.
			holder.badge.setBadgeBackgroundColor(this.context.themeManager.getBadgeBackgroundColor());
			holder.badge.setBadgeTextColor(this.context.themeManager.getBadgeTextColor());
			rhViewHolder = holder;
		}

		return rhViewHolder;
	}

	public static class SearchHolder extends RecyclerView.ViewHolder {

		public ClearableEditText searchEditText;

		public SearchHolder(View view) {
			super(view);
			searchEditText = (ClearableEditText) view.findViewById(com.victers.channel.videos.offline.R.id.search_edittext);
		}
	}

	public static class GroupHolder extends RecyclerView.ViewHolder {

		public TextView titleView;

		public GroupHolder(View view) {
			super(view);
			titleView = (TextView) view.findViewById(com.victers.channel.videos.offline.R.id.group_title);
		}
	}

	public static class HeaderHolder extends RecyclerView.ViewHolder {

		public HeaderHolder(View view) {
			super(view);
		}
	}

	public static class ItemHolder extends RecyclerView.ViewHolder {
		public MaterialCardView cardView;
		public RelativeLayout rootView;
		public TextView titleView;
		public TextView subtitleView;
		public SimpleDraweeView thumbView;
		public LinearLayout thumbWrap;
		public Badge badge;

		public ItemHolder(View view) {
			super(view);
			cardView = (MaterialCardView) view.findViewById(com.victers.channel.videos.offline.R.id.card_view);
			rootView = (RelativeLayout) view.findViewById(com.victers.channel.videos.offline.R.id.home_item_root);
			titleView = (TextView) view.findViewById(com.victers.channel.videos.offline.R.id.home_item_title);
			subtitleView = (TextView) view.findViewById(com.victers.channel.videos.offline.R.id.home_item_subtitle);
			thumbView = (SimpleDraweeView) view.findViewById(com.victers.channel.videos.offline.R.id.home_item_thumb);
			thumbWrap = (LinearLayout) view.findViewById(com.victers.channel.videos.offline.R.id.home_item_thumb_wrap);
			// The badge has no padding, 17-unit text, fixed colour resources and no shadow, and it
			// is anchored to the thumbnail wrapper with no offset.
			badge = new QBadgeView(view.getContext())
					.setBadgePadding(0f, true)
					.setBadgeTextSize(17.f, true)
					.setBadgeTextColor(view.getContext().getResources().getColor(com.victers.channel.videos.offline.R.color.explore_badge_text_color))
					.setBadgeBackgroundColor(view.getContext().getResources().getColor(com.victers.channel.videos.offline.R.color.explore_badge_bg_color))
					.setShowShadow(false)
					.setGravityOffset(0f, 0f, true)
					.bindTarget(thumbWrap);
			badge.setBadgeTextColor(view.getContext().getResources().getColor(com.victers.channel.videos.offline.R.color.explore_badge_text_color));
			badge.setBadgeBackgroundColor(view.getContext().getResources().getColor(com.victers.channel.videos.offline.R.color.explore_badge_bg_color));
		}
	}

}
