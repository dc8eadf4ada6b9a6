/*
 * Shows the home grid as two kinds of row. Divider items become a static header or footer, and
 * every other ListItem becomes a card with a title, an optional status badge and a thumbnail.
 * getItemViewType turns each item into type 0 or 1, and onCreateViewHolder uses that number to
 * pick the layout. It sets each card's badge colours and thumbnail rounding once, when the holder
 * is created, while onBindViewHolder fills in the text and image for each item every time a row is
 * shown. The item list is shared with the caller, and removeItem and updateItems change it in
 * place, sending matching change notifications so the views stay in step.
 */
package app.ui.adapter;

import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.victers.channel.videos.offline.R;

import com.appyet.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.card.MaterialCardView;

import app.util.ErrorLogger;
import app.home.HomeFragment.ListItem;
import app.util.DimensionUtils;
import app.util.FileUtils;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import java.util.ArrayList;
import java.util.List;

public class HomeGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public ApplicationContext context;
	/**
	 * Stored as given, so removeItem and updateItems change the caller's list too; a null list
	 * makes getItemCount report zero.
	 */
	public List<ListItem> items;
	/**
	 * Picks which of the two header and footer layouts the divider rows inflate.
	 */
	public boolean hasTabBar;
	/**
	 * Layout inflated for card rows; it must contain the view ids that CardHolder looks up.
	 */
	public int layoutResId;
	/**
	 * Decode size passed to every thumbnail request, so images are downsampled before display.
	 */
	public ResizeOptions imageSize;

	// Title text size in sp, enlarged on tablets
	public int textSize;

	@Override
	public int getItemCount() {
		if (items != null) return items.size();
		else return 0;
	}

	public HomeGridAdapter(ApplicationContext context, List<ListItem> items, int layoutResId, boolean hasTabBar) {
		this.context = context;
		this.items = items;
		this.layoutResId = layoutResId;
		this.hasTabBar = hasTabBar;

		// 144 dp is converted to pixels and used for both width and height, giving a square bound
		// for the decoded thumbnail.
		int imageSizePx = DimensionUtils.dpToPx(context, 144);
		this.imageSize = new ResizeOptions(imageSizePx, imageSizePx);

		textSize = 13;
		if (context.getResources().getBoolean(R.bool.is_tablet)) {
			// The compound assignment on an int truncates, so 13 * 1.2 = 15.6 is stored as 15.
			textSize *= 1.2f;
		}
	}

	public ListItem getItem(int position) {
		return items.get(position);
	}

	public void removeItem(ListItem item) {
		if (items != null && item != null) {
			// indexOf matches with equals, so the first entry equal to the item is the one
			// removed.
			int index = items.indexOf(item);
			if (index >= 0) {
				items.remove(index);
				// The removal animates the gap, and the range change rebinds the rows from index
				// onward whose positions have shifted.
				notifyItemRemoved(index);
				notifyItemRangeChanged(index, items.size());
			}
		}
	}

	public void updateItems(List<ListItem> newEntries) {
		// The diff notifications go out first and the contents are swapped in the same call, so
		// the list already holds newEntries when RecyclerView rebinds at its next layout pass.
		DiffUtil.calculateDiff(new ItemDiffCallback<>(newEntries, items)).dispatchUpdatesTo(this);
		items.clear();
		items.addAll(newEntries);
	}

	// Header and footer rows without an id get fixed negative ids
	@Override
	public long getItemId(int position) {
		// A header at position 0 with no moduleId gets -1. A footer at the last position with no
		// moduleId gets -2, so with five items, position 4 returns -2. Every other row uses its
		// moduleId.
		if (position == 0 && items.get(position).moduleId == null) return -1;
		if (position == items.size()-1 && items.get(position).moduleId == null) return -2;
		return items.get(position).moduleId;
	}

	@Override
	public int getItemViewType(int position) {
		// Divider rows are type 0 and use the header or footer holder; all others are type 1 and
		// use CardHolder, and onCreateViewHolder depends on these numbers.
		if (items.get(position).isDivider) {
			return 0;
		}
		return 1;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		ListItem item = items.get(position);

		// Divider rows have static layouts, so there is nothing to bind.
		if (item.isDivider) {

		} else {
			CardHolder holder = (CardHolder) viewHolder;
			holder.titleView.setText(item.title);
			// The title colour is set again on every bind, so a recycled card always follows the
			// current theme.
			if (context.themeManager.isDarkTheme()) {
				holder.titleView.setTextColor(context.getResources().getColor(com.victers.channel.videos.offline.R.color.theme_dark_title));
			} else {
				holder.titleView.setTextColor(context.getResources().getColor(com.victers.channel.videos.offline.R.color.theme_light_title));
			}
			// textSize is applied in dp units, so the phone value 13 gives 13 dp.
			holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			if (context.getResources().getBoolean(R.bool.is_tablet)) {
				holder.titleView.setTypeface(null, Typeface.BOLD);
			}

			if (item.statusLabel == null) {
				// With no label, the badge is hidden at once, without the hide animation.
				holder.badge.hide(false);
			} else {
				holder.badge.setBadgeText(item.statusLabel);
			}
			final List<ImageRequest> localRequests = new ArrayList<ImageRequest>();
			final List<ImageRequest> requests = new ArrayList<ImageRequest>();
			if (!item.isDivider) {
				if (item.tags != null && item.tags.size() > 0) {
					for (String source : item.tags) {
						try {
							Uri uri = Uri.parse(source);
							// Each tag is parsed into its own resized request; a tag that throws
							// is logged and skipped, so the remaining tags can still load.
							ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).setProgressiveRenderingEnabled(false).setResizeOptions(imageSize).build();
							requests.add(request);
							if (FileUtils.exists(uri)) localRequests.add(request);
						} catch (Exception ex) {
							ErrorLogger.log(ex);
						}
					}
				}


				ImageRequest[] array = requests.toArray(new ImageRequest[requests.size()]);
				if (array.length > 0) {
					// Fresco tries the requests in list order and shows the first one that
					// produces an image. Passing the old controller lets a recycled view reuse it.
					AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setFirstAvailableImageRequests(array, false).setAutoPlayAnimations(false).setOldController(holder.thumbView.getController()).build();
					holder.thumbView.setController(controller);
					holder.thumbView.setVisibility(View.VISIBLE);
				} else {
					// With no usable tags, the thumbnail is hidden so a recycled card does not
					// show the previous item's image.
					holder.thumbView.setVisibility(View.GONE);
				}
			} else {
				holder.thumbView.setVisibility(View.GONE);
			}

		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		RecyclerView.ViewHolder rhViewHolder;

		View view;
		if (viewType == 0) {
			if (hasTabBar) {
				view = LayoutInflater.from(parent.getContext()).inflate(com.victers.channel.videos.offline.R.layout.home_list_header_footer, parent, false);
			} else {
				view = LayoutInflater.from(parent.getContext()).inflate(com.victers.channel.videos.offline.R.layout.home_list_header_footer_notabbar, parent, false);
			}
			rhViewHolder = new HeaderHolder(view);
		} else {
			view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
			CardHolder holder = new CardHolder(view);
			holder.badge.setBadgeBackgroundColor(this.context.themeManager.getBadgeBackgroundColor());
			holder.badge.setBadgeTextColor(this.context.themeManager.getBadgeTextColor());

			// Thumbnail shape: style 1 is a circle, otherwise rounded corners
			RoundingParams hierarchy = RoundingParams.fromCornersRadius(0f);
			// Thumbnail style 1 gives a circle; any other value gives corners rounded to 10 dp.
			if (context.preferences.getThumbnailStyle() == 1) {
				hierarchy.setRoundAsCircle(true);
			} else {
				hierarchy.setCornersRadius((float) DimensionUtils.dpToPx(context, 10));
			}
			// The overlay colour is painted outside the rounded shape, so it is taken from the
			// background of the current theme.
			if (context.themeManager.isDarkTheme()) {
				hierarchy.setOverlayColor(context.getResources().getColor(com.victers.channel.videos.offline.R.color.main_background_dark));
			} else {
				hierarchy.setOverlayColor(context.getResources().getColor(com.victers.channel.videos.offline.R.color.card_background_light));
			}
			holder.thumbView.getHierarchy().setRoundingParams(hierarchy);
			rhViewHolder = holder;
		}

		return rhViewHolder;
	}

	public static class HeaderHolder extends RecyclerView.ViewHolder {

		public HeaderHolder(View view) {
			super(view);
		}
	}

	public static class CardHolder extends RecyclerView.ViewHolder {
		public MaterialCardView cardView;
		public TextView titleView;
		public TextView subtitleView;
		public SimpleDraweeView thumbView;
		public LinearLayout thumbWrap;
		public Badge badge;

		public CardHolder(View view) {
			super(view);
			cardView = (MaterialCardView) view.findViewById(com.victers.channel.videos.offline.R.id.card_view);
			titleView = (TextView) view.findViewById(com.victers.channel.videos.offline.R.id.home_item_title);
			subtitleView = (TextView) view.findViewById(com.victers.channel.videos.offline.R.id.home_item_subtitle);
			thumbView = (SimpleDraweeView) view.findViewById(com.victers.channel.videos.offline.R.id.home_item_thumb);
			thumbWrap = (LinearLayout) view.findViewById(com.victers.channel.videos.offline.R.id.home_item_thumb_wrap);
			// The badge is attached to the thumbnail wrapper with no shadow and no gravity offset;
			// its colours are set later by onCreateViewHolder.
			badge = new QBadgeView(view.getContext())
					.setShowShadow(false)
					.setGravityOffset(0f, 0f, true)
					.bindTarget(thumbWrap);

		}
	}

}
