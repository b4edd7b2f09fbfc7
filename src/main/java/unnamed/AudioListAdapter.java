/*
 * Shows one row per cursor record with its title and alternating row colors, and turns a tap into
 * that record's file path and name, returned as the result of the hosting selection screen. The
 * cursor is the shared state: binding and clicking each move it to a row before reading, so
 * neither depends on where the other left it. Every position has view type 1, so all rows use the
 * same holder and go through bindItem.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zallalix.moviemaker.tovideo.activity.AudioSelectActivity;
import com.zallalix.moviemaker.tovideo.view.CustomTextView;

public class AudioListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Context context;
    /**
     * Read without checks by getItemCount, bindItem and onClick, so it must be non-null and usable
     * for as long as the list is shown.
     */
    private Cursor cursor;

    public AudioListAdapter(Context context, Cursor cursor) {
        super();
        this.context = context;
        this.cursor = cursor;
    }


    private void bindHeader(AudioListHolder audioListHolder) {
    }

    private void bindItem(int i, AudioListHolder audioListHolder) {
        // The cursor is moved first because earlier binds and clicks leave it on other rows.
        // getColumnIndexOrThrow throws if there is no title column, and a null title is appended
        // as the text null.
        this.cursor.moveToPosition(i);
        audioListHolder.titleView.setText(new StringBuilder().append("").append(this.cursor.getString(this.cursor.getColumnIndexOrThrow("title"))).toString());
        audioListHolder.clickArea.setTag(Integer.valueOf(i));

        // Even positions share one color and odd positions the other, e.g. rows 0, 2 and 4 match.
        if (i%2 == 0)
        {
            audioListHolder.rowLayout.setBackgroundColor(Color.parseColor("#eae8e8"));
        }
        else
        {
            audioListHolder.rowLayout.setBackgroundColor(Color.parseColor("#f1f0f0"));
        }

    }

    @Override
    public int getItemCount() {
        return this.cursor.getCount();
    }

    @Override
    public int getItemViewType(int i) {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        AudioListHolder audioListHolder = null;
        switch (i) {
            case 1:
                View view = LayoutInflater.from(this.context).inflate( R.layout.non_video_music_item, viewGroup, false);
                audioListHolder = new AudioListHolder(view);
                audioListHolder.rowLayout = (LinearLayout) view.findViewById(R.id.row_background);
                audioListHolder.clickArea = (RelativeLayout) view.findViewById(R.id.linear_click_area);
                audioListHolder.clickArea.setOnClickListener(this);
                audioListHolder.titleView = (CustomTextView) view.findViewById(R.id.mus_title);
                break;
            case 2:
                break;
        }
        return audioListHolder;
    }

    /**
     * Replaces the cursor without closing the old one, then refreshes all rows through notifyDataSetChanged().
     */
    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        AudioListHolder audioListHolder = (AudioListHolder) holder;
        if (getItemViewType(i) == 1) {
            bindItem(i, audioListHolder);
        } else if (getItemViewType(i) == 2) {
            bindHeader(audioListHolder);
        }
    }


    public void onClick(View view) {
        if (view.getId() == R.id.linear_click_area) {
            // The tag is the Integer set in bindItem, so String.valueOf then parseInt gives back
            // the row index.
            this.cursor.moveToPosition(Integer.parseInt(String.valueOf(view.getTag())));
            String path = this.cursor.getString(this.cursor.getColumnIndexOrThrow("_data"));
            // The path comes from the _data column but the name from column index 2 by position,
            // so the cursor's projection must keep that column there. context must be an
            // AudioSelectActivity for the casts, and finishing right after RESULT_OK means one tap
            // ends the screen.
            Intent intent = new Intent();
            intent.putExtra("audiopath", path);
            intent.putExtra("audioname", this.cursor.getString(2));
            ((AudioSelectActivity) context).setResult(Activity.RESULT_OK, intent);
            ((AudioSelectActivity) context).finish();
        }
    }


    public static class AudioListHolder extends RecyclerView.ViewHolder {
        LinearLayout rowLayout;
        RelativeLayout clickArea;
        CustomTextView titleView;

        public AudioListHolder(View view) {
            super(view);
        }
    }
}
