/*
 * Shows AppState.pendingItems as a grid of image cells and toggles their selection.
 * onCreateViewHolder builds each cell, with this adapter as the click listener for the check
 * overlay. onBindViewHolder loads the image through ImageLoader and draws the check state. onClick
 * flips an item's selection and keeps both selectedCount counters and the activity's photo count
 * in step. Cells scale in as they are bound until the last position has been shown, after which
 * the animation stops.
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

import com.zallalix.moviemaker.tovideo.instagram.InstaMainActivity;
import com.zallalix.moviemaker.tovideo.utils.PreferenceManager;

/**
 * Grid over AppState.pendingItems. An image counts as selected when its index is 0 or more, and that
 * index holds the selection counter value taken when it was picked.
 */
public class InstagramGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private static final Interpolator interpolator = new DecelerateInterpolator();
    private Context context;
    ImageLoader imageLoader;
    /**
     * Item count taken once at construction; animateIn compares maxPosition against it, so later
     * changes to pendingItems are not reflected there.
     */
    int itemCount = 0;
    private int maxPosition = 0;
    private boolean locked = false;
    /**
     * Counts picks made through this adapter across all instances; onClick changes
     * AppState.selectedCount in step with it.
     */
    public static int selectedCount = 0;

    public InstagramGridAdapter(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
        itemCount = getItemCount();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        FrameLayout container;
        ImageView image;
        ImageView checkButton;
        ImageView checkMark;

        public ViewHolder(View itemView) {
            super(itemView);
        }

    }

    private void bindImage(int position, ViewHolder holder) {
        // Images are cached in memory and on disk and decoded as RGB_565, which uses two bytes per
        // pixel instead of ARGB_8888's four; a light placeholder shows while loading.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.drawable.screen_background_light)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageLoader.displayImage(AppState.pendingItems.get(position).key, holder.image, options);
        // The holder is stored on the overlay so onClick can recover the cell and its position
        // from the clicked view.
        holder.checkButton.setTag(holder);
        // animateIn runs before maxPosition is updated. With 9 items, binding position 8 still
        // animates and records 8; the next bind of any cell sees 8 equal to itemCount minus 1,
        // locks, and animates once more. No bind after that animates.
        animateIn(holder);
        if (maxPosition < position) {
            maxPosition = position;
        }
        if (AppState.pendingItems.get(position).index >= 0) {
            holder.checkMark.setImageResource(R.drawable.ic_done_white_24dp);
            holder.checkButton.setBackgroundColor(Color.parseColor("#66000000"));
        } else {
            holder.checkMark.setImageBitmap(null);
            holder.checkButton.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private void bindPlaceholder(ViewHolder holder) {

    }

    private void animateIn(ViewHolder holder) {

        if (!locked) {
            // With no items, itemCount minus 1 is -1, which maxPosition never equals, so the
            // animation never locks.
            if (maxPosition == itemCount - 1) {
                setLocked(true);
            }
            // Each cell starts at zero scale and grows to full size over 200 ms, after a 500 ms
            // delay.
            holder.container.setScaleY(0.0f);
            holder.container.setScaleX(0.0f);
            holder.container.animate()
                    .scaleY(1.0f)
                    .scaleX(1.0f)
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
        // Every position reports type 1, so onCreateViewHolder always takes its first case and
        // onBindViewHolder always calls bindImage.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parentView, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.item_insta_grid, parentView, false);
                holder = new ViewHolder(view);
                ((ViewHolder) holder).container = (FrameLayout) view.findViewById(R.id.container);
                ((ViewHolder) holder).image = (ImageView) view.findViewById(R.id.image);
                // The height is one third of the screen width, and the same params are applied to
                // the check overlay so that it covers the image exactly.
                FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AppState.getScreenWidth() / 3);
                ((ViewHolder) holder).image.setLayoutParams(localLayoutParams);
                ((ViewHolder) holder).checkButton = (ImageView) view.findViewById(R.id.checkButton);
                ((ViewHolder) holder).checkButton.setOnClickListener(this);
                ((ViewHolder) holder).checkButton.setLayoutParams(localLayoutParams);
                ((ViewHolder) holder).checkMark = (ImageView) view.findViewById(R.id.checkMark);
                break;
            default:
                break;
        }

        return holder;

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = ((ViewHolder) viewHolder);
        if (getItemViewType(position) == 1) {
            bindImage(position, holder);
        } else if (getItemViewType(position) == 2) {
            bindPlaceholder(holder);
        }
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.checkButton) {
            ViewHolder holder = (ViewHolder) view.getTag();
            // The position is read from the holder at click time, so the toggle applies to the
            // item the cell shows now, even after the view was recycled.
            if (AppState.pendingItems.get(holder.getLayoutPosition()).index >= 0) {
                AppState.pendingItems.get(holder.getLayoutPosition()).index = -1;
                selectedCount--;
                holder.checkMark.setImageBitmap(null);
                holder.checkButton.setBackgroundColor(Color.TRANSPARENT);
                AppState.selectedCount--;
                InstaMainActivity.updatePhotoCount();
            } else {
                // Selecting stores the current selection counter in index and advances it; a
                // counter at 4 gives index 4 and leaves 5. Deselecting only resets index to -1 and
                // does not return the number.
                int number = PreferenceManager.getSelectionCounter();
                AppState.pendingItems.get(holder.getLayoutPosition()).index = number;
                PreferenceManager.setSelectionCounter(number + 1);
                selectedCount++;
                holder.checkMark.setImageResource(R.drawable.ic_done_white_24dp);
                holder.checkButton.setBackgroundColor(Color.parseColor("#66000000"));
                AppState.selectedCount++;
                InstaMainActivity.updatePhotoCount();
            }
        }
    }

}
