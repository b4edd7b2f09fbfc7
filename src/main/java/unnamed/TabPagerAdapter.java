package unnamed;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Position 0 is the song list and every other position is the photo grid. Both get the same type.
 * POSITION_NONE forces pages to rebuild.
 */
public class TabPagerAdapter extends BasePagerAdapter {

    Context context;
    FragmentManager fragmentManager;
    int count, type;
    ImageLoader listener;

    public TabPagerAdapter(FragmentManager fm, int count, Context context, ImageLoader listener, int type) {
        super(fm);
        this.fragmentManager = fm;
        this.context = context;
        this.count = count;
        this.listener = listener;
        this.type = type;
    }



    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public BaseFragment getItem(int position) {
        return position == 0 ? new VideoSongListFragment(context, listener, type) : new PhotoGridFragment(context, listener, type);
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
