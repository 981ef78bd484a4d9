package unnamed;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

/**
 * Item click listener that drops a second click within the single-click interval. Callers
 * override one of onSingleItemClick or onItemClicked (the first forwards to the second).
 */
public abstract class ItemClickListener implements AdapterView.OnItemClickListener {
    private long lastClickTime = Long.MIN_VALUE / 2;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < SingleClickListener.INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSingleItemClick(parent, view, position, id);
    }

    public void onSingleItemClick(AdapterView<?> parent, View view, int position, long id) {
        onItemClicked(parent, view, position, id);
    }

    public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
    }
}
