package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class PhotoGridFragment extends BaseFragment {
  RecyclerView recyclerView;
  GroupPhotoAdapter adapter;
  Context context;
  int albumIndex;
  ImageLoader imageLoader;
  public static ArrayList<MediaPreview> items = new ArrayList<>();
  /**
   * Every argument comes through the constructor rather than a Bundle. That is why ValidFragment
   * is suppressed, and a fragment rebuilt by the system (through the constructor without
   * arguments) gets none of these values.
   */
  public PhotoGridFragment() {
  }

  public PhotoGridFragment(Context c,ImageLoader imageLoader,int index) {
    context=c;
    this.imageLoader=imageLoader;
    albumIndex=index;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_photo_grid, container, false);
    setupRecyclerView(view);
    return view;
  }

  private void setupRecyclerView(View view) {
    recyclerView = (RecyclerView) view.findViewById(R.id.rvThumbnails);
    recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
    // The adapter is only set when a context was passed in and the gallery album has at least one
    // item. With an empty album, or none (the album list is gone), the grid is left with no adapter.
    adapter = new GroupPhotoAdapter(context,imageLoader,albumIndex);
    if (context != null && adapter.getItemCount() > 0) {
      recyclerView.setAdapter(adapter);
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }
}
