/*
 * Pager adapter whose page count is fixed at construction. Every page is a new OnlineMusicFragment
 * when mode is 0 and a new DeviceAudioFragment otherwise. Returning POSITION_NONE makes
 * notifyDataSetChanged rebuild every page.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.FragmentManager;

public class ModePagerAdapter extends BasePagerAdapter {

    Context context;
    int count, mode = 0;

    public ModePagerAdapter(FragmentManager fm, int count, Context context, int mode) {
        super(fm);
        this.context = context;
        this.mode = mode;
        this.count = count;

    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public BaseFragment getItem(int position) {
        return mode == 0 ? new OnlineMusicFragment(context) : new DeviceAudioFragment(context);
    }

    @Override
    public int getCount() {
        return count;
    }
}
