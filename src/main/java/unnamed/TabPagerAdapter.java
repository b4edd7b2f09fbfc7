package unnamed;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Position 0 is the photo grid filtered by orientation and every other position is the whole
 * album. Both get the same album index.
 * POSITION_NONE forces pages to rebuild.
 */
public class TabPagerAdapter extends BasePagerAdapter {

    Context context;
    FragmentManager fragmentManager;
    int count, albumIndex;
    ImageLoader imageLoader;

    public TabPagerAdapter(FragmentManager fm, int count, Context context, ImageLoader imageLoader, int albumIndex) {
        super(fm);
        this.fragmentManager = fm;
        this.context = context;
        this.count = count;
        this.imageLoader = imageLoader;
        this.albumIndex = albumIndex;
    }



    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public BaseFragment getItem(int position) {
        return position == 0 ? new VideoSongListFragment(context, imageLoader, albumIndex) : new PhotoGridFragment(context, imageLoader, albumIndex);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        super.destroyItem(container, position, object);
    }



    @Override
    public int getCount() {
        return count;
    }
}
