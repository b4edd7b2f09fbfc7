package unnamed;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Base of the pagers whose pages are rebuilt on every data change.
 */
public abstract class BasePagerAdapter extends FragmentStatePagerAdapter {

    public BasePagerAdapter(FragmentManager fm) {
        // FragmentStatePagerAdapter keeps only the saved state of pages that leave the screen and
        // drops their fragments.
        super(fm);
    }
}
