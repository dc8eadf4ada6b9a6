/*
 * Shows local media in a RecyclerView as header rows and thumbnail rows, using each item's
 * itemType as the view type: 0 for headers and anything else for media. Media rows hide the file
 * name and show a formatted duration only for videos. Their thumbnail is loaded through Fresco
 * from a chain of sources: the file itself, then the item's thumbnail URL if set, then a URL from
 * the application context. After each load is reported, a listener checks the file and passes its
 * path to FileUtils.
 */
package app.ui.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.appyet.entity.mediastore.MediaStoreItem;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.info.ImageOriginListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.victers.channel.videos.offline.R;

import app.util.DateFormatUtils;
import app.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    public List<MediaStoreItem> items;
    public final ApplicationContext context;
    public final int itemLayoutId;
    public final ResizeOptions thumbSize;

    public LocalMediaAdapter(ApplicationContext context, List<MediaStoreItem> items, int itemLayoutId) {
        this.context = context;
        this.items = items;
        this.itemLayoutId = itemLayoutId;
        // A fixed 200 by 200 decode bound, used as given with no conversion, on every thumbnail
        // request.
        this.thumbSize = new ResizeOptions(200, 200);
    }

    public MediaStoreItem getItem(int i) {
        // Returns null when there is no list; an index past the end still throws from List.get.
        if (items == null) return null;
        return items.get(i);
    }

    public int getItemCount() {
        if (items == null) return 0;
        return items.size();
    }

    /**
     * The item's own itemType is the view type, so onCreateViewHolder must handle every value it
     * can hold: 0 becomes a header and any other value a media row.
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
            MediaItemHolder viewHolder = (MediaItemHolder) holder;
            MediaStoreItem item = items.get(i);
            if (item != null)
            {
                viewHolder.name.setText(item.name);
                // The name is set but always hidden here; media rows show only the thumbnail and,
                // for videos, the info strip.
                viewHolder.name.setVisibility(View.GONE);
                // mediaType must be non-null here. Only "Local.Video" shows the info strip, with
                // the duration passed through DateFormatUtils.formatDuration; any other type hides
                // it, so a recycled video row doesn't keep its duration.
                if (item.mediaType.equals("Local.Video")) {
                    viewHolder.info.setText(DateFormatUtils.formatDuration(item.duration));
                    viewHolder.info.setVisibility(View.VISIBLE);
                    viewHolder.infoWrap.setVisibility(View.VISIBLE);
                }
                else {
                    viewHolder.info.setVisibility(View.GONE);
                    viewHolder.infoWrap.setVisibility(View.GONE);
                }
            }
            else
            {
                viewHolder.name.setVisibility(View.GONE);
                viewHolder.info.setVisibility(View.GONE);
                viewHolder.infoWrap.setVisibility(View.GONE);
            }

            // Set text color
            if (viewHolder.name != null) {
                if (this.context.themeManager.isDarkTheme()) {
                    viewHolder.name.setTextColor(this.context.getResources().getColor(R.color.theme_dark_title));
                } else {
                    viewHolder.name.setTextColor(this.context.getResources().getColor(R.color.theme_light_title));
                }
            }

            // Process thumbnails
            ArrayList<ImageRequest> requestList = new ArrayList<ImageRequest>();

            // Sources are tried in order, and Fresco shows the first that yields an image: the
            // file at path, then thumbnailUrl when it is non-empty, then the context's media
            // thumbnail URL for the name. Example: an item with an empty thumbnailUrl gets two
            // requests, the file and then the context URL.
            final Uri fileUri = Uri.fromFile(new File(items.get(i).path));
            requestList.add(ImageRequestBuilder.newBuilderWithSource(fileUri)
                .setResizeOptions(this.thumbSize)
                .build());

            if (!TextUtils.isEmpty(item.thumbnailUrl)) {
                requestList.add(ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.thumbnailUrl))
                    .setResizeOptions(this.thumbSize)
                    .build());
            }

            requestList.add(ImageRequestBuilder.newBuilderWithSource(Uri.parse(this.context.getMediaThumbnailUrl(item.name)))
                .setResizeOptions(this.thumbSize)
                .build());

            final ImageRequest[] requests = requestList.toArray(new ImageRequest[requestList.size()]);
            DraweeController controller = Fresco.newDraweeControllerBuilder().setFirstAvailableImageRequests(requests, false)
                .setAutoPlayAnimations(false)
                .setOldController(viewHolder.thumb.getController())
                .setImageOriginListener(new ImageOriginListener() {
                    @Override
                    public void onImageLoaded(String controllerId, int imageOrigin, boolean successful, String ultimateProducerName) {
                    // Runs on each load report whatever successful says. When FileUtils.exists
                    // finds no file at the URI, the parent of the URI string and the URI string
                    // itself are passed to FileUtils.ensureDir.
                    if (!FileUtils.exists(fileUri))
                    {
                        FileUtils.ensureDir(FileUtils.parentOf(fileUri.toString()), fileUri.toString());
                    }

                }
            })
            .build();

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
            // The accent colour is set once per header holder when it is created, not on bind.
            root.setBackgroundColor(context.themeManager.getAccentColor());

            return headerHolder;
        }
        else {
            // Item
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(this.itemLayoutId, viewGroup, false);
            MediaItemHolder viewHolder = new MediaItemHolder(itemView);
            return viewHolder;
        }
    }

    /**
     * Views of a media row: the hidden name, the thumbnail, and the duration text inside infoWrap,
     * which is always shown or hidden together with it.
     */
    public static class MediaItemHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public SimpleDraweeView thumb;
        public TextView info;
        public LinearLayout infoWrap;

        public MediaItemHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.media_file_name);
            thumb = (SimpleDraweeView) v.findViewById(R.id.media_file_image);
            info = (TextView) v.findViewById(R.id.media_info_text);
            infoWrap = (LinearLayout) v.findViewById(R.id.media_info);
        }
    }

    /**
     * Header title only; the header's bar colour is set in onCreateViewHolder.
     */
    public static class HeaderHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public HeaderHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.group_ba_title);
        }
    }
}
