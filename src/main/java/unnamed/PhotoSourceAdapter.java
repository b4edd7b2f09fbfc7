/*
 * Lists media albums as rows with a rounded cover image, title, marker-driven background and a
 * count badge. A row tap is forwarded to the hosting screen as the row's position. The constructor
 * copies the given items into its own list, keeps the marker list by reference and rebuilds the
 * shared AppState.itemPositions list. setItemValue changes an item's count and rebinds every row
 * through notifyDataSetChanged.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import com.zallalix.moviemaker.tovideo.activity.AlbumListActivity;
import com.zallalix.moviemaker.tovideo.activity.TabMainActivity;
import com.zallalix.moviemaker.tovideo.view.CustomTextView;

import java.util.ArrayList;

/**
 * Album-source list: one row per MediaFile bucket, with a selection badge read from the item
 * itself for rows 0-2 and from AppState.galleryAlbums for the rest. Clicks go to TabMainActivity or
 * AlbumListActivity, so context must be one of them.
 */
public class PhotoSourceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Filled from the constructor argument, so later adds or removes on the caller's list do not
     * change the rows here.
     */
    ArrayList<MediaFile> items = new ArrayList<>();
    ImageLoader imageLoader;
    private Context context;
    /**
     * Kept by reference and read by row position in bindItem, so it needs at least as many entries
     * as items.
     */
    ArrayList<String> markers = new ArrayList<>();

    public PhotoSourceAdapter(Context context, ImageLoader imageLoader, ArrayList<MediaFile> list, ArrayList<String> markers) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.markers = markers;
        this.items.addAll(list);

        // Positions 2, 12, 22, ... up to just past the item count
        AppState.itemPositions.clear();
        // With 25 items the loop adds 2, 12, 22 and 32, then stops because 32 > 25. With 3 items
        // it adds 2 and 12. With one or no items it adds nothing.
        int k = 2;
         for (int i=1; i < items.size(); i++)
        {
            AppState.itemPositions.add(k);
            if (k > items.size())
            {
                break;
            }
            k = k + 10;
        }
    }

    private void bindItem(int i, final PhotoSourceHolder photoAlbumHolder) {
        // Uses a rounded displayer with radius 0, a placeholder while loading, memory and disk
        // caching and RGB_565 decoding.
        this.imageLoader.displayImage(this.items.get(i).uri.toString(), photoAlbumHolder.image, new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(0)).showImageOnLoading(android.R.drawable.screen_background_light).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build());
        photoAlbumHolder.titleView.setText(this.items.get(i).title);
        // The Integer tag is the row position that onClick passes to openAlbum.
        photoAlbumHolder.clickArea.setTag(Integer.valueOf(i));

        // matches needs the whole marker to equal w, so a marker such as ww gets the other color.
        if (markers.get(i).matches("w"))
        {
            photoAlbumHolder.rowBackground.setBackgroundColor(Color.parseColor("#f1f0f0"));
        }
        else
        {
            photoAlbumHolder.rowBackground.setBackgroundColor(Color.parseColor("#eae8e8"));
        }

        AppState.getScreenWidth();
        // Hidden on every bind, so this part of the row never shows in this list.
        photoAlbumHolder.extraRow.setVisibility(View.GONE);
        // The first three rows take their count from the adapter's own copy. Later rows look the
        // bucket up in AppState.galleryAlbums by bucketId.
        if (i == 0 || i == 1 || i == 2) {
            if (this.items.get(i).selectedCount==0) {
                photoAlbumHolder.countView.setText("");
                photoAlbumHolder.highlightFrame.setBackgroundColor(Color.TRANSPARENT);
            } else {
                photoAlbumHolder.countView.setText(""+this.items.get(i).selectedCount);
                photoAlbumHolder.highlightFrame.setBackgroundResource(R.drawable.overlay_background);
            }
        }
        else
        {
            int j = AppState.galleryAlbums.size();
            // The badge is cleared first so a recycled holder drops the previous row's count when
            // no album matches.
            photoAlbumHolder.countView.setText("");
            photoAlbumHolder.highlightFrame.setBackgroundColor(Color.TRANSPARENT);
            if (j > 0)
            {
                // Every album is checked and the loop does not stop at a match, so if two albums
                // share a bucketId the later one's count is shown.
                for (int k=0; k<j; k++)
                {
                    if (AppState.galleryAlbums.get(k).bucketId.equals(items.get(i).bucketId))
                    {
                        if (AppState.galleryAlbums.get(k).count==0) {
                            photoAlbumHolder.countView.setText("");
                            photoAlbumHolder.highlightFrame.setBackgroundColor(Color.TRANSPARENT);
                        } else {
                            photoAlbumHolder.countView.setText(""+ AppState.galleryAlbums.get(k).count);
                            photoAlbumHolder.highlightFrame.setBackgroundResource(R.drawable.overlay_background);
                        }
                    }
                }
            }
        }
    }

    private void bindHeader(PhotoSourceHolder photoAlbumHolder) {

    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int i) {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        PhotoSourceHolder photoAlbumHolder = null;
        // getItemViewType always returns 1; the other branches return the null holder.
        switch (i) {
            case 1:
                View view = LayoutInflater.from(this.context).inflate(R.layout.photo_source_album_item, viewGroup, false);
                photoAlbumHolder = new PhotoSourceHolder(view);
                photoAlbumHolder.rowBackground = (LinearLayout) view.findViewById(R.id.row_background);
                photoAlbumHolder.clickArea = (LinearLayout) view.findViewById(R.id.image_frame);
                photoAlbumHolder.clickArea.setOnClickListener(this);
                photoAlbumHolder.image = (ImageView) view.findViewById(R.id.image);
                photoAlbumHolder.titleView = (CustomTextView) view.findViewById(R.id.title);
                photoAlbumHolder.highlightFrame = (FrameLayout) view.findViewById(R.id.frame_highlight);
                photoAlbumHolder.countView = (CustomTextView) view.findViewById(R.id.number_view);
                photoAlbumHolder.extraRow = (LinearLayout) view.findViewById(R.id.last_row);
                return photoAlbumHolder;
            case 2:
                return photoAlbumHolder;
            default:
                return photoAlbumHolder;
        }
    }

    /**
     * Changes only the adapter's copy, which bindItem reads for rows 0-2 alone, then refreshes all
     * rows through notifyDataSetChanged().
     */
    public void setItemValue(int pos, int val)
    {
        items.get(pos).selectedCount = val;
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        PhotoSourceHolder photoAlbumHolder = (PhotoSourceHolder) holder;
        if (getItemViewType(i) == 1) {
            bindItem(i, photoAlbumHolder);
        } else if (getItemViewType(i) == 2) {
            bindHeader(photoAlbumHolder);
        }
    }

    public void onClick(View view) {
        // AlbumListActivity is checked first and any other context is cast to TabMainActivity.
        // Both get the row position parsed back from the Integer tag.
        if (view.getId() == R.id.image_frame) {
            if (context instanceof AlbumListActivity) {
                ((AlbumListActivity) context).openAlbum(Integer.parseInt(String.valueOf(view.getTag())));
                return;
            }
            ((TabMainActivity) context).openAlbum(Integer.parseInt(String.valueOf(view.getTag())));
        }
    }

    public static class PhotoSourceHolder extends RecyclerView.ViewHolder {
        LinearLayout rowBackground;
        LinearLayout clickArea;
        ImageView image;
        CustomTextView titleView;
        FrameLayout highlightFrame;
        CustomTextView countView;
        LinearLayout extraRow;

        public PhotoSourceHolder(View view) {
            super(view);
        }
    }
}
