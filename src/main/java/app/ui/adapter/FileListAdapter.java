/*
 * Binds a list of java.io.File objects to RecyclerView rows, each showing the file's name,
 * last-modified date, a rounded size and an icon chosen from its MIME type. onCreateViewHolder
 * inflates the layout passed to the constructor and wraps it in a FileViewHolder. onBindViewHolder
 * then fills that holder's cached views for the file that getItem returns. Only the row's context
 * view reports clicks, and it forwards the position captured at bind time to the listener set with
 * setListener. removeFile edits the shared list in place and notifies the adapter so that rows
 * from the removed index onward are bound again.
 */
package app.ui.adapter;

import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.victers.channel.videos.offline.R;

import app.util.DateFormatUtils;
import app.util.DimensionUtils;
import app.util.ErrorLogger;
import app.util.MimeTypeUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, so removeFile also changes the caller's list. A null list is tolerated by
     * getItem and getItemCount, which then report no rows.
     */
    public List<File> files;
    /**
     * Layout resource inflated for every row. It must contain the title, modified, size, icon and
     * context ids that FileViewHolder looks up.
     */
    public int itemLayout;
    public ApplicationContext appContext;
    /**
     * Built in the constructor from DimensionUtils.dpToPx for 150 dp, with the same value for both
     * sides.
     */
    public ResizeOptions thumbSize;

    /**
     * Receives the adapter position captured when the row was bound, together with the view that
     * was clicked.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    /**
     * May stay null, and clicks are then ignored, because the click handler reads this field when
     * the click happens.
     */
    public OnItemClickListener listener;

    /**
     * Looks the row's views up once per inflated row, so rebinding a recycled row does not search
     * the view tree again.
     */
    public static class FileViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView modifiedView;
        public TextView sizeView;
        public SimpleDraweeView iconView;
        public ImageView menuView;

        public FileViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            modifiedView=(TextView) itemView.findViewById(R.id.modified);
            sizeView=(TextView) itemView.findViewById(R.id.size);
            iconView = itemView.findViewById(R.id.icon);
            menuView= (ImageView) itemView.findViewById(R.id.context);
        }

    }

    public FileListAdapter(ApplicationContext appContext, List<File> files, int itemLayout) {
        this.appContext = appContext;
        this.files = files;
        this.itemLayout = itemLayout;

        int thumbSizePx = DimensionUtils.dpToPx(appContext, 150.0F);
        thumbSize = new ResizeOptions(thumbSizePx, thumbSizePx);
    }

    /**
     * Returns null when no list is set. A position outside the list still throws from List.get.
     */
    public File getItem(int position) {
        if (files != null) {
            return files.get(position);
        }
        return null;
    }


    /**
     * indexOf finds the first entry equal to the argument, and File equality compares paths. A
     * file that is not in the list is ignored.
     */
    public void removeFile(File file) {
        if (files != null && file != null) {
            int index = files.indexOf(file);
            if (index >= 0) {
                files.remove(index);
                this.notifyItemRemoved(index);
                // The range starts at the removed index so that rows below it rebind and their
                // click handlers capture their new positions. For example, removing index 1 of 5
                // files notifies a removal at 1 and a change starting at 1 with count 4.
                this.notifyItemRangeChanged(index, files.size());
            }
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (files != null) {
            return files.size();
        }
        return 0;
    }

  @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates FileViewHolder instances.
        FileViewHolder itemHolder = (FileViewHolder) holder;
        // Any exception during binding is logged. The row then keeps whatever the earlier steps
        // already set.
        try {
            // The listener is replaced on every bind because a recycled row would otherwise report
            // the position of its previous item.
            itemHolder.menuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position, v);
                    }
                }
            });

            File file = getItem(position);
            // Colours are set on every bind because holders are reused, and the theme is read at
            // bind time.
            if (appContext.themeManager.isDarkTheme()) {
                itemHolder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                itemHolder.modifiedView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                itemHolder.sizeView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
            } else {
                itemHolder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                itemHolder.modifiedView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                itemHolder.sizeView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
            }

            String title = "";
            if (file != null) {
                title = file.getName();
            }
            itemHolder.titleView.setText(title);

            // lastModified is in milliseconds since the epoch, which is the unit that Date
            // expects.
            Date modified = new Date(file.lastModified());
            String modifiedString = DateFormatUtils.formatDate(appContext, modified, null);
            itemHolder.modifiedView.setText(modifiedString);


            // The "#.#" pattern keeps at most one fraction digit and drops a trailing zero. For
            // example, 1572864 bytes is more than 1048576, so it is shown as "1.5" followed by the
            // short megabyte string, and 2097152 bytes becomes "2".
            DecimalFormat df = new DecimalFormat("#.#");
            String sizeString;

            // human readable size: MB above 1 MiB, KB above 1 KiB, else bytes
            if(file.length()>(1024.0*1024.0)){
                sizeString = String.format("%s", df.format(file.length() / (1024.0 * 1024.0))) +" "+appContext.getResources().getString(R.string.megabyte_short);
            } else if(file.length()>1024.0){
                sizeString = String.format("%s", df.format(file.length() / 1024.0))+" "+appContext.getResources().getString(R.string.kilobyte_short);
            } else {
                sizeString = String.format("%s", df.format(file.length()))+" " +appContext.getResources().getString(R.string.bytes);
            }

            itemHolder.sizeView.setText(sizeString);

            String url = file.getPath();

            // The MIME type is looked up from the path string, while the image request below
            // builds its source from the File through Uri.fromFile.
            String mimeType = MimeTypeUtils.getMimeType(url);
            // A reused row may carry the generic file tint from its last bind.
            itemHolder.iconView.clearColorFilter();
            if (mimeType != null) {
               // These are substring checks, so a type such as "audio/mpeg" takes the audio
               // branch.
               if (mimeType.contains("audio")) {
                    itemHolder.iconView.setImageResource(R.drawable.ic_audio);
                } else if (mimeType.contains("image") || mimeType.contains("video")) {
                    // The request decodes the file itself, with local thumbnail previews and
                    // progressive rendering turned off. No resize options are set on this request.
                    ImageRequest request = ImageRequestBuilder
                            .newBuilderWithSource(Uri.fromFile(file))
                            .setLocalThumbnailPreviewsEnabled(false)
                            .setProgressiveRenderingEnabled(false)
                            .build();
                    PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
                    // Passing the recycled row's current controller lets Fresco reuse it rather
                    // than allocate a new one.
                    controller.setOldController(itemHolder.iconView.getController());
                    controller.setImageRequest(request);
                    // Animated images are not started automatically.
                    controller.setAutoPlayAnimations(false);
                    // The final-image callback only defers to the base class, and failures and
                    // intermediate images are silently ignored.
                    controller.setControllerListener(new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String s, ImageInfo set, Animatable animatable) {
                            super.onFinalImageSet(s, set, animatable);
                        }

                        @Override
                        public void onFailure(String s, Throwable throwable) {

                        }

                        @Override
                        public void onIntermediateImageSet(String s, ImageInfo imageInfo) {

                        }
                    });
                    itemHolder.iconView.setController(controller.build());
                } else {
                    // Any other MIME type gets the generic file icon with a blue tint at alpha 200
                    // of 255. This tint is the one cleared at the start of the icon step.
                    itemHolder.iconView.setImageResource(R.drawable.ic_insert_drive_file_grey600_24dp);
                    itemHolder.iconView.setColorFilter(Color.argb(200, 60, 178, 239));
                }
            } else {
                // A file whose MIME type cannot be resolved is shown the same way as an
                // unrecognised type.
                itemHolder.iconView.setImageResource(R.drawable.ic_insert_drive_file_grey600_24dp);
                itemHolder.iconView.setColorFilter(Color.argb(200, 60, 178, 239));
            }

        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself. The parent is still
        // passed so that the root's layout parameters are applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        FileViewHolder holder = new FileViewHolder(view);
        return holder;
    }


}
