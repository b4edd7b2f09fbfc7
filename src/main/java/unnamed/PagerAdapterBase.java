package unnamed;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Base of a pager with a fixed set of pages that are kept once created.
 */
public abstract class PagerAdapterBase extends FragmentPagerAdapter {

    /**
     * Subclasses supply getItem and getCount; this class adds nothing else.
     */
    public PagerAdapterBase(FragmentManager fm) {
        super(fm);
    }
}
