/*
 * Tests the main screen as a user drives it. Each test launches MainActivity, clicks its views,
 * and checks the torch on camera "0", view states, window brightness, dialogs and logged ad calls.
 * Timed modes are checked by moving the main looper forward with frames() and reading the lights
 * between steps. The camera is granted either before launch or, through launchAndAllow, after the
 * launch request, so both paths are covered.
 */
package com.sun.shining.dark.multifunc.flashlight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.view.View;

import com.sun.shining.dark.multifunc.flashlight.app.FlashlightApp;
import com.sun.shining.dark.multifunc.flashlight.app.Mode;
import com.sun.shining.dark.multifunc.flashlight.app.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class MainActivityTest extends AppTestBase {

    /**
     * The controller is kept so tests can drive the lifecycle: pause, stop, restart and resume.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** Opens the main screen, then the user allows the camera at the prompt. */
    private void launchAndAllow() {
        // The grant comes after onCreate has already asked, so the recorded request stays while
        // later clicks find the camera allowed.
        launch();
        grantCamera();
    }

    private void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    private void assertShows(int mipmap, View view) {
        // For a state-list background, getCurrent is the image for the view's present state, so
        // this checks what the view shows now.
        assertEquals(mipmap, shadowOf(view.getBackground().getCurrent()).getCreatedFromResId());
    }

    private long adCalls(String message) {
        // Counts log lines under that tag whose message matches exactly, such as "load
        // home_button". A change in the logged wording makes the count 0.
        return ShadowLog.getLogsForTag("XProxyAdInMgr").stream().filter(l -> l.msg.equals(message)).count();
    }

    @Test
    public void startOpensMainScreenAndAsksForCameraOnlyWhenMissing() {
        assertTrue(app instanceof FlashlightApp);
        // Resolving MAIN/LAUNCHER through the package manager checks that the manifest makes
        // MainActivity the launcher entry.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(),
                app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
        launch();
        assertNotNull(view(R.id.rl_adwrapper));
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        grantCamera();
        // The second launch, with the camera granted, records no request, so the screen asks only
        // when the permission is missing.
        launch();
        assertNull(shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void foregroundRestoresStoredModeOnlyWithStartupOn() {
        // Granting before launch, with the defaults (startup on, Flash mode), turns the torch on
        // at launch and selects the switch.
        grantCamera();
        launch();
        assertTrue(torch());
        assertTrue(view(R.id.v_switch).isSelected());
        Settings.setLightMode(Mode.Screen);
        // Stop and restart send the app to the background and back. The stored Screen mode now
        // applies: torch off, white overlay shown.
        controller.pause().stop().restart().resume();
        assertFalse(torch());
        assertEquals(View.VISIBLE, view(R.id.v_screen_light).getVisibility());
        Settings.setOpenStartup(false);
        // The overlay shown before is gone after the stop. With startup off, coming back restores
        // nothing, so both lights stay off.
        controller.pause().stop().restart().resume();
        assertFalse(torch());
        assertEquals(View.GONE, view(R.id.v_screen_light).getVisibility());
    }

    @Test
    public void backgroundTurnsLightsOffUnlessRunInBackground() {
        grantCamera();
        launch();
        // With run in background on, stopping leaves the torch lit. Once it is off, stopping turns
        // the torch off and moves the task to the back.
        Settings.setBackgroundProcess(true);
        controller.pause().stop();
        assertTrue(torch());
        controller.restart().resume();
        Settings.setBackgroundProcess(false);
        controller.pause().stop();
        assertFalse(torch());
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    @Test
    public void switchTurnsTorchOnAndOffAndPlaysSoundWhenOn() {
        // Without the permission, a click leaves the torch off and the switch unselected, showing
        // the off image.
        launch();
        View sw = view(R.id.v_switch);
        sw.performClick();
        assertFalse(torch());
        assertFalse(sw.isSelected());
        assertShows(R.mipmap.off, sw);

        // Sound is switched on before the click that lights the torch, since the sound is expected
        // to play when the light turns on.
        grantCamera();
        Settings.setSound(true);
        sw.performClick();
        assertTrue(torch());
        assertTrue(sw.isSelected());
        assertShows(R.mipmap.on, sw);
        assertEquals(1f, view(R.id.iv_light_sun).getAlpha(), 0);
        assertEquals(0.4f, view(R.id.iv_sea_bg).getAlpha(), 0);
        SoundPool soundPool = ReflectionHelpers.getField(main, "soundPool");
        // The shadow pool does not finish loading by itself, so the test reports the load, and the
        // switch sound is expected to be played at that point.
        shadowOf(soundPool).notifyResourceLoaded(R.raw.ligtht_switch, true);
        assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.ligtht_switch));

        sw.performClick();
        assertFalse(torch());
        assertFalse(sw.isSelected());
        assertEquals(0f, view(R.id.iv_light_sun).getAlpha(), 0);
    }

    @Test
    public void sosBlinksFourTimesPerCycleUntilTappedAgain() {
        launchAndAllow();
        View sos = view(R.id.v_sos);
        View sun = view(R.id.iv_light_sun);
        sos.performClick();
        assertTrue(sos.isSelected());
        // Checkpoints at about 60, 185, 1085 and 1585 ms: the first blink lit, then dark, then
        // still dark in the pause after the blinks, then lit again as the next cycle starts.
        frames(60);
        assertTrue(torch());
        assertEquals(1f, sun.getAlpha(), 0);
        frames(125);
        assertFalse(torch());
        assertEquals(0f, sun.getAlpha(), 0);
        frames(900);
        assertFalse(torch());
        frames(500);
        assertTrue(torch());

        // A second tap stops SOS, and the views come back as stopSos leaves them: sun hidden, sea
        // fully shown.
        sos.performClick();
        assertFalse(sos.isSelected());
        assertFalse(torch());
        assertEquals(0f, sun.getAlpha(), 0);
        assertEquals(1f, view(R.id.iv_sea_bg).getAlpha(), 0);
    }

    @Test
    public void screenLightShowsWhiteAtFullBrightnessUntilBack() {
        launchAndAllow();
        View overlay = view(R.id.v_screen_light);
        view(R.id.v_screen).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(1f, main.getWindow().getAttributes().screenBrightness, 0);
        // With the screen light on, back only closes it and does not finish the activity.
        // Brightness returns to -1, the window's "no override" value.
        main.onBackPressed();
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(-1f, main.getWindow().getAttributes().screenBrightness, 0);
        assertFalse(main.isFinishing());
    }

    @Test
    public void warningLightShowsTopThenBottomImage() {
        launchAndAllow();
        View overlay = view(R.id.v_screen_light);
        view(R.id.v_warn).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The warning light shows the top image by 100 ms and the bottom image by 500 ms.
        frames(100);
        assertShows(R.mipmap.top, overlay);
        frames(400);
        assertShows(R.mipmap.bottom, overlay);
    }

    @Test
    public void policeLightCyclesBlueRedOrangeWithBlackFlashes() {
        launchAndAllow();
        View overlay = view(R.id.v_screen_light);
        view(R.id.v_police).performClick();
        // The fourth color repeats the first, which shows the sequence starts over.
        int[] expected = {0xff2400fe, 0xffff1919, 0xffff7200, 0xff2400fe};
        // Each color runs 600 ms in all: checked 30 ms in, black 60 ms later, and the next color
        // 540 ms after that.
        frames(30);
        for (int color : expected) {
            assertEquals(color, ((ColorDrawable) overlay.getBackground()).getColor());
            frames(60);
            assertEquals(0xff000000, ((ColorDrawable) overlay.getBackground()).getColor());
            frames(540);
        }
    }

    @Test
    public void backClosesLightsThenPromptsForFeedbackOnceThenLeaves() {
        launchAndAllow();
        // With the torch on, the first back turns it off and shows the feedback prompt in place of
        // leaving.
        view(R.id.v_switch).performClick();
        main.onBackPressed();
        assertFalse(torch());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertFalse(main.isFinishing());
        prompt.dismiss();
        // The prompt is shown once only, so after dismissing it the next back opens no new dialog
        // and finishes the activity.
        main.onBackPressed();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(main.isFinishing());
    }

    @Test
    public void interstitialIsShownOnlyOncePerLoad() {
        launchAndAllow();
        // Two lights are used, but the interstitial is loaded only once.
        view(R.id.v_switch).performClick();
        view(R.id.v_screen).performClick();
        assertEquals(1, adCalls("load home_button"));
        // Both backs may reach the ad, but only one show is logged. Showing removes the slot from
        // loadedAdSlots, so the next show needs a new load.
        main.onBackPressed();
        main.onBackPressed();
        assertEquals(1, adCalls("showAsync home_button"));
        assertFalse(main.loadedAdSlots.contains("home_button"));
    }

    @Test
    public void settingButtonOpensSettings() {
        launch();
        // getNextStartedActivity returns the intent without starting anything, so only its target
        // class is checked.
        view(R.id.btn_setting).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
