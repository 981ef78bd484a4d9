package unnamed;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Base of the pagers that build their pages themselves (a view per page, not a fragment).
 */
public abstract class PagerAdapterBase extends PagerAdapter {
}
