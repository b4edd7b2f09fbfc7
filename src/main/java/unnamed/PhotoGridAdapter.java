/*
 * Binds each photo of the chosen album to a cell whose image and check overlay are one third of
 * the screen width tall. Images load through the supplied ImageLoader with memory and disk
 * caching. A photo counts as selected when its selectionIndex is 0 or more. onClick flips that
 * value, moves both selection counters together and asks AlbumPhotosListActivity to refresh its
 * title. New selections are numbered from a counter kept by PreferenceManager, so the numbers
 * record the order in which photos were picked.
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

import com.zallalix.moviemaker.tovideo.facebook.AlbumPhotosListActivity;
import com.zallalix.moviemaker.tovideo.utils.PreferenceManager;

/**
 * Grid adapter over the photos of one album in AppState.fbAlbums, chosen by albumIndex. Each
 * cell toggles a photo's selection and plays a scale-in animation until the last position has been
 * bound.
 */
public class PhotoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
  private static final Interpolator INTERPOLATOR = new DecelerateInterpolator();
  private Context context;
  ImageLoader imageLoader;
  /**
   * Static, so the count is shared by every adapter instance and kept across screens. It moves in
   * step with AppState.selectedCount on each toggle.
   */
  public static int selectedCount=0;
  int albumIndex=0;
  int itemCount=0;
  private int maxPosition = 0;
  private boolean animationLocked = false;
  public PhotoGridAdapter(Context context, ImageLoader imageLoader,int albumIndex) {
    super();
    this.context=context;
    this.imageLoader=imageLoader;
    this.albumIndex=albumIndex;
    // A snapshot taken once; later changes to the album size do not move the point at which
    // animations stop.
    itemCount=getItemCount();
  }
  
  
  public static class PhotoViewHolder extends RecyclerView.ViewHolder {
    ImageView photoView;
    ImageView checkArea, checkIcon;
    FrameLayout itemContainer;


    public PhotoViewHolder(View view) {
      super(view);
    }
  }
  
  @Override
  public int getItemCount() {
    // AppState.fbAlbums must hold an album at albumIndex, or this throws
    // IndexOutOfBoundsException.
    return AppState.fbAlbums.get(albumIndex).photos.size();
  }
  
  @Override
  public int getItemViewType(int position) {
    // Every position reports type 1, so case 1 in onCreateViewHolder always builds the holder.
    return 1;
  }
  
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    PhotoViewHolder vh = null;
    switch (viewType) {
      case 1:
        View photoView = LayoutInflater.from(context).inflate(R.layout.item_photo_main, parent, false);
        vh = new PhotoViewHolder(photoView);
        vh.itemContainer = (FrameLayout) photoView.findViewById(R.id.item_container);
        vh.photoView = (ImageView) photoView.findViewById(R.id.photo_view);
        // One LayoutParams object sizes both the photo and the overlay, so the overlay covers the
        // photo exactly. On a 1080-pixel-wide screen, both are 360 pixels tall.
        FrameLayout.LayoutParams imgParams= new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AppState.getScreenWidth() / 3);
        vh.photoView.setLayoutParams(imgParams);
        vh.checkArea = (ImageView) photoView.findViewById(R.id.checkArea);
        // The adapter is the single listener for every cell; the holder stored as the view's tag
        // tells onClick which cell was tapped.
        vh.checkArea.setOnClickListener(this);
        vh.checkArea.setLayoutParams(imgParams);
        vh.checkIcon = (ImageView) photoView.findViewById(R.id.ic_check);
        break;
    }
    
    return vh;
  }
  
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    final PhotoViewHolder holder = (PhotoViewHolder) viewHolder;

    if (getItemViewType(position) == 1) {
      bindPhoto(position, holder);
    } else if (getItemViewType(position) == 2) {
      bindEmpty(holder);
    }
  }
  
  private void bindPhoto(int position, final PhotoViewHolder holder) {
    DisplayImageOptions options = new DisplayImageOptions.Builder()
        .showImageOnLoading(android.R.drawable.screen_background_light)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
    imageLoader.displayImage(AppState.fbAlbums.get(albumIndex).photos.get(position).path,holder.photoView,options);
    // Refreshed on every bind because holders are recycled across positions.
    holder.checkArea.setTag(holder);
    // animateIn runs before maxPosition is updated. With 9 photos, binding position 8 still
    // animates; the next bind of any position then locks, yet still animates once.
    this.animateIn(holder);
    if (maxPosition < position) {
      maxPosition = position;
    }
    // Both states are set explicitly, because a recycled view still shows the check state of its
    // previous photo.
    if(AppState.fbAlbums.get(albumIndex).photos.get(position).selectionIndex>=0){
      holder.checkIcon.setImageResource(R.drawable.ic_check);
      holder.checkArea.setBackgroundColor(Color.parseColor("#66000000"));
    }else {
      holder.checkIcon.setImageBitmap(null);
      holder.checkArea.setBackgroundColor(0);
    }
  }
  
  private void bindEmpty(PhotoViewHolder holder) {
  }
  
  private void animateIn(PhotoViewHolder holder) {
    if (!animationLocked) {
  
      if (maxPosition == itemCount - 1) {
        setAnimationLocked(true);
      }
  
      holder.itemContainer.setScaleY(0);
      holder.itemContainer.setScaleX(0);
      // Each cell waits 500 ms, then grows from zero to full size over 200 ms.
      holder.itemContainer.animate()
          .scaleY(1).scaleX(1)
          .setDuration(200)
          .setInterpolator(INTERPOLATOR)
          .setStartDelay(500)
          .start();
    }
  }
  
  public void setAnimationLocked(boolean animationLocked) {
    this.animationLocked = animationLocked;
  }
  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.checkArea) {
      PhotoViewHolder holder = (PhotoViewHolder) view.getTag();
      // getLayoutPosition maps the tapped holder to its photo in the album.
      if (AppState.fbAlbums.get(albumIndex).photos.get(holder.getLayoutPosition()).selectionIndex >= 0) {
        AppState.fbAlbums.get(albumIndex).photos.get(holder.getLayoutPosition()).selectionIndex = -1;
        // Deselecting sets the photo back to -1 but does not lower the persisted counter, so
        // selection numbers can have gaps.
        selectedCount--;
        holder.checkIcon.setImageBitmap(null);
        holder.checkArea.setBackgroundColor(0);
        AppState.selectedCount-- ;
        AlbumPhotosListActivity.updateTitle();
      } else {
        // If the stored counter is 5, this photo gets 5 and the counter becomes 6 for the next
        // pick.
        int selectionIndex= PreferenceManager.getSelectionCounter();
        AppState.fbAlbums.get(albumIndex).photos.get(holder.getLayoutPosition()).selectionIndex = selectionIndex;
        PreferenceManager.setSelectionCounter(selectionIndex+1);
        selectedCount++;
        holder.checkIcon.setImageResource(R.drawable.ic_check);
        holder.checkArea.setBackgroundColor(Color.parseColor("#66000000"));
        AppState.selectedCount++ ;
        AlbumPhotosListActivity.updateTitle();
      }
    }
  }
  
}
