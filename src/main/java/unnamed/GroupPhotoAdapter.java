/*
 * Shows the photos of one album as image cells and toggles a photo's selection on tap, writing the
 * change straight into the shared album data and the selection counters. Binding reads each
 * photo's selected value to draw the check mark and dark overlay. A tap flips that value and
 * redraws the tapped holder itself, so no notify call is made. A chosen photo stores a sequence
 * number from the saved selection counter, which records the order of choosing. Cells scale in as
 * they are bound until the album's last position has been reached.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.zallalix.moviemaker.tovideo.activity.DisplayAlbumActivity;
import com.zallalix.moviemaker.tovideo.utils.PreferenceManager;

/**
 * Grid of photos in album groupIndex of AppState.galleryAlbums. Selection state lives on each photo, and
 * the counts live in static and global fields.
 */
public class GroupPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * One decelerating interpolator serves every cell animation of every instance.
     */
    private static final Interpolator interpolator = new DecelerateInterpolator();
    /**
     * Static, so every GroupPhotoAdapter shares it and a new instance does not reset it. onClick
     * changes it together with AppState.selectedCount.
     */
    public static int selectedCount = 0;
    int groupIndex = 0;
    int itemCount = 0;
    ImageLoader imageLoader;
    private Context context;
    /**
     * Highest position bound so far; animateIn compares it with itemCount - 1 to decide when to
     * stop.
     */
    private int maxPosition = 0;
    private boolean animationSuppressed = false;

    public GroupPhotoAdapter(Context context, ImageLoader imageLoader, int parentPosition) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.groupIndex = parentPosition;
        // Set after groupIndex so getItemCount reads the right album. It is not recomputed if that
        // album later changes size.
        this.itemCount = getItemCount();
    }

    private void bindHeader(GroupPhotoHolder photoGridHolder) {
    }

    private void bindItem(int i, final GroupPhotoHolder photoGridHolder) {
        // Loads the photo's uri with a placeholder while loading, memory and disk caching, EXIF
        // orientation applied and RGB_565 decoding.
        this.imageLoader.displayImage(AppState.galleryAlbums.get(groupIndex).videos.get(i).uri.toString(), photoGridHolder.image, new DisplayImageOptions.Builder().showImageOnLoading(android.R.drawable.screen_background_light).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build());
        // The click handler gets the holder from this tag and reads its current position through
        // getLayoutPosition().
        photoGridHolder.checkTarget.setTag(photoGridHolder);
        // animateIn runs before maxPosition is updated, so it sees the previous maximum. With 10
        // photos, binding position 9 still animates without suppressing; the next bind finds
        // maxPosition 9, suppresses later animations and still animates its own cell.
        this.animateIn(photoGridHolder);
        if (this.maxPosition < i) {
            this.maxPosition = i;
        }

        // 0 or more means chosen and -1 not chosen. Both branches set the check and overlay
        // because a recycled holder keeps the last row's look.
        if (AppState.galleryAlbums.get(groupIndex).videos.get(i).selected >=0) {
            photoGridHolder.check.setImageResource(R.drawable.check_selected);
            photoGridHolder.checkTarget.setBackgroundColor(Color.parseColor("#66000000"));
        } else {
            photoGridHolder.check.setImageBitmap(null);
            photoGridHolder.checkTarget.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private void animateIn(GroupPhotoHolder photoGridHolder) {
        if (!this.animationSuppressed) {
            // itemCount is the album's size when the adapter was made, so the animation stops
            // once the last photo has been bound.
            if (this.maxPosition == this.itemCount - 1) {
                this.setAnimationSuppressed(true);
            }
            photoGridHolder.frame.setScaleY(0.0f);
            photoGridHolder.frame.setScaleX(0.0f);
            // Each cell grows from zero scale to full size over 200 ms after a 500 ms delay.
            photoGridHolder.frame.animate().scaleY(1.0f).scaleX(1.0f).setDuration(200).setInterpolator(interpolator).setStartDelay(500).start();
        }
    }

    @Override
    public int getItemCount() {
        // If AppState.galleryAlbums is empty this returns 0 instead of indexing. If it is not empty,
        // groupIndex must still be in range.
        return (AppState.galleryAlbums.size() > 0)?AppState.galleryAlbums.get(groupIndex).videos.size():0;
    }

    @Override
    public int getItemViewType(int i) {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        GroupPhotoHolder photoGridHolder = null;
        // getItemViewType always returns 1, so only this case builds a holder; any other type
        // would return null.
        switch (i) {
            case 1:
                View cView = LayoutInflater.from(this.context).inflate( R.layout.photo_select_item, viewGroup, false);
                photoGridHolder = new GroupPhotoHolder(cView);
                photoGridHolder.frame = (FrameLayout) cView.findViewById(R.id.photo_rect);
                photoGridHolder.image = (ImageView) cView.findViewById(R.id.photo_img);
                // -1 is MATCH_PARENT, and the height is a third of the screen width, e.g. 1080 / 3
                // = 360 px. One params object goes to both the image and its overlay so they cover
                // the same area.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, AppState.getScreenWidth()/3);
                photoGridHolder.image.setLayoutParams(params);
                photoGridHolder.checkTarget = (ImageView) cView.findViewById(R.id.overlay_image);
                photoGridHolder.checkTarget.setOnClickListener(this);
                photoGridHolder.checkTarget.setLayoutParams(params);
                photoGridHolder.check = (ImageView) cView.findViewById(R.id.photo_check);
                break;
            case 2:
                break;
        }
        return photoGridHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        GroupPhotoHolder photoGridHolder = (GroupPhotoHolder) holder;
        if (getItemViewType(i) == 1) {
            bindItem(i, photoGridHolder);
        } else if (getItemViewType(i) == 2) {
            bindHeader(photoGridHolder);
        }
    }

    public void setAnimationSuppressed(boolean z) {
        this.animationSuppressed = z;
    }


    public void onClick(View view) {
        if (view.getId() == R.id.overlay_image) {
            GroupPhotoHolder photoGridHolder = (GroupPhotoHolder) view.getTag();
            // getLayoutPosition is read at click time, so the index matches the row the holder
            // shows now.
            if (AppState.galleryAlbums.get(groupIndex).videos.get(photoGridHolder.getLayoutPosition()).selected >=0) {
                AppState.galleryAlbums.get(groupIndex).videos.get(photoGridHolder.getLayoutPosition()).selected = -1;
                selectedCount--;
                photoGridHolder.check.setImageBitmap(null);
                photoGridHolder.checkTarget.setBackgroundColor(Color.TRANSPARENT);
                AppState.selectedCount--;
                // Called only after both counters change, so the static title update sees the new
                // total.
                DisplayAlbumActivity.updateTitle();
            } else {
                // Takes the current counter as this photo's number and saves the counter plus one,
                // e.g. counter 7 gives this photo 7 and leaves 8 for the next. Deselecting never
                // lowers the counter, so numbers can skip.
                int val = PreferenceManager.getSelectionCounter();
                AppState.galleryAlbums.get(groupIndex).videos.get(photoGridHolder.getLayoutPosition()).selected = val;

                PreferenceManager.setSelectionCounter(val+1);
                selectedCount++;
                photoGridHolder.check.setImageResource(R.drawable.check_selected);
                photoGridHolder.checkTarget.setBackgroundColor(Color.parseColor("#66000000"));
                AppState.selectedCount++;
                DisplayAlbumActivity.updateTitle();
            }
        }
    }

    public static class GroupPhotoHolder extends RecyclerView.ViewHolder {
        FrameLayout frame;
        ImageView image;
        ImageView checkTarget;
        ImageView check;

        public GroupPhotoHolder(View view) {
            super(view);
        }
    }
}
