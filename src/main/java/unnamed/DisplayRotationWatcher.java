/*
 * Reports screen rotation changes. Each orientation sensor reading is compared against the
 * display's current rotation, and the listener is called only when that rotation differs from the
 * last value seen. start replaces any earlier session, and stop disables the sensor listener and
 * drops the listener, window manager and sensor references.
 */
package unnamed;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;
import android.view.WindowManager;

public class DisplayRotationWatcher {

    public OrientationEventListener orientationListener;
    public RotationListener listener;
    public WindowManager windowManager;

    public int rotation;

    public void start(Context context, RotationListener listener) {
        // Calling stop first makes repeated start calls leave only one sensor listener enabled.
        stop();

        // The application context is used for both the service lookup and the sensor listener, so
        // no activity is held.
        Context appContext = context.getApplicationContext();
        this.listener = listener;
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);

        orientationListener = new OrientationEventListener(appContext, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                WindowManager manager = windowManager;
                RotationListener listener = DisplayRotationWatcher.this.listener;
                // This guard drops readings that arrive after stop has cleared the fields.
                if (windowManager == null || listener == null) {
                    return;
                }
                int prevRotation = rotation;
                // Only the display rotation (0 to 3) is compared, not the sensor angle. Tilting
                // within the same rotation produces no callback.
                int nowRotation = manager.getDefaultDisplay().getRotation();
                if (nowRotation != prevRotation) {
                    // 旋转角为 0，1，2，3，分别对应 0°，90°，180°，270°
                    rotation = nowRotation;
                    listener.onRotationChanged(nowRotation);
                }
            }
        };
        orientationListener.enable();

        // The baseline is read after enabling, so the first callback fires only for a change from
        // this value.
        rotation = windowManager.getDefaultDisplay().getRotation();
    }

    public void stop() {
        if (orientationListener != null) {
            orientationListener.disable();
        }
        orientationListener = null;
        windowManager = null;
        listener = null;
    }
}
