/*
 * Binds each entry of the shared AppState.fbAlbums list to a row inflated from item_fb_album, and
 * loads its cover through the injected ImageLoader. The adapter keeps no copy of the list, so its
 * item count and rows follow whatever AppState.fbAlbums holds at bind time. Every position reports
 * view type 1, so only album rows are created and bound. Each row's click area carries its
 * position as a tag. onClick parses that tag back and passes it to the hosting activity's
 * openAlbum, so the Context must be that activity.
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

import com.zallalix.moviemaker.tovideo.facebook.FbAlbumListActivity;
import com.zallalix.moviemaker.tovideo.view.CustomTextView;

/**
 * Lists AppState.fbAlbums with a cover, a label and a count badge. Tapping a row opens that album in
 * the activity.
 */
public class AlbumListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	implements View.OnClickListener
{
  private Context context;
  ImageLoader imageLoader;

	public AlbumListAdapter(Context context, ImageLoader imageLoader)
	{
		this.context = context;
		this.imageLoader = imageLoader;
	}

	private void bindAlbum(int position, AlbumHolder holder)
	{
		// Covers are rounded. Empty or failed URIs show a placeholder colour, and images are
		// cached in memory and on disk. They are decoded as RGB_565, which uses two bytes per
		// pixel instead of the four of ARGB_8888.
		DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.color.image_placeholder).showImageOnFail(R.color.image_placeholder).displayer(new RoundedBitmapDisplayer(1000)).showImageOnLoading(android.R.drawable.screen_background_light).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		if (AppState.fbAlbums.get(position).photos.size() > 0){
			this.imageLoader.displayImage(AppState.fbAlbums.get(position).photos.get(0).thumbnail.toString(), holder.coverView, displayOptions);
		}else{
			this.imageLoader.displayImage("drawable://" + R.drawable.default_album_cover, holder.coverView, displayOptions);
		}
		holder.nameView.setText(AppState.fbAlbums.get(position).name);
		// Even and odd positions get two different shades, which gives striped rows; for example,
		// position 3 takes the second shade.
		if (position % 2 == 0)
			holder.background.setBackgroundColor(Color.parseColor("#eae8e8"));
		else
			holder.background.setBackgroundColor(Color.parseColor("#f1f0f0"));
		// A zero count clears both the badge text and its background, so no empty badge shows.
		// Each branch sets both values because a recycled holder keeps the previous row's badge.
		if (AppState.fbAlbums.get(position).count == 0)
		{
			holder.countView.setText("");
			holder.container.setBackgroundColor(0);
		}
		else
		{
			holder.countView.setText(String.valueOf(AppState.fbAlbums.get(position).count));
			holder.container.setBackgroundResource(R.drawable.album_count_bg);
		}
		// The position is stored as a boxed Integer, and onClick turns it back into an int with
		// String.valueOf and parseInt.
		holder.clickView.setTag(Integer.valueOf(position));
	}

	private void bindFooter(AlbumHolder holder)
	{
	}

	@Override
	public int getItemCount()
	{
		return AppState.fbAlbums.size();
	}

	@Override
	public int getItemViewType(int position)
	{
		// Every row is an album row, so the type 2 footer branch in onBindViewHolder is not
		// reached.
		return 1;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		AlbumHolder holder;
		if (viewType == 1)
		{
			// Views are looked up once here and kept in the holder. The single click listener is
			// attached once per holder, not on every bind.
			View view = LayoutInflater.from(this.context).inflate(R.layout.item_fb_album, parent, false);
			holder = new AlbumHolder(view);
			holder.background = ((LinearLayout) view.findViewById(R.id.album_row_bg));
			holder.clickView = ((LinearLayout) view.findViewById(R.id.album_click_area));
			holder.clickView.setOnClickListener(this);
			holder.coverView = ((ImageView) view.findViewById(R.id.album_cover));
			holder.nameView = ((CustomTextView) view.findViewById(R.id.album_name));
			holder.container = ((FrameLayout) view.findViewById(R.id.album_count_frame));
			holder.countView = ((CustomTextView) view.findViewById(R.id.album_count));
		}
		else
		{
			holder = null;
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
	{
		AlbumHolder holder = (AlbumHolder) viewHolder;
		if (getItemViewType(position) == 1)
			bindAlbum(position, holder);
		else if (getItemViewType(position) == 2)
			bindFooter(holder);
	}

	@Override
	public void onClick(View view)
	{
	    // Only clicks on the click area are handled. The cast requires the constructor's Context
	    // to be an FbAlbumListActivity.
	    if (view.getId() == R.id.album_click_area)
	    	((FbAlbumListActivity) this.context).openAlbum(Integer.parseInt(String.valueOf(view.getTag())));
	}

	/**
	 * Plain holder whose view fields are all filled by onCreateViewHolder.
	 */
	public static class AlbumHolder extends RecyclerView.ViewHolder
	{

	public AlbumHolder(View view){
		      super(view);
	}
	LinearLayout background;
	LinearLayout clickView;
	ImageView coverView;
	CustomTextView nameView;
	FrameLayout container;
	CustomTextView countView;
	}
}
