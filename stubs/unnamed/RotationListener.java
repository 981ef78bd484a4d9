// Smallest type named by the library-internal DisplayRotationWatcher (no caller in the app): told the
// new display rotation (Surface.ROTATION_0 .. ROTATION_270).
package unnamed;

public interface RotationListener {
    void onRotationChanged(int rotation);
}
