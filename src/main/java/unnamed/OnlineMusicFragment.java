/*
 * Shows a list of song names that joins the files already in the app's music folder with names
 * fetched from a server, and downloads a chosen song into that folder. onCreateView sets
 * musicFolder and creates songList before loadLocalSongs runs, because the scan adds names into
 * songList. setupRecyclerView then hands that same list to OnlineMusicAdapter and starts
 * fetchSongList when a network is available. Server names are added only if absent, so a song that
 * is both local and remote shows once. downloadSong runs DownloadMusicTask, whose completion
 * rescans the folder and refreshes the adapter.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class OnlineMusicFragment extends BaseFragment {
  RecyclerView recyclerView;
  OnlineMusicAdapter adapter;
  Context context;
  /**
   * Static, so every instance shares one path. Each user rebuilds it when it is still empty.
   */
  private static String musicFolder = "";
  ArrayList<String> songList;
  /**
   * Rebuilt from scratch on every scan and holds only the names of files now on disk, while
   * songList only ever grows.
   */
  public static ArrayList<String> songNames;
  public OnlineMusicFragment(Context c) {
    context=c;
  }

  /*-------------------------------------------------------------
     * View Create
     ------------------------------------------------------------*/
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_photo_grid, container, false);
    musicFolder = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.myGallery);
    songList = new ArrayList<>();
    loadLocalSongs();
    try {
      // Allows network calls on the thread that runs onCreateView; any exception while building or
      // applying the policy is ignored.
      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
      StrictMode.setThreadPolicy(policy);
    } catch (Exception e) {

    }
    setupRecyclerView(view);
    return view;
  }

  private void loadLocalSongs() {
    if (musicFolder == null || musicFolder.equals("")) {
      musicFolder =Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.myGallery);
    }
    // Songs live in a music subfolder of musicFolder; if that folder is missing, songNames stays
    // empty and songList gains nothing.
    File songfolder = new File(musicFolder+"/music");
    songNames = new ArrayList<String>();
    if(songfolder.exists()){
      String songs[]=songfolder.list();
      if(songs!=null && songs.length>0){
        for(String song:songs){
          String name=new File(song).getName();
          // The .nomedia marker file sits in the folder but is not a song, so it is left out of
          // both lists.
          if(!name.equals(".nomedia")){
            songNames.add(name);
            if(!songList.contains(name)){
              songList.add(name);
            }
          }
        }
      }
    }
  }

  private void setupRecyclerView(View view) {
    recyclerView = (RecyclerView) view.findViewById(R.id.rvThumbnails);
    LinearLayoutManager layoutManager = new LinearLayoutManager(context) {
      @Override
      protected int getExtraLayoutSpace(RecyclerView.State state) {
        return 300;
      }
    };
    recyclerView.setLayoutManager(layoutManager);
    adapter = new OnlineMusicAdapter(context,songList,OnlineMusicFragment.this);
    recyclerView.setAdapter(adapter);
    // Without a network, the list shows only the local files found by loadLocalSongs.
    if(AppState.isNetworkAvailable(context)){
      fetchSongList();
    }else{
      Toast.makeText(context, "Please connect to Internet...",
          Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

  }
  public void fetchSongList() {

    String URL = Constants.DOMAIN_URL+"VideoMaker/VideoList.php";
    JsonObjectRequest songListRequest = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
      @SuppressWarnings("deprecation")
      @Override
      public void onResponse(JSONObject jsonResponse) {
        try {
          JSONArray resultArray= jsonResponse.getJSONArray("result");
          // The response must hold a result array whose second element, at index 1, carries a song
          // array of file names. A missing key throws JSONException, which is printed, and the
          // list is left as it was.
          JSONArray songArray=resultArray.getJSONObject(1).getJSONArray("song");
          for(int cnt=0;cnt<songArray.length();cnt++){
            String audioName=songArray.get(cnt).toString();
            if(!songList.contains(audioName)){
              songList.add(audioName);
            }
          }
          // songList is the same object the adapter was built with; setAudioNames is called with
          // it after the new names are added.
          adapter.setAudioNames(songList);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

    },
        new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            // Network failures are only logged, so the list keeps just the local songs.
            Log.i("e==>", " --error-- ");
          }
        });
    // Sets a 500000 ms initial timeout and one retry. The backoff multiplier of 1.0 keeps the
    // retry's timeout the same.
    songListRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0f));
    // Builds a new request queue on the application context for each fetch.
    Volley.newRequestQueue(context.getApplicationContext()).add(songListRequest);
  }
  public void downloadSong(String name) {
    if(AppState.isNetworkAvailable(context)){
      // Each call starts its own task and dialog; the name is later appended to both the download
      // URL and the output path.
      DownloadMusicTask downloadTask = new DownloadMusicTask(name);
      downloadTask.execute();
    }else{
      Toast.makeText(context, "Please Connect to Internet For Load More Music...",
          Toast.LENGTH_SHORT).show();
    }
  }
  /*-------------------------------------------------------------
     * Download Music
     ------------------------------------------------------------*/
  class DownloadMusicTask extends AsyncTask< Void, Integer, Boolean> {
    ProgressDialog progressDialog=null;
    String fileName="";
    public DownloadMusicTask(String audioName) {
      fileName=audioName;
    }
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progressDialog=new ProgressDialog(context,R.style.ProgressDialogTheme);
      progressDialog.setMessage("Downloading Music..");
      progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      progressDialog.setCancelable(false);
      progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      String fileUrl=Constants.DOMAIN_URL+"VideoMaker/Songs/";
      int count;
      fileUrl=fileUrl+fileName;
      if(musicFolder == null || musicFolder.equals("")){
        musicFolder =Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.myGallery);
      }
      String fileOutPath=musicFolder+"/music/"+fileName;
      try {
        File musicDir = new File(musicFolder + "/music");
        File outFile = new File(fileOutPath);
        // Canonical paths resolve parts such as "..", so a name like ../x.mp3 resolves outside
        // musicDir. Such a name fails the prefix test, returns false and leads to the error toast.
        if (!outFile.getCanonicalPath().startsWith(musicDir.getCanonicalPath() + File.separator)) {
          return false;
        }
        URL url=new URL(fileUrl);
        URLConnection connection = url.openConnection();
        connection.connect();
        // The size reported by the server is the denominator for the progress percentage.
        int lenghtOfFile = connection.getContentLength();
        InputStream inputStream=new BufferedInputStream(url.openStream());
        OutputStream outputStream=new FileOutputStream(fileOutPath);
        byte[] data=new byte[1024];
        long total = 0;

        while ((count = inputStream.read(data)) != -1) {
          total += count;
          // The long multiply keeps large files from overflowing int. For example, 1048576 bytes
          // of 4194304 gives 25. With int, 100 * total would overflow once total passed about 21
          // MB.
          publishProgress((int) (100L * total / lenghtOfFile));
          outputStream.write(data,0,count);
        }
        outputStream.flush();
        outputStream.close();
        inputStream.close();
      }catch (Exception e){
        // Any failure, such as an unreachable URL or an unwritable file, reports false, which
        // shows the error toast.
        return false;
      }
      return true;
    }
    @Override
    protected void onPostExecute(Boolean success) {
      super.onPostExecute(success);
      onDownloadFinished(success);
    }
    @Override
    protected void onProgressUpdate(Integer... progress) {
      // setting progress percentage
      updateProgress(progress);
    }
    protected void updateProgress(Integer... progress) {
      if(progressDialog != null){
        // progress[0] is the single percentage passed to publishProgress.
        progressDialog.setProgress(progress[0]);
      }
    }
    protected void onDownloadFinished(Boolean sucess) {
      if (progressDialog != null && progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
      if(sucess){
        // Rescanning puts the new file into songNames, and into songList if it is not there yet,
        // before the list is redrawn.
        loadLocalSongs();
        adapter.notifyDataSetChanged();
      }else{
        Toast.makeText(context, "File Download Error",
            Toast.LENGTH_SHORT).show();
      }
    }
  }
}
