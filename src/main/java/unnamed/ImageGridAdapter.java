/*
 * Shows the items of AppState.galleryAlbums.get(0).videos as a grid of image tiles and lets the
 * user toggle each one's pick state by tapping its overlay button. onCreateViewHolder builds each
 * tile and routes its button to this adapter. bindImage loads the item's uri through the shared
 * ImageLoader, tags the button with its holder and draws the check mark from the item's selected
 * value. onClick reads the holder back from that tag and flips the value: a pick stores the next
 * number from PreferenceManager's selection counter, and an unpick stores -1.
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

import com.zallalix.moviemaker.tovideo.R;
import com.zallalix.moviemaker.tovideo.utils.PreferenceManager;

/**
 * Same as ImageSelectAdapter, but reads only the first folder, AppState.galleryAlbums.get(0), which must
 * exist before any count or bind.
 */
public class ImageGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private static final Interpolator interpolator = new DecelerateInterpolator();
    /**
     * Item count read once in the constructor; animateIn compares lastPosition against it.
     */
    int itemCount = 0;
    private int lastPosition = 0;
    /**
     * Raised on each pick and lowered on each unpick in onClick; being static, it is shared by all
     * instances of this class.
     */
    public static int selectedCount = 0;

    private boolean animationLocked = false;
    ImageLoader imageLoader;
    private Context context;

    public static class ImageGridViewHolder extends RecyclerView.ViewHolder {

        ImageView checkIcon;
        ImageView image;
        ImageView selectButton;
        FrameLayout container;

        public ImageGridViewHolder(View itemView) {
            super(itemView);
        }
    }

    public ImageGridAdapter(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
        // If the album is empty here, itemCount is 0. Since lastPosition starts at 0 and only
        // grows, it never equals -1, so the lock never engages and every bind animates.
        this.itemCount = getItemCount();
    }

    private void bindImage(int position, ImageGridViewHolder holder) {
        imageLoader.displayImage(AppState.galleryAlbums.get(0).videos.get(position).uri.toString(), holder.image,
                new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(android.R.drawable.screen_background_light)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build());
        // onClick casts this tag back to the holder to reach the row's position and views.
        holder.selectButton.setTag(holder);

        // animateIn runs before lastPosition is raised, so its check sees the previous maximum.
        // With 3 items, binds of 0, 1 and 2 all animate and leave lastPosition at 2; the next bind
        // of any row finds 2 == itemCount - 1, locks, and is the last to animate.
        animateIn(holder);

        if (this.lastPosition < position) {
            this.lastPosition = position;
        }

        // A value of 0 or more counts as picked. Both branches write the icon and background
        // because a reused holder may still show another row's state.
        if (AppState.galleryAlbums.get(0).videos.get(position).selected >= 0) {
            holder.checkIcon.setImageResource(R.drawable.ic_done_white_24dp);
            holder.selectButton.setBackgroundColor(Color.parseColor("#66000000"));
        } else {
            holder.checkIcon.setImageBitmap(null);
            holder.selectButton.setBackgroundColor(0);
        }
    }

    private void animateIn(ImageGridViewHolder holder) {
        if (!animationLocked) {
            // itemCount is taken at construction, so the lock engages once the last image is bound.
            if (this.lastPosition == (itemCount - 1)) {
                setAnimationLocked(true);
            }

            holder.container.setScaleY(0);
            holder.container.setScaleX(0);

            holder.container.animate()
                    .scaleY(1)
                    .scaleX(1)
                    .setDuration(200)
                    .setInterpolator(interpolator)
                    .setStartDelay(500)
                    .start();

        }
    }

    @Override
    public int getItemCount() {
        return AppState.galleryAlbums.get(0).videos.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.image_grid_item, parent, false);
        ImageGridViewHolder viewHolder = new ImageGridViewHolder(view);

        viewHolder.container = (FrameLayout) view.findViewById(R.id.container);

        viewHolder.image = (ImageView) view.findViewById(R.id.image);

        // Tile height is a third of the screen width, e.g. 360 px on a 1080-px-wide screen; the
        // select button reuses these params so it covers the whole image.
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, AppState.getScreenWidth() / 3);
        viewHolder.image.setLayoutParams(imageParams);

        viewHolder.selectButton = (ImageView) view.findViewById(R.id.select_button);
        viewHolder.selectButton.setOnClickListener(this);
        viewHolder.selectButton.setLayoutParams(imageParams);

        viewHolder.checkIcon = (ImageView) view.findViewById(R.id.check_button);


        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageGridViewHolder viewHolder = (ImageGridViewHolder) holder;
        bindImage(position, viewHolder);

    }

    public void setAnimationLocked(boolean value) {
        this.animationLocked = value;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_button:
                final ImageGridViewHolder holder = (ImageGridViewHolder) v.getTag();
                // The layout position is used directly as the index into the album's videos list.
                if (AppState.galleryAlbums.get(0).videos.get(holder.getLayoutPosition()).selected >= 0) {
                    AppState.galleryAlbums.get(0).videos.get(holder.getLayoutPosition()).selected = -1;
                    selectedCount--;
                    holder.checkIcon.setImageBitmap(null);
                    holder.selectButton.setBackgroundColor(0);
                } else {
                    // Each pick takes the current counter and stores it one higher, e.g. counter 4
                    // gives this item 4 and leaves 5; unpicking does not lower the counter, so
                    // numbers are not reused.
                    int next = PreferenceManager.getSelectionCounter();
                    AppState.galleryAlbums.get(0).videos.get(holder.getLayoutPosition()).selected = next;
                    PreferenceManager.setSelectionCounter(next + 1);
                    selectedCount++;
                    holder.checkIcon.setImageResource(R.drawable.ic_done_white_24dp);
                    holder.selectButton.setBackgroundColor(Color.parseColor("#66000000"));
                }
                break;
        }
    }

}
