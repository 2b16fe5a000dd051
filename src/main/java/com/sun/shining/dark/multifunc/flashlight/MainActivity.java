/*
 * Runs the home screen of the light app. Taps on the switch, SOS, screen, warning and police views
 * start or stop camera-flash and full-screen light effects through FlashController and
 * ScreenFlashController, with a click sound and ad slots along the way. The selected state of
 * switchView and sosView records whether the flash or SOS is running, and the flash and SOS paths
 * read and write it. Screen effects show screenLightView over the layout, and a back press removes
 * it before doing anything else. App background and foreground callbacks from FlashlightApp turn
 * the lights off or restore the saved startup mode.
 */
package com.sun.shining.dark.multifunc.flashlight;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sun.shining.dark.multifunc.flashlight.light.FlashController;
import com.sun.shining.dark.multifunc.flashlight.light.PermissionUtils;
import com.sun.shining.dark.multifunc.flashlight.light.ScreenFlashController;
import com.sun.shining.dark.multifunc.flashlight.app.FlashlightApp;
import com.sun.shining.dark.multifunc.flashlight.app.Logger;
import com.sun.shining.dark.multifunc.flashlight.app.Mode;
import com.sun.shining.dark.multifunc.flashlight.app.Settings;
import com.sun.shining.dark.multifunc.flashlight.ui.ViewStyler;
import com.sun.shining.dark.multifunc.flashlight.feedback.FeedbackPrompt;
import com.xifs.XProxyAdBannerMgr;
import com.xifs.XProxyAdInMgr;

import java.util.ArrayList;

public class MainActivity extends Activity implements View.OnClickListener, FlashlightApp.AppStateListener {

    /**
     * Gives "MainActivityFLASH" as the tag for Logger calls.
     */
    private static final String LOG_TAG = MainActivity.class.getSimpleName() + "FLASH";

    /**
     * Camera is the only permission checked, and it is needed before the camera flash is switched
     * on.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA};

    private ImageView btnSetting;
    private View switchView;
    private View sosView;
    private View screenView;
    private View warnView;
    private View policeView;
    private View screenLightView;
    private ImageView titleImage;
    private View seaBackground;
    /**
     * Created in onCreate and released in onDestroy, it holds the switch click sound.
     */
    private SoundPool soundPool;
    private View sunLightView;

    private ViewGroup adWrapper;
    /**
     * Holds slot names whose load has been requested but not yet shown. loadAd adds a slot and
     * showAd removes it, so each slot is loaded at most once per show.
     */
    ArrayList<String> loadedAdSlots = new ArrayList<>();

    private void initExtras() {
    }

    /**
     * Settings is initialised before anything that can reach it, because clicks and the app state
     * callbacks registered below both read it. Views must exist before the state listener is set,
     * since onAppForeground and onAppBackground touch them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Settings.init(this);
        checkCameraPermission();
        initViews();
        initSoundPool();
        ((FlashlightApp) getApplication()).setStateListener(this);
        initExtras();

        // Requests the home banner once here, and onResume shows it into adWrapper on every
        // resume.
        XProxyAdBannerMgr.load(this,"home_banner",null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        XProxyAdBannerMgr.showAsync(this,"home_banner",null,adWrapper);
    }

    private void restoreLightState() {
        // Runs only when open-at-startup is on. The flash mode label turns on the camera flash,
        // and any other stored value falls back to the screen light.
        if (!Settings.isOpenStartup()) {
            return;
        }
        String lastMode = Settings.getLightMode();
        if (Mode.Flash.getLabel().equals(lastMode)) {
            turnOnFlash();

        } else {
            startScreen();
        }
    }

    private void initSoundPool() {
        // Allows up to 10 streams at once on the music stream.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 10);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        soundPool.release();
    }

    private void initViews() {
        btnSetting = findViewById(R.id.btn_setting);
        sunLightView = findViewById(R.id.iv_light_sun);
        switchView = findViewById(R.id.v_switch);
        sosView = findViewById(R.id.v_sos);
        screenView = findViewById(R.id.v_screen);
        warnView = findViewById(R.id.v_warn);
        policeView = findViewById(R.id.v_police);
        screenLightView = findViewById(R.id.v_screen_light);
        adWrapper = findViewById(R.id.rl_adwrapper);
        titleImage = findViewById(R.id.iv_title);
        seaBackground = findViewById(R.id.iv_sea_bg);

        btnSetting.setOnClickListener(this);
        switchView.setOnClickListener(this);
        sosView.setOnClickListener(this);
        screenView.setOnClickListener(this);
        warnView.setOnClickListener(this);
        policeView.setOnClickListener(this);
        ViewStyler.setSelectedBackground(this, switchView, R.mipmap.off, R.mipmap.on);
        ViewStyler.setSelectedBackground(this, sosView, R.mipmap.sos, R.mipmap.sos_sel);
        ViewStyler.setPressedBackground(this, warnView, R.mipmap.warn, R.mipmap.warn_p);
        ViewStyler.setPressedBackground(this, screenView, R.mipmap.screen, R.mipmap.screen_p);
        ViewStyler.setPressedBackground(this, policeView, R.mipmap.police, R.mipmap.police_p);
        // Returning true consumes every touch on the light overlay, so taps do not reach the
        // controls it covers.
        screenLightView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private void checkCameraPermission() {
        // Below Android M the permission is granted at install, so only M and later need a runtime
        // check. Request code 1 is shared with turnOnFlash.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtils.hasPermissions(this, PERMISSIONS)) {
                PermissionUtils.requestPermissions(this, 1, PERMISSIONS);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // For the switch and SOS views, the selected state decides whether a tap stops or starts
        // the light. Stopping shows a loaded "home_button" ad and starting only loads one, e.g. on
        // (load), off (shown), on (load again), off (shown).
        switch (view.getId()) {
            case R.id.v_switch:
                playSwitchSound();
                if (view.isSelected()) {
                    turnOffFlash();
                    showAd("home_button");
                } else {
                    turnOnFlash();
                    loadAd("home_button");
                }
                break;
            case R.id.v_sos:
                playSwitchSound();
                if (view.isSelected()) {
                    stopEffects();
                    showAd("home_button");
                } else {
                    startSos();
                    loadAd("home_button");
                }
                break;
            case R.id.v_screen:
                startScreen();
                loadAd("home_button");
                break;
            case R.id.v_warn:
                startWarn();
                loadAd("home_button");
                break;
            case R.id.v_police:
                startPolice();
                loadAd("home_button");
                break;
            case R.id.btn_setting:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Stops SOS and clears both the switch and SOS selection, so turnOffFlash treats the flash as
     * off afterwards.
     */
    private void stopEffects() {
        FlashController.getInstance().stopSos(sunLightView, seaBackground);
        switchView.setSelected(false);
        sosView.setSelected(false);
        titleImage.setImageResource(R.mipmap.title);
    }

    private void startWarn() {
        // Turns off the flash or SOS before the overlay shows, so the camera flash and the screen
        // effect do not run together.
        turnOffFlash();
        screenLightView.setVisibility(View.VISIBLE);
        ScreenFlashController.getInstance().startImageFlash(this, screenLightView);
    }

    private void startPolice() {
        // Follows the same order as startWarn: flash off first, then the overlay.
        turnOffFlash();
        screenLightView.setVisibility(View.VISIBLE);
        ScreenFlashController.getInstance().startColorCycle(this, screenLightView);
    }

    private void startScreen() {
        // Follows the same order as startWarn: flash off first, then the overlay.
        turnOffFlash();
        screenLightView.setVisibility(View.VISIBLE);
        ScreenFlashController.getInstance().turnOn(this, screenLightView);
    }

    private void stopScreen() {
        // Hides the overlay. onBackPressed relies on this view's isShown() to know whether a
        // screen effect is running.
        screenLightView.setVisibility(View.GONE);
        ScreenFlashController.getInstance().turnOff(this, screenLightView);
    }

    private void startSos() {
        // Turns the flash on first, which also sets the switch as selected and shows the lit
        // background.
        turnOnFlash();
        sosView.setSelected(true);
        FlashController.getInstance().startSos(this, sunLightView, seaBackground);
    }

    private void turnOnFlash() {
        // When the permission is missing, it is requested and the method returns with no state
        // change, so the flash stays off for this tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtils.hasPermissions(this, PERMISSIONS)) {
                PermissionUtils.requestPermissions(this, 1, PERMISSIONS);
                return;
            }
        }
        switchView.setSelected(true);
        sunLightView.setAlpha(1);
        seaBackground.setAlpha(0.4f);
        titleImage.setImageResource(R.mipmap.title2);
        FlashController.getInstance().turnOn(this);
    }

    private void playSwitchSound() {
        if (Settings.isSound()) {
            // The sample is loaded again on every press and played once loading completes. Each
            // call replaces the pool's load listener, which plays the id returned by its own load
            // call.
            final int soundId = soundPool.load(this, R.raw.ligtht_switch, 1);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                    soundPool.play(soundId, 10, 10, 0, 0, 1);
                }
            });
        }
    }

    private void turnOffFlash() {
        // While SOS runs, stopping SOS is all this does. Otherwise it does nothing unless the
        // switch is on, so calling it when no light is lit changes nothing.
        if (sosView.isSelected()) {
            stopEffects();
            return;
        }
        if (!switchView.isSelected()) {
            return;
        }
        FlashController.getInstance().turnOff();
        switchView.setSelected(false);
        sosView.setSelected(false);
        seaBackground.setAlpha(1.0f);
        titleImage.setImageResource(R.mipmap.title);
        sunLightView.setAlpha(0);
    }

    @Override
    public void onBackPressed() {
        // A visible screen effect is closed first and the activity stays open, so only a later
        // back press goes on to leave.
        if (screenLightView.isShown()) {
            stopScreen();
            showAd("home_button");
            return;
        }
        if (sosView.isSelected()) {
            stopEffects();
            showAd("home_button");
        } else {
            if (switchView.isSelected()) {
                showAd("home_button");
            }
            turnOffFlash();
        }
        // The screen is left only when FeedbackPrompt does not show. The default back handling
        // calls finish(), which this class overrides to send the task to the back.
        if (!FeedbackPrompt.tryShow(this)) {
            super.onBackPressed();
        }
    }

    @Override
    public void onAppBackground(Activity activity) {
        Logger.log(LOG_TAG, "onBackground");
        // Lights stay on in the background only when the background-process setting is on. In
        // every case the task is moved to the back.
        if (!Settings.isBackgroundProcess()) {
            stopScreen();
            turnOffFlash();
        }
        moveTaskToBack(true);
    }

    @Override
    public void onAppForeground(Activity activity) {
        Logger.log(LOG_TAG, "onForground");
        // Ignores the callback unless the foregrounded activity's simple class name matches this
        // class, compared without case.
        if(!activity.getClass().getSimpleName().equalsIgnoreCase(MainActivity.class.getSimpleName())){
            return;
        }
        restoreLightState();
        // Loads and then shows the startup slot. showAd shows it only while the slot is still
        // marked as loaded.
        loadAd("home_startup");
        showAd("home_startup");
    }

    @Override
    public void finish() {
        // Moves the task behind others instead of finishing, so finish() does not end this
        // activity.
        moveTaskToBack(true);
    }

    private void loadAd(String adSlot) {
        // A slot that was already requested is not loaded again until showAd has shown it.
        if (loadedAdSlots.contains(adSlot)) {
            return;
        }
        XProxyAdInMgr.load(getApplicationContext(), adSlot, null);
        loadedAdSlots.add(adSlot);
    }

    private void showAd(String adSlot) {
        // Shows only slots that were loaded, then unmarks the slot so the next loadAd requests it
        // again.
        if (loadedAdSlots.contains(adSlot)) {
            XProxyAdInMgr.showAsync(getApplicationContext(), adSlot, null);
            loadedAdSlots.remove(adSlot);
        }

    }
}
