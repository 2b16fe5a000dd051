/*
 * Singleton that drives the camera torch. From API 23 it calls CameraManager.setTorchMode on
 * camera id "0"; below that it opens the legacy Camera, starts preview and sets torch flash mode.
 * The state field lets repeated on, off or SOS-phase calls return early. startSos runs a repeating
 * 1500 ms animator whose updates switch between turnSos and turnSosOff. Cancelling it through
 * stopSos calls turnOff, which resets the state and, below API 23, releases the camera.
 */
package com.sun.shining.dark.multifunc.flashlight.light;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.sun.shining.dark.multifunc.flashlight.app.Logger;

/**
 * 闪光灯和灯光模式
 */

public class FlashController {
    private static FlashController instance;
    /**
     * Used only below API 23; it stays open while lit, including between SOS blinks, and is null
     * once released.
     */
    private Camera camera;
    /**
     * Cached from the first turnOn or turnSos; the Activity is needed only to fetch it that once.
     */
    private CameraManager cameraManager;
    private TorchState state = TorchState.off;
    private ValueAnimator sosAnimator;


    public static FlashController getInstance() {
        if (instance == null) {
            synchronized (FlashController.class) {
                if (instance == null) {
                    instance = new FlashController();
                }
            }
        }
        return instance;
    }

    /**
     * Returns early only from state on. State changes only if no exception occurs, so a failed
     * attempt keeps the previous state and a later call tries again.
     */
    public void turnOn(Activity activity) {
        if (state == TorchState.on) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (cameraManager == null) {
                    cameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
                }
                if (cameraManager != null) {
                    cameraManager.setTorchMode("0", true);
                }
            } else {
                camera = Camera.open();
                camera.startPreview();
                Camera.Parameters param = camera.getParameters();
                param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(param);
            }
            state = TorchState.on;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void turnOff() {
        // After SOS the state is sosOff or sosOn rather than off, so this check still lets turnOff
        // close the held camera.
        if (state == TorchState.off && camera == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (cameraManager == null) {
                    return;
                }
                cameraManager.setTorchMode("0", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
            } catch (Exception e) {

            }
        }
        // Set even when the hardware call threw, since those exceptions are caught above.
        state = TorchState.off;
    }

    /**
     * 打开闪光灯
     */
    private void turnSos(Activity activity) {
        if (state == TorchState.sosOn) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (cameraManager == null) {
                    cameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
                }
                if (cameraManager != null) {
                    cameraManager.setTorchMode("0", true);
                }
            } else {
                if (camera == null) {
                    camera = Camera.open();
                    camera.startPreview();
                }
                Camera.Parameters param = camera.getParameters();
                param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(param);

            }
            state = TorchState.sosOn;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭闪光灯
     */
    private void turnSosOff() {
        // Below API 23 it leaves the camera and preview open for the next blink; turnOff releases
        // them.
        if (state == TorchState.sosOff) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (cameraManager == null) {
                    return;
                }
                cameraManager.setTorchMode("0", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (camera == null) {
                return;
            }
            Camera.Parameters param = camera.getParameters();
            param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(param);
        }
        state = TorchState.sosOff;
    }

    public void startSos(Activity activity, final View sosView, final View dimView) {

        // A linear 0–1500 range over 1500 ms makes the animated value roughly the elapsed
        // milliseconds in each cycle.
        sosAnimator = ValueAnimator.ofInt(0, 1500);
        sosAnimator.setRepeatCount(ValueAnimator.INFINITE);
        sosAnimator.setDuration(1500);
        sosAnimator.setInterpolator(new LinearInterpolator());
        // Runs when stopSos cancels the animator: it resets both views and calls turnOff, which
        // returns state to off.
        sosAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                sosView.setAlpha(0.0f);
                dimView.setAlpha(1.0f);
                turnOff();
            }
        });
        sosAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                Logger.log("SOS", String.valueOf(value));
                // Even multiples of 125 below 1000 light the torch: 0–124, 250–374, 500–624 and
                // 750–874 are on, and 875–1499 is dark, giving four flashes and a long pause.
                // Frames within one phase hit the early return in turnSos or turnSosOff, so the
                // hardware switches once per phase.
                if ((value / 125) % 2 == 0 && value < 1000) {
                    turnSos(activity);
                    sosView.setAlpha(1f);
                    dimView.setAlpha(0.4f);
                } else {
                    turnSosOff();
                    sosView.setAlpha(0f);
                    dimView.setAlpha(1f);
                }

            }
        });
        sosAnimator.start();
    }


    /**
     * Resets the views even when no animator is running, so it also works when SOS was never
     * started.
     */
    public void stopSos(View sosView, View dimView) {
        if (sosAnimator != null && sosAnimator.isRunning()) {
            sosAnimator.cancel();
        }
        sosView.setAlpha(0.0f);
        dimView.setAlpha(1.0f);
    }

    /**
     * The SOS phases have their own values, so blink toggling skips only a phase it is already in,
     * and turnOff still sees a non-off state after SOS.
     */
    public enum TorchState {on, off, sosOn, sosOff}


}
