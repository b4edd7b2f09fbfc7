/*
 * Shows each draft folder named in the static FolderListFragment.folderNames as a centred card
 * with a thumbnail, a title and a delete button. bindDraft asks the ImageLoader to decode the
 * folder's thumbnail image without binding it to a view and copies the bitmap into the card when
 * loading ends. It then sets the title, stores the position as a tag on the thumbnail and the
 * delete button, and runs a scale-in animation until a lock engages. onClick reads the tag back: a
 * thumbnail tap hands the folder name to the fragment's startPreparation, and the delete button
 * opens a confirmation dialog whose OK deletes the folder through the fragment, drops the name
 * from the list and redraws. Because folderNames is static, this adapter and the fragment read and
 * change the same list.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.zallalix.moviemaker.tovideo.R;
import com.zallalix.moviemaker.tovideo.view.CustomTextView;

public class StoryDraftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private static final Interpolator interpolator = new DecelerateInterpolator();
    /**
     * Read once in the constructor; animateIn compares lastPosition with it.
     */
    int itemCount = 0;

    /**
     * Fragment that receives the startPreparation and deleteFolder calls from the click handler.
     */
    FolderListFragment draftManager;
    /**
     * Highest position bound so far; it only grows.
     */
    private int lastPosition = 0;
    ImageLoader imageLoader;

    private boolean animationLocked = false;

    private Context context;

    public static class DraftViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        CardView cardView;
        ImageButton deleteButton;
        CustomTextView titleText;

        public DraftViewHolder(View itemView) {
            super(itemView);
        }
    }

    public StoryDraftAdapter(Context context, ImageLoader imageLoader, FolderListFragment draftManager) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.draftManager = draftManager;
        this.itemCount = getItemCount();
    }

    private void bindDraft(final int position, final DraftViewHolder holder) {
        // Shows a placeholder colour while loading, caches in memory and on disk, downsamples by
        // powers of two, decodes in full ARGB_8888 colour and waits 100 ms before starting each
        // load.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.image_placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .delayBeforeLoading(100)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        // Any exception thrown while building the path or starting the load is caught and ignored,
        // so the title, tags and animation below are still applied.
        try {
            // first frame of the draft folder serves as its thumbnail
            StringBuilder uri = new StringBuilder();
            uri.append("file://")
                    .append(Environment.getExternalStorageDirectory().getPath())
                    .append("/")
                    .append(context.getResources().getString(R.string.app_folder_name))
                    .append("/")
                    .append(FolderListFragment.folderNames.get(position))
                    .append("/frame_00001.jpg");

            // Decodes to a 320x280 dp crop target; the bitmap is set only while the holder is still
            // at this position, so a recycled holder does not receive another draft's thumbnail.
            this.imageLoader.displayImage(uri.toString(), new NonViewAware(new ImageSize(AppState.dpToPx(320), AppState.dpToPx(280)), ViewScaleType.CROP), options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (holder.getLayoutPosition() == position) {
                        holder.thumbnail.setImageBitmap(loadedImage);
                        holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        } catch (Exception e) {
        }

        holder.titleText.setText(FolderListFragment.folderNames.get(position));

        // Both tags hold the row position that onClick parses back; they are rewritten on every
        // bind because holders are reused.
        holder.thumbnail.setTag(position);
        holder.deleteButton.setTag(position);

        // Only the thumbnail is scaled, not the whole card. animateIn runs before lastPosition is
        // raised, so the lock is set by the bind that follows the last row's first bind.
        animateIn(holder);

        if (this.lastPosition < position) {
            this.lastPosition = position;
        }

    }

    private void animateIn(DraftViewHolder holder) {
        if (!animationLocked) {
            // With 4 drafts, binds of positions 0 to 3 animate and leave lastPosition at 3; the
            // next bind finds 3 == 3, sets the lock and animates one last time. With no drafts at
            // construction, itemCount - 1 is -1, which lastPosition never equals.
            if (this.lastPosition == (itemCount - 1)) {
                setAnimationLocked(true);
            }

            holder.thumbnail.setScaleY(0);
            holder.thumbnail.setScaleX(0);

            holder.thumbnail.animate()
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
        return FolderListFragment.folderNames.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.video_list_item, parent, false);
        DraftViewHolder draftHolder = new DraftViewHolder(view);

        draftHolder.cardView = (CardView) view.findViewById(R.id.card_view);
        // Cards are 320 dp wide and centred by equal side margins: if dpToPx(320) gives 960 on a
        // 1080-px screen, each side gets (1080 - 960) / 2 = 60 px. A screen narrower than the card
        // gives negative margins.
        FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(AppState.dpToPx(320), ViewGroup.LayoutParams.WRAP_CONTENT);
        int sideMargin = (AppState.getScreenWidth() - AppState.dpToPx(320)) / 2;
        cardParams.gravity = Gravity.CENTER_VERTICAL;
        cardParams.setMargins(sideMargin, AppState.dpToPx(8), sideMargin, AppState.dpToPx(8));
        draftHolder.cardView.setLayoutParams(cardParams);

        draftHolder.thumbnail = (ImageView) view.findViewById(R.id.imageView1);
        draftHolder.thumbnail.setOnClickListener(this);

        draftHolder.titleText = (CustomTextView) view.findViewById(R.id.video_title);

        draftHolder.deleteButton = (ImageButton) view.findViewById(R.id.button1);
        draftHolder.deleteButton.setOnClickListener(this);
        // A draft has no video yet, so the row's share button is hidden.
        view.findViewById(R.id.button2).setVisibility(View.GONE);

        return draftHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DraftViewHolder draftHolder = (DraftViewHolder) holder;
        bindDraft(position, draftHolder);
    }

    public void setAnimationLocked(boolean value) {
        this.animationLocked = value;
    }

    public void onClick(View v) {
        // Both clickable views carry the row position as a tag, so it is parsed before branching;
        // it is final so the dialog callback below can capture it.
        final int pos = Integer.parseInt(String.valueOf(v.getTag()));

        switch (v.getId()) {
            case R.id.imageView1:
                draftManager.startPreparation(FolderListFragment.folderNames.get(pos));
                break;
            case R.id.button1:
                // Building the dialog needs a Context, so without one the tap does nothing.
                if (context != null) {
                    AlertDialog.Builder adb = new AlertDialog.Builder(context, R.style.dialog_style);
                    adb.setMessage("Are you sure to delete this draft ?");

                    adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The folder is deleted through the fragment before its name is
                            // removed from the shared list, so folderNames.get(pos) still names
                            // it. pos is the position tagged when the dialog opened.
                            draftManager.deleteFolder(FolderListFragment.folderNames.get(pos));

                            FolderListFragment.folderNames.remove(pos);

                            // A full refresh rebinds every row, so each one gets a new position
                            // tag after the removal.
                            notifyDataSetChanged();


                            Toast.makeText(context, "Story Deleted Successfully", Toast.LENGTH_SHORT).show();

                            dialog.dismiss();
                        }
                    });

                    adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog ad = adb.create();
                    ad.show();
                    // lp starts as a copy of the shown dialog window's attributes, so setting it
                    // back changes only the width, height and margin.
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

                    lp.copyFrom(ad.getWindow().getAttributes());
                    // Screens at least 720 px wide get a fixed 320 dp dialog. Narrower ones fill
                    // the width with a side margin given as a fraction of the screen width, e.g.
                    // 16 px / 480 px = 0.033. The float cast keeps that division from truncating
                    // to 0.
                    if (AppState.getScreenWidth() >= 720) {
                        lp.width = AppState.dpToPx(320);
                    } else {
                        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        lp.horizontalMargin = AppState.dpToPx(8) / (float) AppState.getScreenWidth();
                    }
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                    ad.getWindow().setAttributes(lp);
                }

                break;

            default:
                break;
        }
    }
}
