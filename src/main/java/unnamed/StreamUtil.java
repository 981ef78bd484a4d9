/*
 * Sorts a cloud file list in place by creation time or size, ascending or descending, through two
 * shared comparators.
 */
package unnamed;

import com.elbenor.wc.entity.QDCloud;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Orders of the cloud file list: by time or by size, either way. */
public class StreamUtil {
    private static final Comparator<QDCloud> BY_TIME = new Comparator<QDCloud>() {
        @Override
        public int compare(QDCloud a, QDCloud b) {
            // Long.compare avoids the overflow a subtraction of two longs could hit.
            return Long.compare(a.getCreateTime(), b.getCreateTime());
        }
    };
    private static final Comparator<QDCloud> BY_SIZE = new Comparator<QDCloud>() {
        @Override
        public int compare(QDCloud a, QDCloud b) {
            return Long.compare(a.getSize(), b.getSize());
        }
    };

    public static void sortByTimeAsc(List<QDCloud> list) {
        Collections.sort(list, BY_TIME);
    }

    public static void sortByTimeDesc(List<QDCloud> list) {
        // Collections.sort is stable, so files with equal keys keep their current relative order
        // in any of the four sorts; the list must be modifiable.
        Collections.sort(list, Collections.reverseOrder(BY_TIME));
    }

    public static void sortBySizeAsc(List<QDCloud> list) {
        Collections.sort(list, BY_SIZE);
    }

    public static void sortBySizeDesc(List<QDCloud> list) {
        Collections.sort(list, Collections.reverseOrder(BY_SIZE));
    }
}
