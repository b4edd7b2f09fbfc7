/*
 * Shows Dropbox entries from a private copy of the given list: folders get a caption, and files
 * are selectable thumbnails. Tapping a folder sets DropBoxMainActivity.currentPath and asks the
 * activity to reload. Tapping a file toggles it in the shared selection held in AppState. That
 * selection is made of two parallel lists, selectedPaths and selectedPhotos, plus selectedCount.
 * Each toggle updates all three together, so an index in one list matches the same index in the
 * other.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zallalix.moviemaker.tovideo.dropbox.DropBoxMainActivity;
import com.zallalix.moviemaker.tovideo.utils.PreferenceManager;
import com.zallalix.moviemaker.tovideo.view.CustomTextView;

import java.util.ArrayList;

public class DropboxEntryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
  implements View.OnClickListener
{
  private static final Interpolator interpolator = new DecelerateInterpolator();
  public static int pendingCount = 0;
  /**
   * Size is captured once in the constructor; this class never changes items afterwards.
   */
  int itemCount = 0;
  ArrayList<DropboxEntryItem> items;
  /**
   * Highest position bound so far; it decides when the entry animation stops.
   */
  private int maxPosition = 0;
  private boolean animationLocked = false;
  private Context context;

  public DropboxEntryAdapter(Context context, ArrayList<DropboxEntryItem> list)
  {
    this.context = context;
    // The list is copied, so later changes to the caller's list don't show here.
    this.items = new ArrayList<>();
    this.items.addAll(list);
    this.itemCount = getItemCount();
  }

  private void bindItem(int position, ItemHolder holder)
  {
    holder.imageView.setImageBitmap(this.items.get(position).thumbnail);
    // The click overlay carries its own holder, so onClick can read the current position and
    // update this row's views.
    holder.selectView.setTag(holder);
    animateItemIn(holder);
    if (this.maxPosition < position)
      this.maxPosition = position;
    // Selection is matched by path, so a rebind restores the check mark from AppState rather than
    // from the recycled holder.
    if (AppState.selectedPaths.contains(this.items.get(position).path))
    {
      holder.checkView.setImageResource(R.drawable.ic_done_white_24dp);
      holder.selectView.setBackgroundColor(Color.parseColor("#66000000"));
    }
    else
    {
      holder.checkView.setImageBitmap(null);
      holder.selectView.setBackgroundColor(0);
    }
    // Only folders show a caption; file rows use GONE so the caption takes no space.
    if (this.items.get(position).isFolder)
    {
      holder.titleView.setVisibility(View.VISIBLE);
      holder.titleView.setText(this.items.get(position).name);
    }
    else
    {
      holder.titleView.setVisibility(View.GONE);
    }
  }

  private void bindFooter(ItemHolder holder)
  {
  }

  private void animateItemIn(ItemHolder holder)
  {
    // maxPosition is updated only after this call returns. The lock is therefore set on the first
    // bind after the last row has been reached, and that bind still animates; later binds don't.
    if (!this.animationLocked)
    {
      // once the last item has been reached, later binds are no longer animated
      if (this.maxPosition == -1 + this.itemCount)
        setAnimationLocked(true);
      holder.container.setScaleY(0.0F);
      holder.container.setScaleX(0.0F);
      // Scales the row from 0 to 1 over 200 ms after a 500 ms delay, slowing down toward the end.
      holder.container.animate().scaleY(1.0F).scaleX(1.0F).setDuration(200L).setInterpolator(interpolator).setStartDelay(500L).start();
    }
  }

  @Override
  public int getItemCount()
  {
    return this.items.size();
  }

  @Override
  public int getItemViewType(int position)
  {
    return 1;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    if (viewType == 1)
    {
      View view = LayoutInflater.from(this.context).inflate(R.layout.item_dropbox_entry, parent, false);
      ItemHolder holder = new ItemHolder(view);
      holder.container = (FrameLayout) view.findViewById(R.id.entry_container);
      holder.imageView = (ImageView) view.findViewById(R.id.entry_image);
      // The image and the select overlay share one set of params whose height is a third of the
      // screen width; for example, 360 px on a screen 1080 px wide.
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AppState.getScreenWidth() / 3);
      holder.imageView.setLayoutParams(params);
      holder.selectView = (ImageView) view.findViewById(R.id.entry_select);
      holder.selectView.setOnClickListener(this);
      holder.selectView.setLayoutParams(params);
      holder.checkView = (ImageView) view.findViewById(R.id.entry_check);
      holder.titleView = (CustomTextView) view.findViewById(R.id.entry_title);
      return holder;
    }
    return null;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
  {
    ItemHolder holder = (ItemHolder) viewHolder;
    if (getItemViewType(position) == 1)
      bindItem(position, holder);
    else if (getItemViewType(position) == 2)
      bindFooter(holder);
  }

  public void setAnimationLocked(boolean locked)
  {
    this.animationLocked = locked;
  }

  @Override
  public void onClick(View view)
  {
    if (view.getId() == R.id.entry_select)
    {
      ItemHolder holder = (ItemHolder) view.getTag();
      // getLayoutPosition gives the row's current position, so the tag doesn't need refreshing
      // when rows move.
      int position = holder.getLayoutPosition();
      String path = this.items.get(position).path;
      if (this.items.get(position).isFolder)
      {
        // A slash is appended before the reload, so the new currentPath ends with /.
        DropBoxMainActivity.currentPath = path + "/";
        ((DropBoxMainActivity) this.context).reloadDirectory();
      }
      else if (AppState.selectedPaths.contains(path))
      {
        holder.checkView.setImageBitmap(null);
        holder.selectView.setBackgroundColor(0);
        // The photo is removed by the path's index before the path itself is removed. In the
        // reverse order, indexOf would return -1.
        AppState.selectedPhotos.remove(AppState.selectedPaths.indexOf(path));
        AppState.selectedPaths.remove(path);
        AppState.selectedCount = -1 + AppState.selectedCount;
        DropBoxMainActivity.updateTitle();
      }
      else
      {
        holder.checkView.setImageResource(R.drawable.ic_done_white_24dp);
        holder.selectView.setBackgroundColor(Color.parseColor("#66000000"));
        // The order comes from a counter read from PreferenceManager and bumped after each pick;
        // for example, counter 7 gives this photo order 7 and stores 8.
        int order = PreferenceManager.getSelectionCounter();
        // The path and the photo are appended together, which keeps both lists at the same index.
        AppState.selectedPaths.add(path);
        SelectedPhoto selectedPhoto = new SelectedPhoto();
        selectedPhoto.path = path;
        selectedPhoto.order = order;
        AppState.selectedPhotos.add(selectedPhoto);
        PreferenceManager.setSelectionCounter(order + 1);
        AppState.selectedCount = 1 + AppState.selectedCount;
        DropBoxMainActivity.updateTitle();
      }
    }
  }

  public static class ItemHolder extends RecyclerView.ViewHolder
  {
    FrameLayout container;
    ImageView imageView;
    ImageView selectView;
    ImageView checkView;
    CustomTextView titleView;

    public ItemHolder(View view)
    {
      super(view);
    }
  }
}
