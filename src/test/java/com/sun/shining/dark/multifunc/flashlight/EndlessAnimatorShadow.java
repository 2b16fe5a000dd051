/*
 * Replaces ValueAnimator.setRepeatCount. An infinite count pauses Robolectric's choreographer, and
 * the real setter then stores the count unchanged, so the animator is not cut short.
 */
package com.sun.shining.dark.multifunc.flashlight;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.animation.ValueAnimator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowValueAnimator;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric cuts an endless animation to two rounds; a phone repeats it until it is cancelled,
 * as the SOS, warning and police lights need. Frames then come only as the clock is advanced.
 */
@Implements(ValueAnimator.class)
public class EndlessAnimatorShadow extends ShadowValueAnimator {

    @RealObject
    private ValueAnimator realAnimator;

    @Implementation
    @Override
    protected void setRepeatCount(int count) {
        if (count == ValueAnimator.INFINITE) {
            // The pause is global, and nothing in this class lifts it. Every animation in the same
            // test then gets frames only when the test advances the clock, which is why tests use
            // frames().
            ShadowChoreographer.setPaused(true);
        }
        // @Direct calls the real ValueAnimator method and skips this shadow. A plain call would
        // come back into this method and never end.
        reflector(AnimatorReflector.class, realAnimator).setRepeatCount(count);
    }

    /**
     * The declared method must match ValueAnimator.setRepeatCount exactly, or the reflector finds
     * nothing to call.
     */
    @ForType(ValueAnimator.class)
    interface AnimatorReflector {
        @Direct
        void setRepeatCount(int count);
    }
}
