/*
 * Implements its base class's button hooks with platform elevation, RippleDrawable and
 * StateListAnimator. The background is a tinted drawable, optionally layered under a border
 * drawable, then wrapped in a ripple. On API 21 exactly, elevation is set by hand from the view's
 * state. On later versions, per-state animators are installed instead. When v.a() is true, shadow
 * padding is computed and the ripple is wrapped in an InsetDrawable.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.view.View;

import com.google.android.material.internal.VisibilityAwareImageButton;

import java.util.ArrayList;
import java.util.List;

public class LollipopFabImpl extends x80 {

    public InsetDrawable insetDrawable;

    public LollipopFabImpl(VisibilityAwareImageButton view, q90 shadowViewDelegate) {
        super(view, shadowViewDelegate);
    }

    @Override
    public void a(Rect rect) {
        // Padding comes from p90 applied to f() plus p and the radius, rounded up with Math.ceil,
        // so 4.2 becomes 5. The same value goes on both sides of each axis.
        if (v.a()) {
            float radius = v.getRadius();
            float maxShadowSize = f() + p;
            int hPadding = (int) Math.ceil(p90.a(maxShadowSize, radius, false));
            int vPadding = (int) Math.ceil(p90.b(maxShadowSize, radius, false));
            rect.set(hPadding, vPadding, hPadding, vPadding);
        } else {
            rect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void a(ColorStateList backgroundTint, PorterDuff.Mode backgroundTintMode,
                  ColorStateList rippleColor, int borderWidth) {
        // 带背景色的 Drawable
        j = m8.i(a());
        // j is tinted with backgroundTint, and the tint mode is applied only when it is non-null.
        m8.a(j, backgroundTint);
        if (backgroundTintMode != null) {
            m8.a(j, backgroundTintMode);
        }

        // 带背景色和边框的 Drawable
        Drawable rippleContent;
        // A positive width puts the border drawable l beneath j in a LayerDrawable. Otherwise l is
        // cleared to null and j alone becomes the ripple content.
        if (borderWidth > 0) {
            l = a(borderWidth, backgroundTint);
            rippleContent = new LayerDrawable(new Drawable[]{l, j});
        } else {
            l = null;
            rippleContent = j;
        }

        // No mask drawable is passed to the RippleDrawable.
        k = new RippleDrawable(o90.a(rippleColor), rippleContent, null);

        // m and k refer to the same ripple before it is handed to v.a.
        m = k;
        v.a(m);
    }

    @Override
    public void b(ColorStateList rippleColor) {
        // The colour is updated in place when k holds a RippleDrawable. Otherwise the base class
        // handles the change.
        if (k instanceof RippleDrawable) {
            ((RippleDrawable) k).setColor(o90.a(rippleColor));
        } else {
            super.b(rippleColor);
        }
    }

    @Override
    public float f() {
        // Reads the elevation currently set on u.
        return u.getElevation();
    }

    @Override
    public void m() {

    }

    @Override
    public void q() {
        x();
    }

    @Override
    public z80 n() {
        return new a90();
    }

    @Override
    public void a(int[] state) {
        // Disabled gives elevation 0 and translationZ 0. Enabled gives elevation n with
        // translationZ p when pressed, o when focused or hovered, and 0 otherwise.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            if (u.isEnabled()) {
                u.setElevation(n);
                if (u.isPressed()) {
                    u.setTranslationZ(p);
                } else if (u.isFocused() || u.isHovered()) {
                    u.setTranslationZ(o);
                } else {
                    u.setTranslationZ(0);
                }
            } else {
                u.setElevation(0f);
                u.setTranslationZ(0f);
            }
        }
    }

    @Override
    public void a(float elevation, float hoveredFocusedElevation, float pressedElevation) {
        // On API 21 this only refreshes the drawable state. Other versions build a
        // StateListAnimator.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            u.refreshDrawableState();
        } else {
            StateListAnimator stateListAnimator = new StateListAnimator();

            // A StateListAnimator uses the first state set that matches, in the order added. So C
            // takes pressedElevation, and D, E and F take hoveredFocusedElevation.
            stateListAnimator.addState(x80.C, createElevationAnimator(elevation, pressedElevation));
            stateListAnimator.addState(x80.D, createElevationAnimator(elevation, hoveredFocusedElevation));
            stateListAnimator.addState(x80.E, createElevationAnimator(elevation, hoveredFocusedElevation));
            stateListAnimator.addState(x80.F, createElevationAnimator(elevation, hoveredFocusedElevation));

            AnimatorSet set = new AnimatorSet();
            List<Animator> animators = new ArrayList<>();
            // Under state G, the elevation snaps to the base value and translationZ then animates
            // to 0 over 100 ms.
            animators.add(ObjectAnimator.ofFloat(u, "elevation", elevation).setDuration(0));

            // On API 22 to 24, a 100 ms step to the translationZ read at build time runs first, so
            // G lasts 200 ms there.
            if (Build.VERSION.SDK_INT >= 22 && Build.VERSION.SDK_INT <= 24) {
                animators.add(ObjectAnimator.ofFloat(u, View.TRANSLATION_Z,
                        u.getTranslationZ()).setDuration(100));
            }
            animators.add(ObjectAnimator.ofFloat(u, View.TRANSLATION_Z, 0)
                    .setDuration(100));

            set.playSequentially(animators.toArray(new Animator[0]));
            set.setInterpolator(x80.B);
            stateListAnimator.addState(x80.G, set);

            // Under state H, both elevation and translationZ go to 0.
            stateListAnimator.addState(x80.H,
                    createElevationAnimator(0f, 0f));
            u.setStateListAnimator(stateListAnimator);
        }

        if (v.a()) {
            x();
        }
    }

    /**
     * 创建动画
     */
    public final Animator createElevationAnimator(float elevation, float hoveredFocusedTranslationZ) {
        // The elevation jumps at once (0 ms) while translationZ animates over 100 ms alongside it,
        // both using interpolator x80.B.
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(u, "elevation", elevation).setDuration(0))
                .with(ObjectAnimator.ofFloat(u, View.TRANSLATION_Z, hoveredFocusedTranslationZ)
                        .setDuration(100));
        set.setInterpolator(x80.B);
        return set;
    }

    @Override
    public boolean t() {
        return false;
    }

    @Override
    public GradientDrawable o() {
        return new ButtonBackgroundDrawable();
    }

    @Override
    public void b(Rect padding) {
        if (v.a()) {
            // When v.a() is true, k is wrapped using the padding rect and the wrapper is kept in
            // insetDrawable. Otherwise k is passed unwrapped.
            insetDrawable = new InsetDrawable(k, padding.left, padding.top, padding.right, padding.bottom);
            v.a(insetDrawable);
        } else {
            v.a(k);
        }
    }

    public static class ButtonBackgroundDrawable extends GradientDrawable {

        @Override
        public boolean isStateful() {
            // Always reports itself stateful, so drawable-state changes are delivered to it.
            return true;
        }
    }
}
