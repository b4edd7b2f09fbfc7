/*
 * Lists videos whose stored path contains the app folder, newest first, read from the MediaStore
 * video table. onCreateView inflates the layout and, when no context was given, falls back to the
 * hosting activity and the ImageLoader singleton. It then queries the content resolver, fills
 * videos and AppState.itemPositions, and hands the list to a VideoListAdapter that also receives
 * this fragment. An empty result shows emptyView, and tapping it asks MainActivity to open the
 * creator. deleteVideo removes one entry from the in-memory list and refreshes the same views.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallalix.moviemaker.tovideo.imagealbumselection.MainActivity;

import java.util.ArrayList;

public class VideoListFragment extends BaseFragment {

    RecyclerView recyclerView;
    RelativeLayout emptyView;

    VideoListAdapter adapter;
    Context context;
    ImageLoader imageLoader;
    /**
     * Reused across onCreateView calls, which clear it before filling it again, so entries are
     * never duplicated.
     */
    ArrayList<VideoRecord> videos = new ArrayList<VideoRecord>();

    /**
     * No-arg constructor for framework re-creation. Context and imageLoader are null here until
     * onCreateView takes the activity and the shared image loader.
     */
    public VideoListFragment() {

    }

    @SuppressLint("ValidFragment")
    public VideoListFragment(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    /**
     * Reads the _ID column as a long and returns it as the string that is appended to the external
     * content URI to form each video's uri.
     */
    private String getVideoId(Cursor cursor) {
        return String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)));
    }

    private String getColumnString(Cursor cursor, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException if the column is not in the
        // projection.
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    private void setupRecyclerView(View v) {

        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        };

        recyclerView.setLayoutManager(mLayoutManager);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_video_list, container, false);

        // A null context, as after the no-arg constructor, is replaced by the hosting activity;
        // only then is imageLoader replaced by the ImageLoader singleton.
        if (context == null) {
            context = getActivity();
            imageLoader = ImageLoader.getInstance();
        }

        emptyView = (RelativeLayout) view.findViewById(R.id.empty_view);
        // The empty view is shown until the query proves there are rows.
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires context to be a MainActivity.
                if (context != null) {
                    ((MainActivity) context).openCreator();
                }
            }
        });

        setupRecyclerView(view);

        // If getActivity also returned null, the query is skipped and emptyView stays visible.
        if (context != null) {
            final String[] projection = {MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.DATE_ADDED};
            final String selection = MediaStore.Video.Media.DATA + " like ? ";
            // The LIKE pattern surrounds /app_folder/ with % wildcards, so it matches any path
            // that has that folder as a whole path segment, at any depth.
            final String[] selectionArgs = {"%" + "/" + getResources().getString(R.string.app_folder) + "/" + "%"};
            // DATE_TAKEN descending puts the newest videos first.
            final String sortOrder = MediaStore.Video.Media.DATE_TAKEN + " DESC";
            Cursor cursor = null;
            cursor = context.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder
            );

            AppState.itemPositions.clear();
            videos.clear();
            // itemPositions gets 0, 10, 20, … with one entry per row, stopping after the first value
            // that exceeds the row count. For example, 25 rows give 0, 10, 20, 30.
            for (int i = 0, loop = 0; i < cursor.getCount(); i++, loop = loop + 10) {
                AppState.itemPositions.add(loop);
                if (loop > cursor.getCount()) break;
            }

            // moveToFirst positions the cursor on the first row; each iteration then reads the
            // current row and moves on, so exactly getCount rows are read.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {


                    // The content uri is the external video URI with the row's _ID appended.
                    Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, getVideoId(cursor));
                    String path = getColumnString(cursor, MediaStore.Video.Media.DATA);
                    String name = getColumnString(cursor, MediaStore.Video.Media.DISPLAY_NAME);


                    videos.add(new VideoRecord(name, path, uri));


                    cursor.moveToNext();
                }

                adapter = new VideoListAdapter(context, imageLoader, this);
                recyclerView.setAdapter(adapter);
                adapter.setVideos(videos);
                adapter.notifyDataSetChanged();


                // Inside this branch the count is always positive, so the list is shown and
                // emptyView is hidden.
                if (cursor.getCount() > 0) {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }


            } else {

                // Reached for an empty result, or for a cursor that cannot move to its first row.
                // The adapter is still installed, and with a count of 0 emptyView stays visible.
                adapter = new VideoListAdapter(context, imageLoader, this);
                recyclerView.setAdapter(adapter);
                adapter.setVideos(videos);
                adapter.notifyDataSetChanged();


                if (cursor.getCount() > 0) {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
            cursor.close();
        }


        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Works on the in-memory list only: it removes the entry at pos, refreshes the adapter and
     * swaps the views. A pos outside the list throws IndexOutOfBoundsException.
     */
    public void deleteVideo(int pos) {
        final ProgressDialog progressDialog = new ProgressDialog(context, R.style.AppDialog);
        progressDialog.setMessage("Deleting Video....");
        progressDialog.setCancelable(false);
        progressDialog.show();
        videos.remove(pos);
        adapter.setVideos(videos);
        adapter.notifyDataSetChanged();

        // Removing the last entry shows emptyView again and hides the list.
        if (videos.size() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        if (context != null)
            Toast.makeText(context, "Video Deleted Successfully", Toast.LENGTH_SHORT).show();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

}
