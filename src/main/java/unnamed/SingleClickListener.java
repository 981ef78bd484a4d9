package unnamed;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops a second click arriving within {@link #INTERVAL} ms of the last one.
 */
public abstract class SingleClickListener implements View.OnClickListener {
    static final long INTERVAL = 800;
    private long lastClickTime = Long.MIN_VALUE / 2;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSingleClick(v);
    }

    public abstract void onSingleClick(View v);
}
