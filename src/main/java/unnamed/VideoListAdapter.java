/*
 * Shows saved videos from a VideoRecord list as centred cards with a frame thumbnail, a title
 * without its .mp4 ending, and two buttons. The list starts empty and is supplied by setVideos,
 * which also resets itemCount for the scale-in animation and its lock. bindVideo loads each
 * record's uri through the ImageLoader without binding it to a view, copies the bitmap in only if
 * the holder is still at the same adapter position, and tags the thumbnail and both buttons with
 * the row position. onClick reads that tag: the thumbnail opens VideoViewActivity with the
 * record's path, button2 passes the path to MainActivity's shareVideo, and button1 asks for
 * confirmation, then deletes the file and its content URI and calls the fragment's deleteVideo
 * with the position.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import android.widget.LinearLayout;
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
import com.zallalix.moviemaker.tovideo.activity.VideoViewActivity;
import com.zallalix.moviemaker.tovideo.imagealbumselection.MainActivity;
import com.zallalix.moviemaker.tovideo.view.CustomTextView;

import java.io.File;
import java.util.ArrayList;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private static final Interpolator interpolator = new DecelerateInterpolator();
    /**
     * Holds the very list passed to setVideos; it is assigned, not copied, so later changes the
     * caller makes to that list show up here.
     */
    ArrayList<VideoRecord> videos = new ArrayList<VideoRecord>();
    /**
     * Stays 0 until setVideos runs; while it is 0, itemCount - 1 is -1, and the animation lock
     * cannot engage.
     */
    int itemCount = 0;
    /**
     * Fragment that receives the deleteVideo call after a confirmed delete.
     */
    VideoListFragment videoManager;

    /**
     * Highest position bound so far; it never decreases, including across setVideos calls.
     */
    private int lastPosition = 0;
    ImageLoader imageLoader;

    private boolean animationLocked = false;

    private Context context;

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        CardView cardView;
        ImageButton deleteButton;
        ImageButton editButton;
        CustomTextView titleText;
        LinearLayout overlay;

        public VideoViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * itemCount is left at 0 here; videos stays empty until setVideos supplies a list.
     */
    public VideoListAdapter(Context context, ImageLoader imageLoader, VideoListFragment videoManager) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.videoManager = videoManager;
    }

    private void bindVideo(final int position, final VideoViewHolder holder) {
        Uri uri = this.videos.get(position).uri;
        // The thumbnail is decoded to a 320x280 dp crop target with a placeholder colour while
        // loading, memory and disk caching, power-of-two downsampling, ARGB_8888 colour and a 100
        // ms delay before each load starts.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.image_placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .delayBeforeLoading(100)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        // The result is applied only while the holder still shows this row, so a holder reused
        // before the load ends keeps its new row's frame.
        imageLoader.displayImage(uri.toString(), new NonViewAware(new ImageSize(AppState.dpToPx(320), AppState.dpToPx(280)), ViewScaleType.CROP), options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (holder.getAdapterPosition() != position) {
                            return;
                        }
                        holder.thumbnail.setImageBitmap(loadedImage);
                        holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                }
        );
        // The overlay is made visible on every bind, whatever state a reused holder had.
        holder.overlay.setVisibility(View.VISIBLE);

        // Every literal ".mp4" in the stored name is removed for display, because replace does not
        // treat its argument as a regex; the record's path is untouched.
        holder.titleText.setText(this.videos.get(position).name.replace(".mp4", ""));

        // All three tags hold the row position that onClick parses; they are rewritten on each
        // bind because holders move between rows.
        holder.thumbnail.setTag(position);
        holder.deleteButton.setTag(position);
        holder.editButton.setTag(position);

        // animateIn runs before lastPosition is raised. With 5 videos, binds 0 to 4 all animate
        // and leave lastPosition at 4; the first bind after that finds 4 == itemCount - 1, sets
        // the lock and animates once more.
        animateIn(holder);

        if (this.lastPosition < position) {
            this.lastPosition = position;
        }

    }

    private void animateIn(VideoViewHolder holder) {
        if (!animationLocked) {
            // After setVideos, itemCount matches the new list, but lastPosition and the lock carry
            // over, so an adapter that is already locked stays locked.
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
        return this.videos.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.video_list_item, parent, false);
        VideoViewHolder videoHolder = new VideoViewHolder(view);

        videoHolder.cardView = (CardView) view.findViewById(R.id.card_view);
        FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(AppState.dpToPx(320), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centres the 320 dp card with equal side margins: on a 720-px screen where dpToPx(320) is
        // 640, this gives (720 - 640) / 2 = 40 px on each side, plus 8 dp above and below.
        int sideMargin = (AppState.getScreenWidth() - AppState.dpToPx(320)) / 2;
        cardParams.gravity = Gravity.CENTER_VERTICAL;
        cardParams.setMargins(sideMargin, AppState.dpToPx(8), sideMargin, AppState.dpToPx(8));
        videoHolder.cardView.setLayoutParams(cardParams);

        videoHolder.thumbnail = (ImageView) view.findViewById(R.id.imageView1);
        videoHolder.overlay = (LinearLayout) view.findViewById(R.id.overlay);
        videoHolder.thumbnail.setOnClickListener(this);

        videoHolder.titleText = (CustomTextView) view.findViewById(R.id.video_title);

        videoHolder.deleteButton = (ImageButton) view.findViewById(R.id.button1);
        videoHolder.deleteButton.setOnClickListener(this);

        videoHolder.editButton = (ImageButton) view.findViewById(R.id.button2);
        videoHolder.editButton.setOnClickListener(this);
        return videoHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoViewHolder videoHolder = (VideoViewHolder) holder;
        bindVideo(position, videoHolder);
    }

    /**
     * Keeps the given list, refreshes itemCount from it, then redraws all rows.
     */
    public void setVideos(ArrayList<VideoRecord> data) {
        this.videos = data;
        this.itemCount = getItemCount();
        notifyDataSetChanged();
    }

    public void setAnimationLocked(boolean value) {
        this.animationLocked = value;
    }

    public void onClick(View v) {
        // Every clickable view in a row carries its position as a tag; it is final so the dialog
        // callback below can use it.
        final int pos = Integer.parseInt(String.valueOf(v.getTag()));

        switch (v.getId()) {
            case R.id.imageView1:
                String videoPath = this.videos.get(pos).path;
                Intent playVideo = new Intent(context, VideoViewActivity.class);
                playVideo.putExtra("videourl", videoPath);
                playVideo.putExtra("fromactivity", "main");
                context.startActivity(playVideo);
                break;
            case R.id.button1:
                // Without a Context no dialog is built and the tap does nothing.
                if (context != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialog_style);
                    builder.setMessage("Are you sure to delete this video?");

                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The file is removed first, then its media entry; a failed
                            // content-resolver delete is only logged. If the file is already gone,
                            // neither is deleted, but videoManager.deleteVideo still runs. A file
                            // that cannot be deleted keeps its row.
                            String videoPath = videos.get(pos).path;
                            Uri uri = videos.get(pos).uri;
                            File video = new File(videoPath);
                            if (video.exists() == true) {
                                if (!video.delete()) {
                                    Toast.makeText(context, "Video could not be deleted.", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                try {
                                    context.getContentResolver().delete(uri, null, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Receives the position captured when the dialog opened. This adapter
                            // itself neither removes the record from videos nor calls notify.
                            videoManager.deleteVideo(pos);
                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

                    // lp begins as a copy of the shown dialog's attributes, so setting it back
                    // changes only the width, height and margin.
                    lp.copyFrom(alert.getWindow().getAttributes());
                    // Screens 720 px wide or more get a 320 dp dialog. Narrower ones use the full
                    // width with a horizontal margin given as a fraction of the screen width, e.g.
                    // dpToPx(8) = 12 on a 480-px screen gives 0.025. The float cast keeps the
                    // division from truncating to 0.
                    if (AppState.getScreenWidth() >= 720) {
                        lp.width = AppState.dpToPx(320);
                    } else {
                        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        lp.horizontalMargin = (float) AppState.dpToPx(8) / AppState.getScreenWidth();
                    }
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                    alert.getWindow().setAttributes(lp);
                }

                break;
            case R.id.button2:
                // button2, held as editButton, hands the record's path to shareVideo; the context
                // must be a MainActivity for the cast that follows.
                String vPath = this.videos.get(pos).path;
                ((MainActivity) context).shareVideo(vPath);
                break;
            default:
                break;
        }
    }

}
