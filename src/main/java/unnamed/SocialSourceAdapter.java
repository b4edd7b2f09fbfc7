/*
 * Shows a fixed list of three photo-source rows, each with an icon, title, alternating background
 * and count badge, and passes the tapped row's position to TabMainActivity.onSourceSelected. The
 * constructor builds the three entries itself and rebuilds the shared AppState.itemPositions list
 * from their count. Binding picks each icon by position. For these rows the badge comes from each
 * entry's own selectedCount.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.zallalix.moviemaker.tovideo.activity.TabMainActivity;
import com.zallalix.moviemaker.tovideo.view.CustomTextView;

import java.util.ArrayList;

public class SocialSourceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    ArrayList<MediaFile> items = new ArrayList<>();
    ImageLoader imageLoader;
    private Context context;

    public SocialSourceAdapter(Context context, ImageLoader imageLoader, ArrayList<MediaFile> list) {
        this.context = context;
        this.imageLoader = imageLoader;
        // All three entries share bucketId -1, so a bucketId lookup cannot tell them apart; rows
        // are told apart only by position.
        MediaFile bucket = new MediaFile();
        bucket.bucketId = "-1";
        bucket.title = "My FaceBook Photos";
        // Built from the drawable's resource package, type and entry names. The next two entries
        // use the numeric resource id under a fixed package instead.
        bucket.uri = Uri.parse("android.resource://" + this.context.getResources().getResourcePackageName(R.drawable.facebook) + '/' + this.context.getResources().getResourceTypeName(R.drawable.facebook) + '/' + this.context.getResources().getResourceEntryName(R.drawable.facebook));
        this.items.add(bucket);
        bucket = new MediaFile();
        bucket.bucketId = "-1";
        bucket.title = "My Instagram Photos";
        bucket.uri = Uri.parse("android.resource://com.zallalix.moviemaker/" + R.drawable.instagram);
        this.items.add(bucket);
        bucket = new MediaFile();
        bucket.bucketId = "-1";
        bucket.title = "My DropBox Photos";
        bucket.uri = Uri.parse("android.resource://com.zallalix.moviemaker/" + R.drawable.dropbox);
        this.items.add(bucket);

        // Positions 2, 12, 22, ... up to just past the item count
        AppState.itemPositions.clear();
        // With the three built-in entries the loop adds 2, then 12, and stops because 12 > 3,
        // leaving AppState.itemPositions as [2, 12].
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

    private void bindItem(int i, final SocialSourceHolder socialSourceHolder) {
        // The row image is set by position, so the item's uri is not used for display.
        if (i == 0)
            socialSourceHolder.image.setImageResource(R.drawable.facebook);
        else if (i == 1) {
            socialSourceHolder.image.setImageResource(R.drawable.instagram);
        } else if (i == 2) {
            socialSourceHolder.image.setImageResource(R.drawable.dropbox);
        }
        socialSourceHolder.titleView.setText(this.items.get(i).title);
        // The Integer tag is the row position that onClick sends to onSourceSelected.
        socialSourceHolder.clickArea.setTag(Integer.valueOf(i));

        // Rows 0 and 2 get one color and row 1 the other.
        if (i%2 == 0)
        {
            socialSourceHolder.rowBackground.setBackgroundColor(Color.parseColor("#eae8e8"));
        }
        else
        {
            socialSourceHolder.rowBackground.setBackgroundColor(Color.parseColor("#f1f0f0"));
        }

        AppState.getScreenWidth();
        // Hidden on every bind, so this part of the row never shows here.
        socialSourceHolder.extraRow.setVisibility(View.GONE);
        // Always true for the three built-in rows, so the AppState.galleryAlbums lookup below only runs
        // if more items are added.
        if (i == 0 || i == 1 || i == 2) {
            // Zero clears the badge text and overlay. Any other value is shown as text over the
            // overlay background.
            if (this.items.get(i).selectedCount==0) {
                socialSourceHolder.countView.setText("");
                socialSourceHolder.highlightFrame.setBackgroundColor(Color.TRANSPARENT);
            } else {
                socialSourceHolder.countView.setText(""+this.items.get(i).selectedCount);
                socialSourceHolder.highlightFrame.setBackgroundResource(R.drawable.overlay_background);
            }
        }
        else
        {
            int j = AppState.galleryAlbums.size();
            // Cleared before the search so a recycled holder does not keep another row's badge
            // when no album matches.
            socialSourceHolder.countView.setText("");
            socialSourceHolder.highlightFrame.setBackgroundColor(Color.TRANSPARENT);
            if (j > 0)
            {
                // The loop checks every album without stopping, so with duplicate bucketIds the
                // last match sets the badge.
                for (int k=0; k<j; k++)
                {
                    if (AppState.galleryAlbums.get(k).bucketId.equals(items.get(i).bucketId))
                    {
                        if (AppState.galleryAlbums.get(k).count==0) {
                            socialSourceHolder.countView.setText("");
                            socialSourceHolder.highlightFrame.setBackgroundColor(Color.TRANSPARENT);
                        } else {
                            socialSourceHolder.countView.setText(""+ AppState.galleryAlbums.get(k).count);
                            socialSourceHolder.highlightFrame.setBackgroundResource(R.drawable.overlay_background);
                        }
                    }
                }
            }
        }
    }

    private void bindHeader(SocialSourceHolder socialSourceHolder) {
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
        SocialSourceHolder socialSourceHolder = null;
        // Only type 1 occurs because getItemViewType always returns 1; any other type returns
        // null.
        switch (i) {
            case 1:
                View view = LayoutInflater.from(this.context).inflate(R.layout.social_source_album_item, viewGroup, false);
                socialSourceHolder = new SocialSourceHolder(view);
                socialSourceHolder.rowBackground = (LinearLayout) view.findViewById(R.id.row_background);
                socialSourceHolder.clickArea = (LinearLayout) view.findViewById(R.id.image_frame);
                socialSourceHolder.clickArea.setOnClickListener(this);
                socialSourceHolder.image  = (ImageView) view.findViewById(R.id.image);
                socialSourceHolder.titleView = (CustomTextView) view.findViewById(R.id.title);
                socialSourceHolder.highlightFrame = (FrameLayout) view.findViewById(R.id.frame_highlight);
                socialSourceHolder.countView = (CustomTextView) view.findViewById(R.id.number_view);
                socialSourceHolder.extraRow = (LinearLayout) view.findViewById(R.id.last_row);
                break;
            case 2:
                break;
        }
        return socialSourceHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        SocialSourceHolder socialSourceHolder = (SocialSourceHolder) holder;
        if (getItemViewType(i) == 1) {
            bindItem(i, socialSourceHolder);
        } else if (getItemViewType(i) == 2) {
            bindHeader(socialSourceHolder);
        }
    }


    public void onClick(View view) {
        // context must be a TabMainActivity for the cast. The tag holds the Integer position set
        // in bindItem, which String.valueOf and parseInt turn back into an int.
        if (view.getId() == R.id.image_frame) {
            ((TabMainActivity) context).onSourceSelected(Integer.parseInt(String.valueOf(view.getTag())));
        }
    }

    public static class SocialSourceHolder extends RecyclerView.ViewHolder {
        LinearLayout rowBackground;
        LinearLayout clickArea;
        ImageView image;
        CustomTextView titleView;
        FrameLayout highlightFrame;
        CustomTextView countView;
        LinearLayout extraRow;

        public SocialSourceHolder(View view) {
            super(view);
        }
    }
}
