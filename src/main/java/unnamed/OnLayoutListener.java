/*
 * A callback taking a view and the left, top, right and bottom coordinates of its layout.
 */
package unnamed;

import android.view.View;

public interface OnLayoutListener {
    void onLayout(View view, int l, int t, int r, int b);
}
