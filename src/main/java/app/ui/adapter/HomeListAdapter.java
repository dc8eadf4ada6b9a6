/*
 * Shows the home screen's mixed list of HomePresenter.HomeItem entries, where each item's type
 * string picks the kind of row: a header spacer, a group title, a search box, or a regular item
 * with a title, an optional subtitle, a badge and a thumbnail. getItemViewType and
 * onBindViewHolder compare the same type strings, and onCreateViewHolder maps the resulting
 * numbers to layouts and holder classes, so all three must change together. The constructor
 * registers the adapter on the presenter, and the search row sends queries back through
 * presenter.search. setItems dispatches a diff and then copies the new entries into the list the
 * adapter already holds.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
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

import app.ui.home.HomePresenter;

import com.appyet.context.ApplicationContext;
import com.appyet.view.ClearableEditText;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.card.MaterialCardView;

import app.util.DimensionUtils;
import app.util.ErrorLogger;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import java.util.ArrayList;
import java.util.List;

public class HomeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Mutated in place by setItems, so it must be a modifiable list. If the same list object were
     * passed to setItems, clear would empty it before addAll runs.
     */
    public List<HomePresenter.HomeItem> items;
    /**
     * Inflated only for regular items, which are view type 1.
     */
    public int layoutId;

    /**
     * Fixed at construction. Title, subtitle and search text colours follow this flag rather than
     * the theme manager.
     */
    public boolean isDark;

    public ApplicationContext appContext;
    /**
     * Applied to every thumbnail request so that images are decoded at a bounded size.
     */
    public ResizeOptions thumbSize;

    public HomePresenter presenter;
    /**
     * Chooses between the two header layouts in onCreateViewHolder.
     */
    public boolean hasTabBar;
    /**
     * Title size in dp for regular rows. It is 13, or on tablets 1.2 × 13 = 15.6, which the int
     * cast truncates to 15.
     */
    public int textSize;

    /**
     * Creates its badge once per inflated row. The resource colours set here are replaced in
     * onCreateViewHolder with the theme manager's badge colours.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rootView;
        public TextView titleView;
        public TextView subtitleView;
        public SimpleDraweeView thumbView;
        public Badge badge;
        public LinearLayout thumbWrap;
        public MaterialCardView cardView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            rootView = (RelativeLayout) itemView.findViewById(com.victers.channel.videos.offline.R.id.home_item_root);
            cardView = (MaterialCardView) itemView.findViewById(com.victers.channel.videos.offline.R.id.card_view);
            titleView = (TextView) itemView.findViewById(com.victers.channel.videos.offline.R.id.home_item_title);
            subtitleView = (TextView) itemView.findViewById(com.victers.channel.videos.offline.R.id.home_item_subtitle);
            thumbView = (SimpleDraweeView) itemView.findViewById(com.victers.channel.videos.offline.R.id.home_item_thumb);
            thumbWrap= (LinearLayout) itemView.findViewById(com.victers.channel.videos.offline.R.id.home_item_thumb_wrap);

            Badge badgeView = new QBadgeView(itemView.getContext()).setBadgePadding(0, true)
                    .setBadgeTextSize(17, true)
                    .setBadgeTextColor(itemView.getContext()
                            .getResources()
                            .getColor(com.victers.channel.videos.offline.R.color.explore_badge_text_color))
                    .setBadgeBackgroundColor(itemView.getContext()
                            .getResources()
                            .getColor(com.victers.channel.videos.offline.R.color.explore_badge_bg_color));

            // The badge is attached to the thumbnail wrapper. The returned Badge is kept so that
            // binding can change its text or hide it.
            badge = badgeView.setShowShadow(false).setGravityOffset(0, 0, true).bindTarget(thumbWrap);
        }
    }

    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public GroupViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(com.victers.channel.videos.offline.R.id.group_title);
        }
    }

    public static class SearchViewHolder extends RecyclerView.ViewHolder {
        public ClearableEditText searchView;

        public SearchViewHolder(View itemView) {
            super(itemView);
            searchView = (ClearableEditText) itemView.findViewById(com.victers.channel.videos.offline.R.id.search_edittext);

        }
    }

    /**
     * Has no views to bind; the header row contributes only its inflated layout.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

    }

    public HomeListAdapter(ApplicationContext appContext, HomePresenter presenter, List<HomePresenter.HomeItem> items, int layoutId, boolean hasTabBar, boolean isDark) {
        this.appContext = appContext;
        this.items = items;
        this.layoutId = layoutId;
        this.isDark = isDark;
        this.presenter = presenter;
        // Gives the presenter a back-reference to this adapter. Constructing another adapter with
        // the same presenter replaces that reference.
        presenter.adapter = this;
        this.hasTabBar = hasTabBar;

        int thumbSizePx = DimensionUtils.dpToPx(appContext, 150.0f);
        thumbSize = new ResizeOptions(thumbSizePx, thumbSizePx);
        textSize = 13;
        // Tablet detection comes from a boolean resource, so it follows the resource qualifiers of
        // the current configuration.
        if(appContext.getResources().getBoolean(R.bool.is_tablet)){
            textSize = (int) (1.2f * textSize);
        }

    }

    /**
     * Reads the list directly, so it needs a non-null list and a position within range.
     */
    public HomePresenter.HomeItem getItem(int position) {
        return items.get(position);
    }

    /**
     * The position is found with HomeItem.equals, and items not in the list are ignored. Only the
     * two-argument onBindViewHolder is overridden, so the payload leads to a full rebind of that
     * row.
     */
    public void updateItem(HomePresenter.HomeItem item) {
        if (items != null && item != null) {
            int i = items.indexOf(item);
            if (i >= 0) {
                this.notifyItemChanged(i, item);
            }
        }
    }

    public void setItems(List<HomePresenter.HomeItem> newItems) {
        // the diff is computed against the old contents before they are replaced
        DiffUtil.calculateDiff(new ItemDiffCallback<>(newItems, items)).dispatchUpdatesTo(this);
        // The list object is replaced in place, so the items field keeps pointing at the same list
        // that getItemCount and the bind methods read.
        items.clear();
        items.addAll(newItems);
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    // view types: 0 header, 1 regular item, 2 group title, 3 search box
    @Override
    public int getItemViewType(int position) {
        // A null type or any unrecognised type string falls through to the regular item view type.
        HomePresenter.HomeItem item = items.get(position);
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
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The branches here must match getItemViewType, or the holder casts throw a
        // ClassCastException.
        HomePresenter.HomeItem item = items.get(position);

        if (item.type != null && item.type.equals("_HEADER")) {
        } else if (item.type != null && item.type.equals("_GROUP")) {
            GroupViewHolder groupholder = (GroupViewHolder) holder;

            groupholder.titleView.setText(item.title);
            if (isDark) {
                groupholder.titleView.setTextColor(appContext.getResources().getColor(com.victers.channel.videos.offline.R.color.theme_dark_title));
            } else {
                groupholder.titleView.setTextColor(appContext.getResources().getColor(com.victers.channel.videos.offline.R.color.theme_light_title));
            }
        } else if (item.type != null && item.type.equals("_SEARCH")) {
            // Both listeners are set again on every bind, replacing those left on a recycled
            // search row.
            SearchViewHolder searchholder = (SearchViewHolder) holder;
            // In right-to-left layouts the clear icon goes on the left.
            if (appContext.isRtl()) {
                searchholder.searchView.setClearIconLocation(ClearableEditText.Location.LEFT);
            } else {
                searchholder.searchView.setClearIconLocation(ClearableEditText.Location.RIGHT);
            }
            searchholder.searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textview, int actionId, KeyEvent event) {
                    // Only the search action is consumed: the trimmed text goes to the presenter
                    // and the keyboard is hidden. Any other action returns false and keeps its
                    // default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        presenter.search(textview.getText().toString().trim());
                        InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchholder.searchView.getWindowToken(), 0);
                        return true;
                    }
                    return false;
                }
            });

            searchholder.searchView.setListener(new ClearableEditText.Listener() {
                @Override
                public void didClearText() {
                    // Clearing the field sends null rather than an empty string to the presenter.
                    HomeListAdapter.this.presenter.search(null);
                }
            });

            if (isDark) {
                searchholder.searchView.setTextColor(appContext.getResources().getColor(com.victers.channel.videos.offline.R.color.theme_dark_title));
            } else {
                searchholder.searchView.setTextColor(appContext.getResources().getColor(com.victers.channel.videos.offline.R.color.theme_light_title));
            }
        } else {

            ItemViewHolder itemholder = (ItemViewHolder) holder;
            itemholder.titleView.setText(item.title);
            if (isDark) {
                itemholder.titleView.setTextColor(appContext.getResources().getColor(com.victers.channel.videos.offline.R.color.theme_dark_title));
                itemholder.subtitleView.setTextColor(appContext.getResources().getColor(com.victers.channel.videos.offline.R.color.theme_dark_footer));
            } else {
                itemholder.titleView.setTextColor(appContext.getResources().getColor(com.victers.channel.videos.offline.R.color.theme_light_title));
                itemholder.subtitleView.setTextColor(appContext.getResources().getColor(com.victers.channel.videos.offline.R.color.theme_dark_footer));
            }

            // The title size is applied on every bind, in dp units.
            itemholder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            if(appContext.getResources().getBoolean(R.bool.is_tablet)){
                itemholder.titleView.setTypeface(null, Typeface.BOLD);
            }

            // isEmpty is true for both null and an empty string. Either one hides the subtitle
            // with GONE, so it takes no space.
            if (TextUtils.isEmpty(item.subtitle)) {
                itemholder.subtitleView.setVisibility(View.GONE);
            } else {
                itemholder.subtitleView.setVisibility(View.VISIBLE);
                itemholder.subtitleView.setText(item.subtitle);
            }

            // Only a null badgeText hides the badge; any other value, including an empty string,
            // becomes its text.
            if (item.badgeText == null) {
                itemholder.badge.hide(false);
            } else {
                itemholder.badge.setBadgeText(item.badgeText);
            }

            // This step runs after the badgeText step, so a selected item shows the fixed mark
            // text instead of its own badge text.
            if (item.selected) {
                itemholder.badge.setBadgeText("\u221a");
                itemholder.rootView.setBackgroundColor(appContext.getResources().getColor(com.victers.channel.videos.offline.R.color.home_item_background_selected));
            } else {
                itemholder.rootView.setBackgroundColor(appContext.getResources().getColor(com.victers.channel.videos.offline.R.color.home_item_background));
            }

            // Each URL is built separately, so a URL that throws while its request is built is
            // logged and skipped while the rest are still used.
            List<ImageRequest> request = new ArrayList<>();
            if (item.thumbnailUrls != null && item.thumbnailUrls.size() > 0) {
                for (String url : item.thumbnailUrls) {
                    try {
                        request.add(
                                ImageRequestBuilder
                                        .newBuilderWithSource(Uri.parse(url))
                                        .setProgressiveRenderingEnabled(false)
                                        .setResizeOptions(thumbSize)
                                        .build());
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
            }
            ImageRequest[] requestArray = request.toArray(new ImageRequest[request.size()]);
            // The controller is replaced and the thumbnail made visible only when at least one
            // request was built; otherwise it is hidden, so a reused row drops its last image.
            if (requestArray.length > 0) {
                // Fresco tries the requests in list order and shows the first one that can be
                // loaded. The old controller is passed so that a recycled row's controller can be
                // reused.
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setFirstAvailableImageRequests(requestArray, false)
                        .setAutoPlayAnimations(false)
                        .setOldController(itemholder.thumbView.getController())
                        .build();
                itemholder.thumbView.setController(controller);
                itemholder.thumbView.setVisibility(View.VISIBLE);
            } else {
                itemholder.thumbView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // The header layout depends on whether the screen has a tab bar.
            int layout =hasTabBar? com.victers.channel.videos.offline.R.layout.home_list_header_footer: com.victers.channel.videos.offline.R.layout.home_list_header_footer_notabbar;
            View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            return new HeaderViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(com.victers.channel.videos.offline.R.layout.explore_home_list_group, parent, false);
            // The group tag is coloured once, when the row is created, with the theme's primary
            // colour; binding never changes it.
            view.findViewById(com.victers.channel.videos.offline.R.id.group_title_tag).setBackgroundColor(appContext.themeManager.getPrimaryColor());
            return new GroupViewHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(com.victers.channel.videos.offline.R.layout.explore_home_list_search, parent, false);
            return new SearchViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        ItemViewHolder holder = new ItemViewHolder(view);
        // These theme colours override the resource colours set in the ItemViewHolder constructor.
        holder.badge.setBadgeBackgroundColor(appContext.themeManager.getBadgeBackgroundColor());
        holder.badge.setBadgeTextColor(appContext.themeManager.getBadgeTextColor());

        return holder;
    }
}
