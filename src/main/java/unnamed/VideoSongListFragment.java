/*
 * Shows the videos of one gallery album in a three-column grid, limited by the aspect-ratio
 * preference. setupRecyclerView starts FilterSongsTask. The task's background step fills the
 * static items list with one MediaPreview per matching video in AppState.galleryAlbums, and its
 * completion installs a PhotoListAdapter for the same album. If building the list throws, the
 * fragment sends the user back to AlbumListActivity as a fresh task. A progress dialog that cannot
 * be cancelled stays up while the task runs.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallalix.moviemaker.tovideo.activity.AlbumListActivity;
import com.zallalix.moviemaker.tovideo.utils.PreferenceManager;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class VideoSongListFragment extends BaseFragment {
  RecyclerView recyclerView;
  PhotoListAdapter adapter;
  Context context;
  ImageLoader imageLoader;
  int albumIndex;
  /**
   * Static, so every instance shares one list; each filter run empties it first, so entries from
   * an earlier album do not pile up.
   */
  public static ArrayList<MediaPreview> items = new ArrayList<>();
  /** A fragment rebuilt by the system gets no context, so it loads nothing. */
  public VideoSongListFragment() {
  }

  public VideoSongListFragment(Context c,ImageLoader imageLoader,int index) {
    context=c;
    this.imageLoader=imageLoader;
    albumIndex=index;
  }

  /*-------------------------------------------------------------
     * View Create
     ------------------------------------------------------------*/
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_photo_grid, container, false);
    setupRecyclerView(view);
    return view;
  }

  private void setupRecyclerView(View view) {
    recyclerView = (RecyclerView) view.findViewById(R.id.rvThumbnails);
    GridLayoutManager layoutManager=new GridLayoutManager(context, 3);
    recyclerView.setLayoutManager(layoutManager);

    if (context != null) {
      FilterSongsTask filterTask = new FilterSongsTask();
      filterTask.execute();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  } 

  /*-------------------------------------------------------------
     * Filter Songs
     ------------------------------------------------------------*/
  class FilterSongsTask extends AsyncTask< Void, Void, Boolean > {
    ProgressDialog progressDialog=null;
    private FilterSongsTask() {
    }
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // The dialog needs the context, which setupRecyclerView has checked is non-null before
      // starting the task.
      progressDialog=new ProgressDialog(context,R.style.ProgressDialogTheme);
      progressDialog.setMessage("Loading...");
      progressDialog.setCancelable(false);
      progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
      if(items.size()>0){
        items.clear();
      }
      // The preference picks the filter: portrait keeps videos taller than wide, landscape keeps
      // videos wider than tall, and any other value keeps all videos.
      String orientation=PreferenceManager.getAspectRatio();
      try {
        // A missing album, or a null preference value reaching equals, throws inside this try and
        // turns into false.
        int count=AppState.galleryAlbums.get(albumIndex).videos.size();
        for (int index=0;index<count;index++){
          MediaPreview preview=new MediaPreview();
          int itemWidth=AppState.galleryAlbums.get(albumIndex).videos.get(index).width;
          int itemHeight=AppState.galleryAlbums.get(albumIndex).videos.get(index).height;
          // The comparisons are strict, so a square video, for example 1080 by 1080, is dropped in
          // both portrait and landscape modes.
          if(orientation.equals("portrait")){
            if(itemWidth<itemHeight){
              // albumPosition keeps the photo's index in the album, so the adapter can map back to
              // the album entry.
              preview.position =AppState.galleryAlbums.get(albumIndex).videos.get(index).position;
              preview.uri =AppState.galleryAlbums.get(albumIndex).videos.get(index).uri;
              preview.selected =AppState.galleryAlbums.get(albumIndex).videos.get(index).selected;
              preview.albumPosition= index;
              items.add(preview);
            }
          }else if(orientation.equals("landscape")){
            if(itemHeight<itemWidth){
              preview.position =AppState.galleryAlbums.get(albumIndex).videos.get(index).position;
              preview.uri =AppState.galleryAlbums.get(albumIndex).videos.get(index).uri;
              preview.selected =AppState.galleryAlbums.get(albumIndex).videos.get(index).selected;
              preview.albumPosition= index;
              items.add(preview);
            }
          }else{
            preview.position =AppState.galleryAlbums.get(albumIndex).videos.get(index).position;
            preview.uri =AppState.galleryAlbums.get(albumIndex).videos.get(index).uri;
            preview.selected =AppState.galleryAlbums.get(albumIndex).videos.get(index).selected;
            preview.albumPosition= index;
            items.add(preview);
          }
        }
       
      } catch (Exception e) {
        return false;
      }
      // An album with no videos also returns true, leaving items empty.
      return true;
    }
    
    @Override
    protected void onPostExecute(Boolean loaded) {
      onFilterFinished(loaded);
    }
    protected void onFilterFinished(Boolean loaded) {
      if (progressDialog != null && progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
      if(loaded){
        // The adapter is only built here, on the main thread, after items has been filled.
        adapter = new PhotoListAdapter(context,imageLoader,albumIndex);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
      }else{
        Intent intentCategory = new Intent(context, AlbumListActivity.class);
        // NEW_TASK with CLEAR_TASK starts AlbumListActivity as the only activity in a fresh task,
        // removing the screens that led here.
        intentCategory.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        VideoSongListFragment.this.startActivity(intentCategory);
        // Finishes the hosting activity so it does not stay open on a list it could not load.
        VideoSongListFragment.this.getActivity().finish();
      }
    }
  }
}
