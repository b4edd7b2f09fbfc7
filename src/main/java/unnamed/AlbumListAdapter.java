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
		DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(2131624090).showImageOnFail(2131624090).displayer(new RoundedBitmapDisplayer(1000)).showImageOnLoading(android.R.drawable.screen_background_light).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// Albums with no photos fall back to a bundled drawable URI for their cover.
		if (AppState.fbAlbums.get(position).photos.size() > 0){
			this.imageLoader.displayImage(AppState.fbAlbums.get(position).photos.get(0).thumbnail.toString(), holder.coverView, displayOptions);
		}else{
			this.imageLoader.displayImage("drawable://2130837557", holder.coverView, displayOptions);
		}
		holder.nameView.setText(AppState.fbAlbums.get(position).name);
		// Even and odd rows get alternating shades.
		if (position % 2 == 0)
			holder.background.setBackgroundColor(Color.parseColor("#eae8e8"));
		else
			holder.background.setBackgroundColor(Color.parseColor("#f1f0f0"));
		// A zero count clears both the text and the background, so a recycled row doesn't keep
		// another album's badge.
		if (AppState.fbAlbums.get(position).count == 0)
		{
			holder.countView.setText("");
			holder.container.setBackgroundColor(0);
		}
		else
		{
			holder.countView.setText(String.valueOf(AppState.fbAlbums.get(position).count));
			holder.container.setBackgroundResource(2130837588);
		}
		// onClick parses this tag back through String.valueOf, so it must stay an integer
		// position.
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
		return 1;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		AlbumHolder holder;
		if (viewType == 1)
		{
			View view = LayoutInflater.from(this.context).inflate(2130968747, parent, false);
			holder = new AlbumHolder(view);
			holder.background = ((LinearLayout) view.findViewById(2131755553));
			holder.clickView = ((LinearLayout) view.findViewById(2131755554));
			holder.clickView.setOnClickListener(this);
			holder.coverView = ((ImageView) view.findViewById(2131755555));
			holder.nameView = ((CustomTextView) view.findViewById(2131755556));
			holder.container = ((FrameLayout) view.findViewById(2131755557));
			holder.countView = ((CustomTextView) view.findViewById(2131755558));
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
	    if (view.getId() == 2131755554)
	    	((FbAlbumListActivity) this.context).openAlbum(Integer.parseInt(String.valueOf(view.getTag())));
	}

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
