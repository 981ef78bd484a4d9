package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * The tabs of the cloud share list: one list fragment per tab, the same pager as GroupPagerAdapter.
 */
public class ShareListPagerAdapter extends GroupPagerAdapter {

    public ShareListPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm, fragments, titles);
    }
}
