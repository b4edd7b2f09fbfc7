/*
 * Backs a grid of image tiles drawn from AppState.pendingItems, where tapping a tile's button
 * toggles its item's pick state. onCreateViewHolder inflates the tile and points its button at
 * this adapter. bindImage loads the item's value as an image URI, tags the button with its holder
 * and draws the check mark from index. onClick uses that tag to find and flip the item, taking a
 * new pick's index from PreferenceManager's selection counter and writing -1 on an unpick.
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
 * Selection grid over AppState.pendingItems; selectionIndex >= 0 marks a picked image and its value is
 * the order in which it was picked.
 */
public class ImageSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Static, so one DecelerateInterpolator is shared by every instance's animations.
     */
    private static final Interpolator interpolator = new DecelerateInterpolator();
    /**
     * Taken once in the constructor from pendingItems.size(); later changes to the list do not
     * update it.
     */
    int itemCount = 0;
    /**
     * Largest position bound so far, raised after each animateIn call.
     */
    private int lastPosition = 0;
    /**
     * Counts picks minus unpicks made through onClick. It is static, so it is shared across
     * instances of this class and is separate from ImageGridAdapter's counter.
     */
    public static int selectedCount = 0;

    private boolean animationLocked = false;
    ImageLoader imageLoader;
    private Context context;

    public static class ImageSelectViewHolder extends RecyclerView.ViewHolder {

        ImageView checkIcon;
        ImageView image;
        ImageView selectButton;
        FrameLayout container;

        public ImageSelectViewHolder(View itemView) {
            super(itemView);
        }
    }

    public ImageSelectAdapter(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
        // With an empty list this is 0; lastPosition starts at 0 and only grows, so it never
        // reaches -1 and every bind keeps animating.
        this.itemCount = getItemCount();
    }

    private void bindImage(int position, ImageSelectViewHolder holder) {
        imageLoader.displayImage(AppState.pendingItems.get(position).value.toString(), holder.image,
                new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(android.R.drawable.screen_background_light)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build());
        // The button's tag is the holder itself, which onClick casts back to reach the row and its
        // views.
        holder.selectButton.setTag(holder);

        // Runs before lastPosition is raised. With 2 items, binding 0 then 1 animates both and
        // leaves lastPosition at 1; the next bind sees 1 == itemCount - 1, sets the lock, and
        // still animates once.
        animateIn(holder);

        if (this.lastPosition < position) {
            this.lastPosition = position;
        }

        // Both branches write the icon and background, since a recycled holder may carry the look
        // of a previously bound row.
        if (AppState.pendingItems.get(position).index >= 0) {
            holder.checkIcon.setImageResource(R.drawable.ic_done_white_24dp);
            holder.selectButton.setBackgroundColor(Color.parseColor("#66000000"));
        } else {
            holder.checkIcon.setImageBitmap(null);
            holder.selectButton.setBackgroundColor(0);
        }
    }

    private void animateIn(ImageSelectViewHolder holder) {
        if (!animationLocked) {
            // The lock engages once the last item (of the count taken at construction) is bound.
            if (this.lastPosition == (itemCount - 1)) {
                setAnimationLocked(true);
            }

            // The tile collapses to zero scale and grows back over 200 ms after a 500 ms delay,
            // slowing as it ends.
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
        return AppState.pendingItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.image_grid_item, parent, false);
        ImageSelectViewHolder viewHolder = new ImageSelectViewHolder(view);

        viewHolder.container = (FrameLayout) view.findViewById(R.id.container);

        viewHolder.image = (ImageView) view.findViewById(R.id.image);

        // Height is a third of the screen width, e.g. 240 px on a 720-px screen; sharing these
        // params gives the select button the same size as the image.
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
        ImageSelectViewHolder viewHolder = (ImageSelectViewHolder) holder;
        bindImage(position, viewHolder);

    }

    public void setAnimationLocked(boolean value) {
        this.animationLocked = value;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_button:
                final ImageSelectViewHolder holder = (ImageSelectViewHolder) v.getTag();
                // getLayoutPosition is used directly as the index into pendingItems.
                if (AppState.pendingItems.get(holder.getLayoutPosition()).index >= 0) {
                    AppState.pendingItems.get(holder.getLayoutPosition()).index = -1;
                    selectedCount--;
                    holder.checkIcon.setImageBitmap(null);
                    holder.selectButton.setBackgroundColor(0);
                } else {
                    // Each pick gets the current counter value and leaves the counter one higher,
                    // e.g. counter 4 gives this item 4 and stores 5; unpicking leaves the counter
                    // unchanged, so values are not reused.
                    int next = PreferenceManager.getSelectionCounter();
                    AppState.pendingItems.get(holder.getLayoutPosition()).index = next;
                    PreferenceManager.setSelectionCounter(next + 1);
                    selectedCount++;
                    holder.checkIcon.setImageResource(R.drawable.ic_done_white_24dp);
                    holder.selectButton.setBackgroundColor(Color.parseColor("#66000000"));
                }
                break;
        }
    }

}
