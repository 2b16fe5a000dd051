/*
 * Tests the app's shared helpers on a plain Activity, so only the helper under test acts. To tell
 * a skipped call from a repeated one, the tests change the torch behind a controller's back.
 * Singletons and the lifecycle counter start clean because AppTestBase resets them before each
 * test.
 */
package com.sun.shining.dark.multifunc.flashlight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.sun.shining.dark.multifunc.flashlight.app.FlashlightApp;
import com.sun.shining.dark.multifunc.flashlight.app.Mode;
import com.sun.shining.dark.multifunc.flashlight.app.Settings;
import com.sun.shining.dark.multifunc.flashlight.light.FlashController;
import com.sun.shining.dark.multifunc.flashlight.light.PermissionUtils;
import com.sun.shining.dark.multifunc.flashlight.light.ScreenFlashController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The rules the screens rest on: controllers, permissions, settings and the app's lifecycle. */
public class LightRulesTest extends AppTestBase {

    @Test
    public void flashControllerSkipsRepeatedStatesAndStopSosAlwaysResetsViews() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FlashController flash = FlashController.getInstance();
        flash.turnOn(activity);
        // Turning the torch off behind the controller and calling turnOn again proves the second
        // call never reaches the camera. The controller keeps its own on/off state and skips a
        // repeat; turnOff is checked the same way the other way round.
        cameraManager.setTorchMode("0", false);
        flash.turnOn(activity);
        assertFalse(torch());
        flash.turnOff();
        cameraManager.setTorchMode("0", true);
        flash.turnOff();
        assertTrue(torch());

        View sun = new View(activity);
        View sea = new View(activity);
        sea.setAlpha(0.4f);
        // stopSos works even though SOS was never started: it always sets the sun view fully
        // transparent and the sea view fully opaque.
        flash.stopSos(sun, sea);
        assertEquals(0f, sun.getAlpha(), 0);
        assertEquals(1f, sea.getAlpha(), 0);
    }

    @Test
    public void screenLightRestoresBrightnessSavedBeforeMaximum() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        // A brightness other than the default -1 shows that turnOff brings back the value read
        // before turnOn, not a fixed default.
        attributes.screenBrightness = 0.3f;
        activity.getWindow().setAttributes(attributes);
        View overlay = new View(activity);
        ScreenFlashController.getInstance().turnOn(activity, overlay);
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0);
        ScreenFlashController.getInstance().turnOff(activity, overlay);
        // An exact comparison with delta 0 holds because the saved float is put back unchanged.
        assertEquals(0.3f, activity.getWindow().getAttributes().screenBrightness, 0);
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void permissionsAskedOnlyForWhatIsMissing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With only the camera granted, hasPermissions is false because one permission is missing.
        // requestPermissions then asks for RECORD_AUDIO alone, so permissions already granted are
        // left out of the request.
        grantCamera();
        String[] both = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        assertFalse(PermissionUtils.hasPermissions(activity, both));
        PermissionUtils.requestPermissions(activity, 1, both);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // A new activity sees the camera grant made on the application. With nothing missing, no
        // request is recorded at all, so the last request stays null.
        Activity granted = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(PermissionUtils.hasPermissions(granted, Manifest.permission.CAMERA));
        PermissionUtils.requestPermissions(granted, 1, Manifest.permission.CAMERA);
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }

    @Test
    public void settingsDefaultsAndStoredValues() {
        // The defaults checked here are startup on, Flash mode, and sound, background process and
        // feedback all off. Calling init again after the setters must not bring the defaults back.
        Settings.init(app);
        assertTrue(Settings.isOpenStartup());
        assertEquals(Mode.Flash.getLabel(), Settings.getLightMode());
        assertFalse(Settings.isSound());
        assertFalse(Settings.isBackgroundProcess());
        assertFalse(Settings.isFeedbackShown());
        Settings.setLightMode(Mode.Screen);
        Settings.setOpenStartup(false);
        Settings.init(app);
        assertEquals(Mode.Screen.getLabel(), Settings.getLightMode());
        assertFalse(Settings.isOpenStartup());
    }

    @Test
    public void appReportsForegroundAndBackgroundOnlyAtTheEdges() {
        // Trace of the started count: first at 1 (foreground), second started at 2, first stopped
        // at 1, first restarted at 2, second stopped at 1, first stopped at 0 (background). Only
        // the moves from 0 to 1 and from 1 to 0 report anything, so the middle steps add no
        // events.
        List<String> events = new ArrayList<>();
        ((FlashlightApp) app).setStateListener(new FlashlightApp.AppStateListener() {
            @Override
            public void onAppForeground(Activity activity) {
                events.add("foreground");
            }

            @Override
            public void onAppBackground(Activity activity) {
                events.add("background");
            }
        });
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create().start();
        first.pause().stop();
        second.resume().pause();
        first.restart().resume();
        second.stop().destroy();
        assertEquals(List.of("foreground"), events);
        first.pause().stop();
        assertEquals(List.of("foreground", "background"), events);
    }
}
