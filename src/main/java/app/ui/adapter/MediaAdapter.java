/*
 * Lists local media items, where each item's itemType selects either a header row showing a group
 * name or a media row showing a name, a formatted duration and a thumbnail. The thumbnail comes
 * from the first source that loads. The sources are tried in this order: the media file itself,
 * the item's stored thumbnail URL when it has one, and a URL built by the application context from
 * the item name. After each load attempt, a listener checks whether the file exists and, if it
 * does not, calls FileUtils.ensureDir with the path's parent and full URI.
 */
package app.ui.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.appyet.entity.mediastore.MediaStoreItem;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.info.ImageOriginListener;
import com.facebook.drawee.controller.AbstractDraweeController;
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

public class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public final ApplicationContext context;
	public final int layoutResId;
	/**
	 * A fixed 200 by 200 pixel decode bound, not scaled by screen density.
	 */
	public final ResizeOptions thumbSize;
	public List<MediaStoreItem> items;

	public MediaAdapter(ApplicationContext context, List<MediaStoreItem> items, int layoutResId) {
		this.context = context;
		this.items = items;
		this.layoutResId = layoutResId;
		this.thumbSize = new ResizeOptions(200, 200);
	}

	public MediaStoreItem getItem(final int position) {
		// A null list gives null; otherwise an out-of-range position throws from the list.
		if (items == null)
			return null;
		return items.get(position);
	}

	@Override
	public int getItemCount() {
		if (items == null)
			return 0;
		return items.size();
	}

	// View type 0 is a header row
	@Override
	public int getItemViewType(final int position) {
		// itemType is used directly as the view type: onCreateViewHolder treats 0 as a header and
		// any other value as a media row.
		return items.get(position).itemType;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		// The same getItemViewType check is used here, so each cast matches the holder that
		// onCreateViewHolder built for that type.
		if (getItemViewType(position) == 0) {
			MediaHeaderHolder headerHolder = (MediaHeaderHolder) holder;
			headerHolder.titleView.setText(items.get(position).name);
		} else {
			final MediaItemHolder imageholder = (MediaItemHolder) holder;
			MediaStoreItem item = items.get(position);

			if (item != null) {
				imageholder.nameView.setText(item.name);
				imageholder.nameView.setVisibility(View.VISIBLE);
				// The item's duration is converted to display text by
				// DateFormatUtils.formatDuration.
				imageholder.durationView.setText(DateFormatUtils.formatDuration(item.duration));
				imageholder.durationView.setVisibility(View.VISIBLE);
			} else {
				// A null entry hides both text views.
				imageholder.nameView.setVisibility(View.GONE);
				imageholder.durationView.setVisibility(View.GONE);
			}

			if (imageholder.nameView != null) {
				// Text colours follow the current theme on every bind, so recycled rows pick up
				// theme changes.
				if (context.themeManager.isDarkTheme()) {
					imageholder.nameView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
					imageholder.durationView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
				} else {
					imageholder.nameView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
					imageholder.durationView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
				}
			}

			// Thumbnail sources in order: the file itself, the stored thumbnail, then a lookup by name
			List<ImageRequest> requests = new ArrayList<ImageRequest>();
			// The path becomes a file URI and is placed first, so a readable local file is
			// preferred over the other sources.
			Uri uri = Uri.fromFile(new File(items.get(position).path));
			requests.add(ImageRequestBuilder.newBuilderWithSource(uri).setResizeOptions(thumbSize).build());

			// The stored thumbnail is added only when it is non-empty, so the list holds two or
			// three requests.
			if (!TextUtils.isEmpty(item.thumbnailUrl)) {
				requests.add(ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.thumbnailUrl)).setResizeOptions(thumbSize).build());
			}

			requests.add(ImageRequestBuilder.newBuilderWithSource(Uri.parse(this.context.getMediaThumbnailUrl(item.name))).setResizeOptions(thumbSize).build());

			ImageRequest[] array = requests.toArray(new ImageRequest[requests.size()]);
			// Requests are tried in order and the first one that loads is shown; passing the old
			// controller lets a recycled view reuse it.
			AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setFirstAvailableImageRequests(array, false).setAutoPlayAnimations(false)
					.setOldController(imageholder.thumbView.getController())
					.setImageOriginListener(new ImageOriginListener() {
						@Override
						public void onImageLoaded(String controllerId, int imageOrigin, boolean successful, String ultimateProducerName) {
							// The callback runs whether or not the load succeeded. When no file
							// exists at the path, ensureDir gets its parent and full URI
							// string.
							if (!FileUtils.exists(uri)) {
								FileUtils.ensureDir(FileUtils.parentOf(uri.toString()), uri.toString());
							}
						}
					})
					.build();
			imageholder.thumbView.setController(controller);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == 0) {
			final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_local_header, parent, false);
			MediaHeaderHolder headerHolder = new MediaHeaderHolder(view);

			// The header's bar tag is coloured with the theme's primary colour once, when the
			// holder is created.
			view.findViewById(R.id.group_bar_tag).setBackgroundColor(this.context.themeManager.getPrimaryColor());

			return headerHolder;
		} else {
			// Every non-zero view type inflates the layout given to the constructor.
			final View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
			return new MediaItemHolder(view);
		}
	}

	public static class MediaHeaderHolder extends RecyclerView.ViewHolder {
		public TextView titleView;

		public MediaHeaderHolder(View view) {
			super(view);
			titleView = (TextView) view.findViewById(R.id.group_ba_title);
		}
	}

	public static class MediaItemHolder extends RecyclerView.ViewHolder {

		public TextView nameView;
		public TextView durationView;
		public SimpleDraweeView thumbView;

		public MediaItemHolder(final View view) {
			super(view);
			nameView = (TextView) view.findViewById(R.id.media_file_name);
			thumbView = (SimpleDraweeView) view.findViewById(R.id.media_file_image);
			durationView = (TextView) view.findViewById(R.id.media_folder_duration);
		}
	}

}
