/*
 * Shows a photo grid over the shared VideoSongListFragment.items list and toggles selection on
 * tap. Each change is written both to that list and to the matching photo in one album of
 * AppState.galleryAlbums. Binding draws the check mark and overlay from the item's selected value.
 * A tap flips that value, takes a sequence number from the saved selection counter when choosing,
 * updates both counters and redraws the tapped holder directly. Cells scale in as they are first
 * bound until the last position is reached.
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
 * Grid over VideoSongListFragment.items. Each toggle is mirrored into AppState.galleryAlbums[groupIndex]
 * through the item's albumPosition.
 */
public class PhotoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private static final Interpolator interpolator = new DecelerateInterpolator();
    /**
     * Static and separate from GroupPhotoAdapter.selectedCount, so this class keeps its own tally
     * alongside AppState.selectedCount.
     */
    public static int selectedCount = 0;
    /**
     * Read only by onClick. Each item's albumPosition indexes the videos of this album.
     */
    int groupIndex = 0;
    int itemCount = 0;
    ImageLoader imageLoader;
    private Context context;
    private int maxPosition = 0;
    private boolean animationSuppressed = false;

    public PhotoListAdapter(Context context, ImageLoader imageLoader, int parentPosition) {
        this.context = context;
        this.imageLoader = imageLoader;
        // Counts VideoSongListFragment.items, so it does not need groupIndex yet. It is not
        // recomputed when that list changes, which moves the point where animateIn stops.
        this.itemCount = getItemCount();
        this.groupIndex = parentPosition;

    }

    private void bindHeader(PhotoListHolder photoGridHolder) {
    }

    private void bindItem(int i, final PhotoListHolder photoGridHolder) {
        // Items are read by adapter position, so the shared list must not change without this
        // adapter being notified.
        this.imageLoader.displayImage(VideoSongListFragment.items.get(i).uri.toString(), photoGridHolder.image, new DisplayImageOptions.Builder().showImageOnLoading(android.R.drawable.screen_background_light).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build());
        photoGridHolder.checkTarget.setTag(photoGridHolder);
        // maxPosition is updated only after animateIn. With 4 items, the first bind after position
        // 3 has been seen turns animation off and still animates its own cell.
        this.animateIn(photoGridHolder);
        if (this.maxPosition < i) {
            this.maxPosition = i;
        }

        // 0 or more means chosen and -1 not chosen. Both branches reset the views because a
        // recycled holder keeps its last state.
        if (VideoSongListFragment.items.get(i).selected >=0) {
            photoGridHolder.check.setImageResource(R.drawable.check_selected);
            photoGridHolder.checkTarget.setBackgroundColor(Color.parseColor("#66000000"));
        } else {
            photoGridHolder.check.setImageBitmap(null);
            photoGridHolder.checkTarget.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private void animateIn(PhotoListHolder photoGridHolder) {
        if (!this.animationSuppressed) {
            if (this.maxPosition == this.itemCount - 1) {
                this.setAnimationSuppressed(true);
            }
            photoGridHolder.frame.setScaleY(0.0f);
            photoGridHolder.frame.setScaleX(0.0f);
            photoGridHolder.frame.animate().scaleY(1.0f).scaleX(1.0f).setDuration(200).setInterpolator(interpolator).setStartDelay(500).start();
        }
    }

    @Override
    public int getItemCount() {
        return VideoSongListFragment.items.size();
    }

    @Override
    public int getItemViewType(int i) {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        PhotoListHolder photoGridHolder = null;
        switch (i) {
            case 1:
                View cView = LayoutInflater.from(this.context).inflate( R.layout.photo_select_item, viewGroup, false);
                photoGridHolder = new PhotoListHolder(cView);
                photoGridHolder.frame = (FrameLayout) cView.findViewById(R.id.photo_rect);
                photoGridHolder.image = (ImageView) cView.findViewById(R.id.photo_img);
                // MATCH_PARENT (-1) wide and screen width / 3 tall, e.g. 1080 / 3 = 360 px; the
                // image and overlay share these params.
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
        PhotoListHolder photoGridHolder = (PhotoListHolder) holder;
        if (getItemViewType(i) == 1) {
            bindItem(i, photoGridHolder);
        } else if (getItemViewType(i) == 2) {
            bindHeader(photoGridHolder);
        }
    }

    public void setAnimationSuppressed(boolean z) {
        this.animationSuppressed = z;
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.overlay_image) {

            PhotoListHolder photoGridHolder = (PhotoListHolder) view.getTag();

            // Both values are read before any write. pos must be a valid index in the groupIndex
            // album or the mirrored write throws.
            int val = VideoSongListFragment.items.get(photoGridHolder.getLayoutPosition()).selected;
            int pos = VideoSongListFragment.items.get(photoGridHolder.getLayoutPosition()).albumPosition;
            // Deselecting writes -1 to both copies and lowers both counters. The saved selection
            // counter is left as it is.
            if (val >=0) {
                VideoSongListFragment.items.get(photoGridHolder.getLayoutPosition()).selected = -1;
                AppState.galleryAlbums.get(groupIndex).videos.get(pos).selected = -1;
                selectedCount--;
                photoGridHolder.check.setImageBitmap(null);
                photoGridHolder.checkTarget.setBackgroundColor(Color.TRANSPARENT);
                AppState.selectedCount--;
                DisplayAlbumActivity.updateTitle();
            } else {
                // The list item and the album photo get the same number, so both record the same
                // choosing order. The counter is saved as that number plus one.
                int newVal = PreferenceManager.getSelectionCounter();
                VideoSongListFragment.items.get(photoGridHolder.getLayoutPosition()).selected = newVal;
                AppState.galleryAlbums.get(groupIndex).videos.get(pos).selected = newVal ;

                PreferenceManager.setSelectionCounter(newVal+1);
                selectedCount++;
                photoGridHolder.check.setImageResource(R.drawable.check_selected);
                photoGridHolder.checkTarget.setBackgroundColor(Color.parseColor("#66000000"));
                AppState.selectedCount++;
                DisplayAlbumActivity.updateTitle();
            }

        }
    }

    public static class PhotoListHolder extends RecyclerView.ViewHolder {
        FrameLayout frame;
        ImageView image;
        ImageView checkTarget;
        ImageView check;

        public PhotoListHolder(View view) {
            super(view);
        }
    }
}
