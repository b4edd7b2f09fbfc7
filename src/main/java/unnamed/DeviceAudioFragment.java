/*
 * Lists the device's audio files in a scrolling list and narrows the list as search text arrives.
 * queryAudio builds one SQL selection and its argument list. It runs that selection against both
 * the external and internal audio tables through the hosting AudioSelectActivity, then merges the
 * two cursors with external rows first. The view is first filled with an empty search. After that,
 * each local broadcast with action searchmusic carries a message string that filterAudio turns
 * into a fresh cursor for the adapter. The receiver registered when the view is created is removed
 * in onDestroy.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.zallalix.moviemaker.tovideo.activity.AudioSelectActivity;

import java.util.ArrayList;

/**
 * The suppressed lint check concerns the constructor that takes a Context; the context field is
 * only ever set there.
 */
@SuppressLint("ValidFragment")
public class DeviceAudioFragment extends BaseFragment {
  RecyclerView recyclerView;
  AudioListAdapter adapter;
  /**
   * Must be an AudioSelectActivity, because both queries and queryAudio cast it to that type and
   * would throw ClassCastException otherwise.
   */
  Context context;
  /**
   * When true, the selection matches every path; when false, it matches by supported extension and
   * drops the espeak scratch files.
   */
  private boolean showAllFiles;
  public DeviceAudioFragment(Context c) {
    context=c;
  }
  /*-------------------------------------------------------------
     * Broadcast Receiver
     * @Description - Receive the search text changes event
     ------------------------------------------------------------*/
  private BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // The message extra is the search text; a null or empty value gives the unfiltered list,
      // because queryAudio skips the search clause in that case.
      String message=intent.getStringExtra("message");
      filterAudio(message);

    }
  };
  /**
   * The last entry is the content URI wrapped in double quotes, so each row also reports the table
   * it was read from; the two projections differ only in that entry.
   */
  private static final String[] INTERNAL_PROJECTION = new String[] {
      MediaStore.Audio.Media._ID,//
      MediaStore.Audio.Media.DATA, // 1
      MediaStore.Audio.Media.TITLE,//2
      MediaStore.Audio.Media.ARTIST,//3
      MediaStore.Audio.Media.ALBUM,//4
      MediaStore.Audio.Media.IS_RINGTONE, //5
      MediaStore.Audio.Media.IS_ALARM, //6
      MediaStore.Audio.Media.IS_NOTIFICATION, //7
      MediaStore.Audio.Media.IS_MUSIC,  // 8
      "\"" + MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString() + "\""  // 9
  };
  private static final String[] EXTERNAL_PROJECTION = new String[] {
      MediaStore.Audio.Media._ID,//
      MediaStore.Audio.Media.DATA, // 1
      MediaStore.Audio.Media.TITLE,//2
      MediaStore.Audio.Media.ARTIST,//3
      MediaStore.Audio.Media.ALBUM,//4
      MediaStore.Audio.Media.IS_RINGTONE, //5
      MediaStore.Audio.Media.IS_ALARM, //6
      MediaStore.Audio.Media.IS_NOTIFICATION, //7
      MediaStore.Audio.Media.IS_MUSIC,  // 8
      "\"" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString() + "\""  // 9
  };

  /*-------------------------------------------------------------
     * Query Internal Audio
     * @Description - Query Audio in Internal Storage
     ------------------------------------------------------------*/
  private Cursor queryInternalAudio(String additionalSelection,
                                   String[] additionalSelectionArgs) {
    // managedQuery hands the cursor's lifecycle to the activity, which deactivates and requeries
    // it along with its own state.
    return ((AudioSelectActivity)context)
        .managedQuery(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
            INTERNAL_PROJECTION, additionalSelection,
            additionalSelectionArgs, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
  }

  /*-------------------------------------------------------------
     * Query External Audio
     * @Description - Query Audio in SDcard or Other External Storage
     ------------------------------------------------------------*/
  private Cursor queryExternalAudio(String additionalSelection,
                                   String[] additionalSelectionArgs) {
    return ((AudioSelectActivity)context)
        .managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            EXTERNAL_PROJECTION, additionalSelection,
            additionalSelectionArgs, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
  }

  /*-------------------------------------------------------------
     * View Create
     ------------------------------------------------------------*/
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.fragment_photo_grid, container, false);
    setupRecyclerView(view);
    // Broadcasts sent through LocalBroadcastManager stay inside this app's process, so only in-app
    // senders reach this receiver.
    LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
        new IntentFilter("searchmusic"));
    return view;
  }

  private void setupRecyclerView(View view) {
    recyclerView = (RecyclerView) view.findViewById(R.id.rvThumbnails);
    LinearLayoutManager layoutManager = new LinearLayoutManager(context) {
      @Override
      protected int getExtraLayoutSpace(RecyclerView.State state) {
        // Lays out 300 extra pixels beyond the visible area, so rows are prepared before they
        // scroll into view.
        return 300;
      }
    };

    recyclerView.setLayoutManager(layoutManager);
    // An empty search adds no TITLE, ARTIST or ALBUM clause, so the first list holds every
    // matching file.
    adapter = new AudioListAdapter(context,queryAudio(""));
    recyclerView.setAdapter(adapter);

  }

  private void filterAudio(String message) {
    // Does nothing until setupRecyclerView has created the adapter.
    if(adapter!=null){
      Cursor cursor = queryAudio(message);
      adapter.setCursor(cursor);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // These checks only show a toast; the audio queries still run whatever the storage state is.
    String state = Environment.getExternalStorageState();
    if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
      Toast.makeText(context, getResources().getText(R.string.sdcard_readonly), Toast.LENGTH_SHORT).show();
    } else if (state.equals(Environment.MEDIA_SHARED)) {
      Toast.makeText(context, getResources().getText(R.string.sdcard_shared), Toast.LENGTH_SHORT).show();
    } else if (!state.equals(Environment.MEDIA_MOUNTED)) {
      Toast.makeText(context, getResources().getText(R.string.no_sdcard), Toast.LENGTH_SHORT).show();
    }
  }

  /*-------------------------------------------------------------
     * Query Audio
     * @Description - Search Audio from external and internal storage
     ------------------------------------------------------------*/
 Cursor queryAudio(String search) {

    // Arguments are added in the same order as the ? placeholders they fill: extension patterns,
    // then the scratch exclusion, then the three search terms.
    ArrayList<String> selectionArgs = new ArrayList<String>();
    String[] ar;
    String where;
    if (showAllFiles){
      where = "(_DATA LIKE ?)";
      selectionArgs.add("%");
    }
    else {
      where = "(";

      ar = AudioFormat.getSupportedExtensions();
      for (String s : ar) {
      selectionArgs.add("%." + s);
        // The first pass sees only "(", so no OR is added before it. With extensions mp3 and wav,
        // the selection becomes (((_DATA LIKE ?) OR (_DATA LIKE ?))) AND (_DATA NOT LIKE ?), with
        // the arguments %.mp3, %.wav and %espeak-data/scratch%.
        if (where.length() > 1){
      where += " OR ";
    }
      where += "(_DATA LIKE ?)";
  } 
      where += ")";

      /*
       * Exclude the espeak scratch data files.
       */
      where = "(" + where + ") AND (_DATA NOT LIKE ?)";
     selectionArgs.add("%espeak-data/scratch%");
  }

    /* Add search match parameters */
    if(search != null && search.length() >0) {
      // For the search rock, the pattern %rock% is bound three times, so a match in the title,
      // artist or album keeps a row.
      search = "%" + search + "%";
      where = "(" + where + " AND ((TITLE LIKE ?) OR (ARTIST LIKE ?) OR (ALBUM LIKE ?)))";
      selectionArgs.add(search);
      selectionArgs.add(search);
      selectionArgs.add(search);
  }

    // The array is sized exactly, so toArray fills it in place and the same array is passed to
    // both queries.
    ar = new String[selectionArgs.size()]; 

   // MergeCursor reads every external row before the internal ones, so the list order is
   // external-sorted, then internal-sorted.
   Cursor everything = new MergeCursor(new Cursor[]{queryExternalAudio(
       where, selectionArgs.toArray(ar)), queryInternalAudio(
       where, selectionArgs.toArray(ar))});
    ((AudioSelectActivity)context).startManagingCursor(everything);
   return everything;
  } 

  @Override
  public void onDestroy() {
    // Pairs with the registration in onCreateView, so no search broadcast reaches this fragment
    // after it is destroyed.
    LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    super.onDestroy();
  }

}
