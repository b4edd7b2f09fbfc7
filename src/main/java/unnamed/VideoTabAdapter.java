/*
 * Pager adapter whose every page is a new VideoListFragment, sharing the given context and image
 * loader, with the page count fixed at construction. Returning POSITION_NONE makes
 * notifyDataSetChanged rebuild each page, so the fresh fragment queries the video list again.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

public class VideoTabAdapter extends BasePagerAdapter {

    Context context;
    int count;
    ImageLoader imageLoader;

    public VideoTabAdapter(FragmentManager fm, int count, Context context, ImageLoader imageLoader) {
        super(fm);
        this.context = context;
        this.count = count;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public BaseFragment getItem(int position) {
        return new VideoListFragment(context, imageLoader);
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
