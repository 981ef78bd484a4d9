/*
 * Keeps shared animation curves as static instances and offers two helpers that map a fraction to
 * a value between two endpoints. Animators anywhere in the program can read the same interpolator
 * objects.
 */
package unnamed;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

public class Animations {

    public static final TimeInterpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    public static final TimeInterpolator FAST_OUT_SLOW_IN_INTERPOLATOR = new FastOutSlowInInterpolator();
    public static final TimeInterpolator LINEAR_OUT_SLOW_IN_INTERPOLATOR = new LinearOutSlowInInterpolator();
    public static final TimeInterpolator FAST_OUT_LINEAR_IN_INTERPOLATOR = new FastOutLinearInInterpolator();
    public static final TimeInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();

    // 线性插值
    public static float lerp(float startValue, float endValue, float fraction) {
        // The fraction is not clamped. 0 gives startValue, 1 gives endValue, and other values
        // extrapolate, so lerp(10, 20, 1.5) returns 25.
        return startValue + (fraction * (endValue - startValue));
    }

    // 线性插值
    public static int lerpInt(int startValue, int endValue, float fraction) {
        // Only the scaled difference is rounded, so startValue stays exact. lerpInt(0, 10, 0.25)
        // gives Math.round(2.5), which is 3.
        return startValue + Math.round(fraction * (endValue - startValue));
    }
}
