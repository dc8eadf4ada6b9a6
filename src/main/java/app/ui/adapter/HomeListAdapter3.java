/*
 * Shows a RecyclerView list of HomeItem entries in three row kinds: headers, group titles, and
 * normal rows with a title, a selection badge and a Fresco thumbnail. The row kind comes from the
 * item's type string. getItemViewType maps it to 0, 2 or 1, onCreateViewHolder turns that number
 * into a HeaderHolder, GroupHolder or ItemHolder, and onBindViewHolder checks the same strings
 * again before casting the holder. The item list is shared with the caller: setItems diffs and
 * then refills that same list in place, and updateItem asks for one row to be rebound.
 */
package app.ui.adapter;

import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.victers.channel.videos.offline.R;

import com.appyet.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import app.ui.home.HomePresenter.HomeItem;
import app.util.DimensionUtils;
import app.util.ErrorLogger;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import java.util.ArrayList;
import java.util.List;

public class HomeListAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, not copied, so setItems clearing and refilling it also changes the
     * caller's list. It may be null; getItemCount and updateItem check for that before using it.
     */
    public List<HomeItem> items;
    public ApplicationContext context;
    public int layoutId;
    public ResizeOptions thumbSize;

    /**
     * Title size in dip for normal rows: 13, or on tablets (int)(13 * 1.2f) = (int)15.6 = 15,
     * since the cast drops the fraction.
     */
    public int textSize;

    public HomeListAdapter3(ApplicationContext context, List<HomeItem> items, int layoutId) {
        super();
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;

        // Thumbnail decode bound, computed once through DimensionUtils from 150.
        int thumbSizeDp = DimensionUtils.dpToPx(context, 150f);
        this.thumbSize = new ResizeOptions(thumbSizeDp, thumbSizeDp);

        this.textSize = 13;
        if (context.getResources().getBoolean(R.bool.is_tablet)) {
            this.textSize = (int)(textSize * 1.2f);
        }
    }

    public HomeItem getItem(int i) {
        return this.items.get(i);
    }

    public List<HomeItem> getItems() {
        return this.items;
    }

    /**
     * Finds the row with indexOf, so equals decides which entry matches, and passes the item as
     * the change payload. Nothing happens when the list or the item is null or when no entry
     * matches.
     */
    public void updateItem(HomeItem item)
    {
        if (items != null && item != null) {
            int pos = items.indexOf(item);
            if (pos >= 0) {
                notifyItemChanged(pos, item);
            }
        }
    }

    /**
     * DiffUtil compares the current and new lists and dispatches the row changes before the
     * contents are replaced, because the callback reads both lists while the diff is computed. The
     * list object itself is kept and refilled, so this.items must be non-null and mutable here.
     */
    public void setItems(List<HomeItem> items)
    {
        DiffUtil
            .calculateDiff(new ItemDiffCallback<>(items, this.items))
            .dispatchUpdatesTo(HomeListAdapter3.this);

        this.items.clear();
        this.items.addAll(items);
    }

    public int getItemCount() {
        if (this.items != null) {
            return this.items.size();
        } else {
            return 0;
        }
    }

    /**
     * "_HEADER" gives 0, "_GROUP" gives 2, and anything else, a null type included, gives 1.
     * onBindViewHolder casts the holder by the same strings, so a change here must be matched
     * there or the cast fails.
     */
    public int getItemViewType(int position) {
        HomeItem item = items.get(position);
        if (item.type != null && item.type.equals("_HEADER")) {
            return 0;
        }

        if (item.type != null && item.type.equals("_GROUP")) {
            return 2;
        }

        return 1;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final HomeItem item = this.items.get(position);

        // Header rows have no data to bind; their layout is fixed when the holder is created.
        if (item.type != null && item.type.equals("_HEADER")) {
            // Header
        }
        else if (item.type != null && item.type.equals("_GROUP")){
            // Group
            final GroupHolder viewHolder = (GroupHolder)holder;
            viewHolder.title.setText(item.title);
        }
        else {
            // Item
            final ItemHolder viewHolder = (ItemHolder) holder;

            viewHolder.title.setText(item.title);

            // The colour is picked from the theme on every bind, so a theme change shows up on the
            // next rebind of each row.
            if (this.context.themeManager.isDarkTheme()) {
                viewHolder.title.setTextColor(this.context.getResources().getColor(com.victers.channel.videos.offline.R.color.theme_dark_title));
            } else {
                viewHolder.title.setTextColor(this.context.getResources().getColor(com.victers.channel.videos.offline.R.color.theme_light_title));
            }

            // Apply the text size (enlarged on tablets)
            viewHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

            // Bold is set only on tablets and never cleared; is_tablet is a resource value, so
            // every holder in one run gets the same answer and recycling can't mix bold and plain
            // rows.
            if (this.context.getResources().getBoolean(R.bool.is_tablet)) {
                viewHolder.title.setTypeface(null, Typeface.BOLD);
            }

            // Set item selected status
            if (item.selected) {
                // Selected rows show a √ on the badge and the selected background. The other
                // branch calls hide(false) and restores the normal background, so recycled rows don't
                // keep a selection.
                viewHolder.badge.setBadgeText("\u221a");
                viewHolder.root.setBackgroundColor(this.context.getResources().getColor(com.victers.channel.videos.offline.R.color.home_item_background_selected));
            }
            else {
                viewHolder.badge.hide(false);
                viewHolder.root.setBackgroundColor(this.context.getResources().getColor(com.victers.channel.videos.offline.R.color.home_item_background));
            }

            // Process thumbnails
            ArrayList<ImageRequest> requestList = new ArrayList<ImageRequest>();

            // Each URL becomes one request bounded by thumbSize, kept in URL order, so earlier
            // URLs are tried first. A URL whose request can't be built is logged and skipped, and
            // the others are still used. Example: three URLs with the second failing give two
            // requests, the first and the third.
            if (item.thumbnailUrls != null && item.thumbnailUrls.size() > 0) {
                for (String thumbSrc : item.thumbnailUrls) {
                    try {
                        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(thumbSrc))
                            .setProgressiveRenderingEnabled(false)
                            .setResizeOptions(this.thumbSize)
                            .build();
                        requestList.add(request);
                    }
                    catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
            }

            final ImageRequest[] requests = requestList.toArray(new ImageRequest[requestList.size()]);

            // The thumb gets a controller and is made visible only when at least one request was
            // built. Fresco then shows the first available one. Otherwise it is hidden, so a
            // reused row drops its last image.
            if (requests.length > 0) {
                // setOldController hands over the view's current controller so Fresco can reuse it
                // when the row is recycled, instead of building from nothing.
                DraweeController controller = Fresco.newDraweeControllerBuilder().setFirstAvailableImageRequests(requests, false)
                    .setAutoPlayAnimations(false)
                    .setOldController(viewHolder.thumb.getController())
                    .build();
                viewHolder.thumb.setController(controller);
                viewHolder.thumb.setVisibility(View.VISIBLE);
            } else {
                viewHolder.thumb.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Turns the number from getItemViewType into a holder: 0 gives a header, 2 a group, and any
     * other value a normal row inflated from layoutId.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        if (type == 0) {
            // Header
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(com.victers.channel.videos.offline.R.layout.home_list_header_footer, viewGroup, false);
            HomeListAdapter3.HeaderHolder viewHolder = new HomeListAdapter3.HeaderHolder(itemView);
            return viewHolder;
        } else if (type == 2) {
            // Group
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(com.victers.channel.videos.offline.R.layout.explore_home_list_group, viewGroup, false);
            HomeListAdapter3.GroupHolder viewHolder = new HomeListAdapter3.GroupHolder(itemView);
            View groupRoot = itemView.findViewById(com.victers.channel.videos.offline.R.id.group_title_tag);
            // The accent colour is painted once per group holder here, not on bind, so recycled
            // group rows keep the colour they were created with.
            groupRoot.setBackgroundColor(this.context.themeManager.getAccentColor());
            return viewHolder;
        }
        else {
            // Normal
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(this.layoutId, viewGroup, false);
            final HomeListAdapter3.ItemHolder viewHolder = new HomeListAdapter3.ItemHolder(itemView);
            // These theme colours are applied after ItemHolder's constructor set the resource
            // colours, so the theme colours are the ones that stay.
            viewHolder.badge.setBadgeBackgroundColor(context.themeManager.getBadgeBackgroundColor());
            viewHolder.badge.setBadgeTextColor(context.themeManager.getBadgeTextColor());
            return viewHolder;
        }
    }

    /**
     * Views of a normal row. The badge is a QBadgeView attached to thumbWrap and is created with
     * the "√" text already set; onBindViewHolder decides for each row whether it shows.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public SimpleDraweeView thumb;
        public Badge badge;
        public RelativeLayout root;
        public LinearLayout thumbWrap;

        public ItemHolder(View v) {
            super(v);
            root = (RelativeLayout) v.findViewById(com.victers.channel.videos.offline.R.id.home_item_root);
            title = (TextView) v.findViewById(com.victers.channel.videos.offline.R.id.home_item_title);
            thumb = (SimpleDraweeView) v.findViewById(com.victers.channel.videos.offline.R.id.home_item_thumb);
            thumbWrap = (LinearLayout) v.findViewById(com.victers.channel.videos.offline.R.id.home_item_thumb_wrap);

            // Set badge
            badge = new QBadgeView(v.getContext())
                .setBadgePadding(0, true)
                .setBadgeTextSize(17, true)
                .setBadgeTextColor(v.getContext().getResources().getColor(com.victers.channel.videos.offline.R.color.explore_badge_text_color))
                .setBadgeBackgroundColor(v.getContext().getResources().getColor(com.victers.channel.videos.offline.R.color.explore_badge_bg_color))
                .setShowShadow(false)
                .setGravityOffset(0, 0, true)

                .bindTarget(thumbWrap);
            badge.setBadgeText("\u221a");
            badge.setBadgeTextColor(v.getContext().getResources().getColor(com.victers.channel.videos.offline.R.color.explore_badge_text_color));
            badge.setBadgeBackgroundColor(v.getContext().getResources().getColor(com.victers.channel.videos.offline.R.color.explore_badge_bg_color));
        }
    }

    /**
     * Holds only the group title; the accent bar colour is set in onCreateViewHolder.
     */
    public static class GroupHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public GroupHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(com.victers.channel.videos.offline.R.id.group_title);
        }
    }

    /**
     * Header rows bind no data, so this holder keeps no view references.
     */
    public static class HeaderHolder extends RecyclerView.ViewHolder {
        public HeaderHolder(View v) {
            super(v);
        }
    }
}
