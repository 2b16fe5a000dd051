/*
 * Prepares each Robolectric test: resets the app's static singletons and lifecycle counter by
 * reflection, then registers camera "0" so torch calls have a target. Helpers read the torch,
 * grant the camera and move time forward frame by frame. Subclasses get setUpPhone first through
 * @Before, and every helper assumes camera id "0".
 */
package com.sun.shining.dark.multifunc.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import com.sun.shining.dark.multifunc.flashlight.app.FlashlightApp;
import com.sun.shining.dark.multifunc.flashlight.light.FlashController;
import com.sun.shining.dark.multifunc.flashlight.light.ScreenFlashController;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The phone for the tests and the start: camera "0" with its torch off, and the app's static
 * state (the light controllers and the lifecycle counter) as at a fresh start, since Robolectric
 * keeps static fields from one test to the next.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    protected CameraManager cameraManager;

    @Before
    public void setUpPhone() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The fields are looked up by their string names. Renaming "instance",
        // "lifecycleCallbacks", "startedCount" or "listener" in the app fails every test at setup,
        // not at compile time.
        ReflectionHelpers.setStaticField(FlashController.class, "instance", null);
        ReflectionHelpers.setStaticField(ScreenFlashController.class, "instance", null);
        Object callbacks = ReflectionHelpers.getStaticField(FlashlightApp.class, "lifecycleCallbacks");
        // With the count back at zero, the first activity a test starts is seen as a move to the
        // foreground. A count left over from an earlier test would hide that move or add a false
        // one.
        ReflectionHelpers.setField(callbacks, "startedCount", 0);
        ReflectionHelpers.setField(callbacks, "listener", null);
        cameraManager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // The camera is added to the shadow manager with default characteristics.
        shadowOf(cameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        cameraManager.setTorchMode("0", false);
    }

    protected boolean torch() {
        // Reads the torch state the shadow recorded for camera "0", that is, whatever setTorchMode
        // last set.
        return shadowOf(cameraManager).getTorchMode("0");
    }

    protected void grantCamera() {
        // Only permission checks made after this call see the grant, so tests call it before
        // launch or before the click that needs the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Lets that much time pass on the main looper, a frame at a time, as a phone's screen does. */
    protected void frames(long millis) {
        Duration frame = ShadowChoreographer.getFrameDelay();
        // Time passes in whole frames, rounded down. With a 10 ms frame delay, frames(25) idles
        // two frames (20 ms), and a value below one frame idles none.
        for (long passed = frame.toMillis(); passed <= millis; passed += frame.toMillis()) {
            shadowOf(Looper.getMainLooper()).idleFor(frame);
        }
    }
}
