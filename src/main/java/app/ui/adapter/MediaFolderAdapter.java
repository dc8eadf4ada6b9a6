/*
 * Shows media folders in a RecyclerView as header rows and folder tiles with a name, an item count
 * and a rounded Fresco thumbnail. Each item's itemType is the view type: 0 for headers and any
 * other value for folders. A folder's thumbnail comes from the first source that loads: its path
 * as a file, then its thumbnail URL if set, then a URL from the application context. After each
 * load is reported, a listener checks the file and passes its path to FileUtils. Corner rounding
 * and its overlay colour are fixed for each holder when it is created.
 */
package app.ui.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.appyet.entity.mediastore.MediaStoreItem;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.info.ImageOriginListener;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.victers.channel.videos.offline.R;

import app.util.DimensionUtils;
import app.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaFolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<MediaStoreItem> items;
    public final ApplicationContext context;
    public final int itemLayoutId;
    public final ResizeOptions thumbSize;
    public final Size thumbSizePx;

    public MediaFolderAdapter(ApplicationContext context, List<MediaStoreItem> items, int itemLayoutId) {
        this.context = context;
        this.items = items;
        this.itemLayoutId = itemLayoutId;
        // Unlike LocalMediaAdapter's fixed 200, this bound is computed through DimensionUtils from
        // 200. Both size fields share this one value.
        int thumbSizeDp = DimensionUtils.dpToPx(context, 200f);
        this.thumbSize = new ResizeOptions(thumbSizeDp, thumbSizeDp);
        this.thumbSizePx = new Size(thumbSizeDp, thumbSizeDp);
    }

    /**
     * Returns null when there is no list; otherwise List.get, which throws for an index out of
     * range.
     */
    public MediaStoreItem getItem(int i) {
        if (items == null) return null;
        return items.get(i);
    }

    public int getItemCount() {
        if (items == null) return 0;
        return items.size();
    }

    /**
     * The view type comes straight from the item: 0 gives a header and any other value a folder
     * tile.
     */
    public int getItemViewType(int i) {
        return this.items.get(i).itemType;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
        if (getItemViewType(i) == 0) {
            // Header
            HeaderHolder headerHolder = (HeaderHolder) holder;
            headerHolder.title.setText(items.get(i).name);
        }
        else {
            // Item
            MediaStoreItem item = this.items.get(i);
            FolderHolder viewHolder = (FolderHolder)holder;
            if (item != null)
            {
                viewHolder.name.setText(item.name);
                // Name and count are made visible again on each bind, because the null branch
                // below hides them and holders are reused across rows.
                viewHolder.name.setVisibility(View.VISIBLE);

                // TextView.setText(int) reads an int as a string resource id, so the count goes
                // through String.valueOf first; a count of 12 shows as "12".
                viewHolder.count.setText(String.valueOf(item.count));
                viewHolder.count.setVisibility(View.VISIBLE);
            }
            else
            {
                viewHolder.name.setVisibility(View.GONE);
                viewHolder.count.setVisibility(View.GONE);
            }

            // Set text color
            if (viewHolder.name != null) {

                // Name and count share one title colour, picked from the theme on each bind.
                if (this.context.themeManager.isDarkTheme()) {
                    viewHolder.name.setTextColor(this.context.getResources().getColor(R.color.theme_dark_title));
                    viewHolder.count.setTextColor(this.context.getResources().getColor(R.color.theme_dark_title));
                } else {
                    viewHolder.name.setTextColor(this.context.getResources().getColor(R.color.theme_light_title));
                    viewHolder.count.setTextColor(this.context.getResources().getColor(R.color.theme_light_title));
                }
            }

            // Process thumbnails
            ArrayList<ImageRequest> requestList = new ArrayList<ImageRequest>();

            // The file request gets no resize options, unlike the two URL requests. Order decides
            // priority: the file first, then thumbnailUrl if it is non-empty, then the context's
            // media thumbnail URL for the name.
            final Uri fileUri = Uri.fromFile(new File(this.items.get(i).path));
            requestList.add(ImageRequestBuilder.newBuilderWithSource(fileUri)
                .build());

            if (!TextUtils.isEmpty(item.thumbnailUrl)) {
                requestList.add(ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.thumbnailUrl))
                    .setResizeOptions(this.thumbSize)
                    .build());
            }

            requestList.add(ImageRequestBuilder.newBuilderWithSource(Uri.parse(this.context.getMediaThumbnailUrl(item.name)))
                .setResizeOptions(this.thumbSize)
                .build());

            final ImageRequest requests[] = requestList.toArray(new ImageRequest[requestList.size()]);

            DraweeController controller = Fresco.newDraweeControllerBuilder().setFirstAvailableImageRequests(requests, false)
                .setAutoPlayAnimations(false)
            .setOldController(viewHolder.thumb.getController())
            .setImageOriginListener(new ImageOriginListener() {
                @Override
                public void onImageLoaded(String controllerId, int imageOrigin, boolean successful, String ultimateProducerName) {
                    // Called for every load report whatever successful says. When no file is found
                    // at the URI, its parent and the URI string are passed to FileUtils.ensureDir.
                    if (!FileUtils.exists(fileUri))
                    {
                        FileUtils.ensureDir(FileUtils.parentOf(fileUri.toString()), fileUri.toString());
                    }

                }
            }).build();


            // Because of setOldController above, a recycled tile that is rebound can reuse the
            // view's existing controller.
            viewHolder.thumb.setController(controller);
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 0) {
            // Header
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.media_local_header, viewGroup, false);
            HeaderHolder headerHolder = new HeaderHolder(itemView);

            // Set background color
            View root = itemView.findViewById(R.id.group_bar_tag);
            // The accent colour is applied once per header holder when it is created.
            root.setBackgroundColor(context.themeManager.getAccentColor());

            return headerHolder;
        }
        else {
            // Item
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(this.itemLayoutId, viewGroup, false);
            final FolderHolder viewHolder = new FolderHolder(itemView);

            // Set rounded corner
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(0.0F);
            // Starts from a zero corner radius. setCornersRadius then gets 10 converted through
            // DimensionUtils, and setOverlayColor gets a background color matching the theme.
            roundingParams.setCornersRadius(DimensionUtils.dpToPx(context, 10.0F));

            if (this.context.themeManager.isDarkTheme()) {
                roundingParams.setOverlayColor(context.getResources().getColor(R.color.main_background_dark));
            } else {
                roundingParams.setOverlayColor(context.getResources().getColor(R.color.card_background_light));
            }

            // Rounding is set on the drawee's hierarchy once per holder. The overlay colour is
            // read from the theme at this point, so holders created before a theme change keep the
            // old corner colour.
            viewHolder.thumb.getHierarchy().setRoundingParams(roundingParams);

            return viewHolder;
        }
    }

    /**
     * Views of a folder tile; the thumb's rounding is set in onCreateViewHolder, not here.
     */
    public static class FolderHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView count;
        public SimpleDraweeView thumb;

        public FolderHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.media_file_name);
            count = (TextView) v.findViewById(R.id.media_folder_count);
            thumb = (SimpleDraweeView) v.findViewById(R.id.media_file_image);
        }
    }

    /**
     * Header title only; the bar colour is set in onCreateViewHolder.
     */
    public static class HeaderHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public HeaderHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.group_ba_title);
        }
    }
}
