/*
 * Singleton that turns a view and the window brightness into a screen light. turnOn shows a plain
 * white view; startColorCycle and startImageFlash animate the view with repeating ValueAnimators.
 * Each of these raises window brightness to full and saves the previous value. turnOff cancels
 * both animators, hides the view and restores the saved brightness. The shared state field makes
 * turnOn and turnOff return early when the state is already the one they set.
 */
package com.sun.shining.dark.multifunc.flashlight.light;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import com.sun.shining.dark.multifunc.flashlight.R;

public class ScreenFlashController {

    private static ScreenFlashController instance;
    private ValueAnimator colorAnimator;
    private ValueAnimator imageAnimator;
    /**
     * Set by the latest setMaxBrightness. Android's window default is BRIGHTNESS_OVERRIDE_NONE
     * (-1), so restoring it hands brightness back to the system setting.
     */
    private float savedBrightness;
    private ScreenState state = ScreenState.off;

    public static ScreenFlashController getInstance() {
        if (instance == null) {
            synchronized (ScreenFlashController.class) {
                if (instance == null) {
                    instance = new ScreenFlashController();
                }
            }
        }
        return instance;
    }

    /**
     * The start methods also set state on, so turnOn does nothing while a strobe or image flash is
     * running.
     */
    public void turnOn(Activity activity, final View view) {
        if (state == ScreenState.on) {
            return;
        }
        view.setBackgroundColor(Color.WHITE);
        view.setVisibility(View.VISIBLE);
        setMaxBrightness(activity);
        state = ScreenState.on;
    }

    private void setMaxBrightness(Activity activity) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        savedBrightness = attr.screenBrightness;
        // 1.0f overrides brightness for this window only; the system brightness setting is
        // unchanged.
        attr.screenBrightness = 1.0f;
        window.setAttributes(attr);
    }

    private void restoreBrightness(Activity activity) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.screenBrightness = savedBrightness;
        window.setAttributes(attr);
    }

    /**
     * off
     */
    public void turnOff(Activity activity, final View view) {
        // Cancelled before the state check, so the animators stop even if the state already reads
        // off.
        if (colorAnimator != null && colorAnimator.isRunning()) {
            colorAnimator.cancel();
        }
        if (imageAnimator != null && imageAnimator.isRunning()) {
            imageAnimator.cancel();
        }
        if (state == ScreenState.off) {
            return;
        }
        view.setVisibility(View.GONE);
        restoreBrightness(activity);
        // Leaves the view white, since the colour cycle may have left it black or coloured.
        view.setBackgroundColor(Color.WHITE);
        state = ScreenState.off;
    }

    public void startColorCycle(Activity activity, final View colorView) {

        colorView.setVisibility(View.VISIBLE);
        setMaxBrightness(activity);
        state = ScreenState.on;
        // A one-element array lets both anonymous listeners share and change the counter; it keeps
        // counting across repeats.
        final int[] repeatCount = {0};

        // ValueAnimator spaces keyframes evenly, so within 600 ms the value climbs 0→98 over 300
        // ms and then 98→100 over 300 ms.
        colorAnimator = ValueAnimator.ofInt(0, 98, 100);
        colorAnimator.setRepeatCount(ValueAnimator.INFINITE);
        colorAnimator.setDuration(600);
        colorAnimator.setInterpolator(new LinearInterpolator());
        colorAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                repeatCount[0]++;
            }
        });
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int color;
                // The counter picks one colour per 600 ms cycle: cycle 4 gives 4 % 3 = 1, the
                // second colour.
                if (repeatCount[0] % 3 == 0) {
                    color = 0xff2400fe;
                } else if (repeatCount[0] % 3 == 1) {
                    color = 0xffff1919;
                } else {
                    color = 0xffff7200;
                }

                int value = (int) animation.getAnimatedValue();
                // Odd value/25 shows black. E.g. 49/25 = 1 is black,
                // 60/25 = 2 shows the colour. The colour shows at about 0–77 ms and 153–230 ms;
                // the rest is black, since 98 and 99 are odd.
                if ((value / 25) % 2 == 1) {
                    colorView.setBackgroundColor(Color.BLACK);
                } else {
                    colorView.setBackgroundColor(color);
                }
            }
        });
        colorAnimator.start();
    }

    /**
     * Only on and off; it does not record which of the three display styles is active.
     */
    enum ScreenState {on, off}

    public void startImageFlash(Activity activity, final View imageView) {

        imageView.setVisibility(View.VISIBLE);
        setMaxBrightness(activity);
        state = ScreenState.on;

        // Over 1000 ms the value climbs 0→98 in the first 500 ms, so it stays below 50 for about
        // 255 ms. The top image shows for that time and the bottom image for the remaining ~745 ms
        // of each cycle.
        imageAnimator = ValueAnimator.ofInt(0, 98, 100);
        imageAnimator.setRepeatCount(ValueAnimator.INFINITE);
        imageAnimator.setDuration(1000);
        imageAnimator.setInterpolator(new LinearInterpolator());
        imageAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                if (value < 50) {
                    imageView.setBackgroundResource(R.mipmap.top);
                } else {
                    imageView.setBackgroundResource(R.mipmap.bottom);
                }
            }
        });
        imageAnimator.start();
    }

}
