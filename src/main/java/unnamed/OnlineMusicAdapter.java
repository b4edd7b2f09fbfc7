/*
 * Lists music file names and lets the user either pick one that is already on disk or pass one on
 * for download. The adapter keeps its own list of names, filled from the constructor's data and
 * replaced through setAudioNames. bindAudioItem shows each name, shows or hides the download
 * button by checking OnlineMusicFragment.songNames, and stores the position as a tag on the row
 * and the button. onClick reads that tag back: a row tap looks for the file in the app folder's
 * music directory and, if it is there, returns its path and name to the hosting
 * AudioSelectActivity and closes it, while the button passes the name to the fragment.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zallalix.moviemaker.tovideo.R;
import com.zallalix.moviemaker.tovideo.activity.AudioSelectActivity;
import com.zallalix.moviemaker.tovideo.view.CustomTextView;

import java.io.File;
import java.util.ArrayList;

/**
 * Music list; rows whose name is in OnlineMusicFragment.songNames hide the download button, and the
 * others show it.
 */
public class OnlineMusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * The adapter's own list: the constructor and setAudioNames add the caller's entries to it
     * rather than keeping the caller's list.
     */
    ArrayList<String> audioNames = new ArrayList<String>();
    OnlineMusicFragment musicFragment;
    private Context context;

    public static class AudioViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        RelativeLayout itemLayout;
        CustomTextView nameText;
        ImageButton downloadButton;

        public AudioViewHolder(View itemView) {
            super(itemView);
        }
    }

    public OnlineMusicAdapter(Context context, ArrayList<String> data, OnlineMusicFragment musicFragment) {
        this.context = context;
        this.musicFragment = musicFragment;
        this.audioNames.addAll(data);
    }

    private void bindAudioItem(int position, AudioViewHolder holder) {
        String name = this.audioNames.get(position).toString();

        holder.nameText.setText("" + name.replaceAll(".mp3", ""));

        // The lookup uses the full stored name, extension included.
        if (OnlineMusicFragment.songNames.contains(name)) {
            holder.downloadButton.setVisibility(View.GONE);
        } else {
            holder.downloadButton.setVisibility(View.VISIBLE);
        }

        holder.nameText.setText(audioNames.get(position));

        // Rows alternate between two background colours by position parity: 0, 2, 4 get the first
        // and 1, 3, 5 the second.
        if (position % 2 == 0) {
            holder.container.setBackgroundColor(Color.parseColor("#eae8e8"));
        } else {
            holder.container.setBackgroundColor(Color.parseColor("#f1f0f0"));
        }


        // The position is stored as an Integer tag and parsed back in onClick; it is rewritten on
        // each bind because holders move between rows.
        holder.itemLayout.setTag(position);
        holder.downloadButton.setTag(position);
    }

    private void bindFooter(AudioViewHolder holder) {
    }

    @Override
    public int getItemCount() {
        return audioNames.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports type 1, the only type onCreateViewHolder builds; for any other
        // type it would return null.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AudioViewHolder holder = null;
        View view = null;
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.list_item_audio, parent, false);
                holder = new AudioViewHolder(view);

                holder.container = (LinearLayout) view.findViewById(R.id.main_container);

                holder.itemLayout = (RelativeLayout) view.findViewById(R.id.item_layout);
                // The row and its button both send clicks to this adapter, which tells them apart
                // by view id.
                holder.itemLayout.setOnClickListener(this);

                holder.nameText = (CustomTextView) view.findViewById(R.id.audio_name);
                holder.downloadButton = (ImageButton) view.findViewById(R.id.delete_audio);
                holder.downloadButton.setOnClickListener(this);

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AudioViewHolder audioHolder = (AudioViewHolder) holder;
        int itemType = getItemViewType(position);

        if (itemType == 1) {
            bindAudioItem(position, audioHolder);
        } else if (itemType == 2) {
            bindFooter(audioHolder);
        }
    }

    /**
     * Clears and refills the owned list, then redraws every row.
     */
    public void setAudioNames(ArrayList<String> data) {
        this.audioNames.clear();
        this.audioNames.addAll(data);
        notifyDataSetChanged();
    }

    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.item_layout:
                // String.valueOf followed by parseInt turns the Integer tag back into the row
                // position.
                int pos = Integer.parseInt(String.valueOf(v.getTag()));

                StringBuilder fullName = new StringBuilder();
                // The path is the external-storage root, then the app folder name, then music/,
                // then the stored file name.
                fullName.append(Environment.getExternalStorageDirectory()
                        .getPath())
                        .append("/")
                        .append(context.getResources().getString(R.string.app_folder_name))
                        .append("/music/")
                        .append(this.audioNames.get(pos).toString());
                File audioFile = new File(fullName.toString());
                // If the file is missing, nothing happens: no result is set and the screen stays
                // open.
                if (audioFile.exists()) {
                    Intent audioIntent = new Intent();
                    audioIntent.putExtra("audiopath", fullName.toString());
                    // The returned name has ".mp3" removed with a literal replace; the context
                    // must be an AudioSelectActivity for the casts that follow.
                    audioIntent.putExtra("audioname", this.audioNames.get(pos).toString().replace(".mp3", ""));
                    ((AudioSelectActivity) context).setResult(Activity.RESULT_OK, audioIntent);
                    ((AudioSelectActivity) context).finish();
                }
                break;

            case R.id.delete_audio:
                int pos2 = Integer.parseInt(String.valueOf(v.getTag()));
                String audioName = this.audioNames.get(pos2).toString();
                // The download button hands the name to downloadSong on the fragment rather than
                // removing anything here.
                musicFragment.downloadSong(audioName);

                break;

            default:
                break;

        }
    }
}
