/*
 * Shows the settings screen: a main pane of toggles and a sub pane for choosing the startup light
 * mode, swapped in place by togglePage while the title text follows. Each toggle flips a value in
 * Settings and mirrors it on an icon's selected state, and refreshSettings fills those icons from
 * Settings when the screen opens. Choosing a mode also turns on opening at startup. The shortcut
 * row adds a launcher shortcut to MainActivity, by the legacy install broadcast below Android O
 * and by a pin request from O onward.
 */
package com.sun.shining.dark.multifunc.flashlight;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.shining.dark.multifunc.flashlight.app.Mode;
import com.sun.shining.dark.multifunc.flashlight.app.Settings;

public class SettingActivity extends Activity implements View.OnClickListener {

    /**
     * Records which pane is showing. It starts as Main, and togglePage is the only place it
     * changes.
     */
    enum PageType {
        Main, Sub
    }

    private View mainLayout;
    private View subLayout;
    private TextView modeLabel;
    private ImageView soundIcon;
    private ImageView backgroundProcessIcon;
    private ImageView startupIcon;
    private ImageView flashModeIcon;
    private ImageView screenModeIcon;
    private TextView flashModeText;
    private TextView screenModeText;
    private PageType currentPage = PageType.Main;
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        mainLayout = findViewById(R.id.ll_main);
        subLayout = findViewById(R.id.ll_sub);
        modeLabel = findViewById(R.id.tv_choice_mode);
        soundIcon = findViewById(R.id.iv_sound);
        backgroundProcessIcon = findViewById(R.id.iv_background_process);
        startupIcon = findViewById(R.id.iv_startup);
        flashModeIcon = findViewById(R.id.iv_mode_flash);
        screenModeIcon = findViewById(R.id.iv_mode_screen);
        flashModeText = findViewById(R.id.tv_mode_flash);
        screenModeText = findViewById(R.id.tv_mode_screen);
        titleText = findViewById(R.id.tv_title);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.rl_create_shortcut).setOnClickListener(this);
        findViewById(R.id.rl_choice_mode).setOnClickListener(this);
        findViewById(R.id.rl_sound).setOnClickListener(this);
        findViewById(R.id.rl_background_process).setOnClickListener(this);
        findViewById(R.id.rl_startup).setOnClickListener(this);
        findViewById(R.id.rl_mode_flash).setOnClickListener(this);
        findViewById(R.id.rl_mode_screen).setOnClickListener(this);
        // Syncs the icons with the stored values before any click can change them.
        refreshSettings();
    }

    /**
     * The startup and mode indicators go through updateStartup, which also sets the mode label.
     */
    private void refreshSettings() {
        soundIcon.setSelected(Settings.isSound());
        backgroundProcessIcon.setSelected(Settings.isBackgroundProcess());
        updateStartup(Settings.isOpenStartup());
    }

    private void updateStartup(boolean openStartup) {
        // The label shows the stored mode even when opening at startup is off, and any value other
        // than the flash label is shown as screen light.
        String mode = Settings.getLightMode();
        if (Mode.Flash.getLabel().equals(mode)) {
            modeLabel.setText(getString(R.string.setting_flashlight));
        } else {
            modeLabel.setText(getString(R.string.setting_screenlight));
        }
        // With startup off, every mode indicator is cleared. With it on, exactly one of the flash
        // or screen icon-and-text pairs is selected.
        if (!openStartup) {
            startupIcon.setSelected(false);
            flashModeIcon.setSelected(false);
            screenModeIcon.setSelected(false);
            flashModeText.setSelected(false);
            screenModeText.setSelected(false);
        } else {
            startupIcon.setSelected(true);
            if (Mode.Flash.getLabel().equals(mode)) {
                flashModeIcon.setSelected(true);
                flashModeText.setSelected(true);
                screenModeIcon.setSelected(false);
                screenModeText.setSelected(false);
            } else {
                flashModeIcon.setSelected(false);
                flashModeText.setSelected(false);
                screenModeIcon.setSelected(true);
                screenModeText.setSelected(true);
            }
        }
    }

    private void togglePage() {

        // Each call flips the pane. For example, Main → Sub shows the sub pane titled "Default
        // Mode", and the next call returns to Main titled "Set".
        if (currentPage == PageType.Sub) {
            mainLayout.setVisibility(View.VISIBLE);
            subLayout.setVisibility(View.GONE);
            currentPage = PageType.Main;
            titleText.setText("Set");
        } else {
            subLayout.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
            currentPage = PageType.Sub;
            titleText.setText("Default Mode");
        }
    }

    @Override
    public void onBackPressed() {
        // On the sub pane, back returns to the main pane instead of closing the screen.
        if (subLayout.isShown()) {
            togglePage();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        boolean isOpen;
        switch (v.getId()) {
            case R.id.iv_close:
                // Routed through onBackPressed, so close on the sub pane goes back to the main
                // pane first.
                onBackPressed();
                break;
            case R.id.rl_create_shortcut:
                createShortcut();
                break;
            case R.id.rl_sound:
                // Reads the stored value, stores its inverse and mirrors the inverse on the icon.
                // The background-process case below uses the same pattern.
                isOpen = Settings.isSound();
                Settings.setSound(!isOpen);
                soundIcon.setSelected(!isOpen);
                break;
            case R.id.rl_background_process:
                isOpen = Settings.isBackgroundProcess();
                Settings.setBackgroundProcess(!isOpen);
                backgroundProcessIcon.setSelected(!isOpen);
                break;
            case R.id.rl_startup:
                isOpen = Settings.isOpenStartup();
                // updateStartup takes the new value as an argument because Settings still holds
                // the old one at this point.
                updateStartup(!isOpen);
                Settings.setOpenStartup(!isOpen);
                break;
            case R.id.rl_choice_mode:
                togglePage();
                break;
            case R.id.rl_mode_flash:
                setLightMode(Mode.Flash);
                break;
            case R.id.rl_mode_screen:
                setLightMode(Mode.Screen);
                break;
            default:
        }
    }

    private void setLightMode(Mode mode) {
        // Picking a mode also enables opening at startup. For example, with startup off, tapping
        // screen mode stores Screen and turns startup on, with the startup icon selected.
        Settings.setOpenStartup(true);
        startupIcon.setSelected(true);
        if (Mode.Flash == mode) {
            flashModeIcon.setSelected(true);
            flashModeText.setSelected(true);
            screenModeIcon.setSelected(false);
            screenModeText.setSelected(false);
            Settings.setLightMode(Mode.Flash);
            modeLabel.setText(getString(R.string.setting_flashlight));
        } else {
            flashModeIcon.setSelected(false);
            flashModeText.setSelected(false);
            screenModeIcon.setSelected(true);
            screenModeText.setSelected(true);
            Settings.setLightMode(Mode.Screen);
            modeLabel.setText(getString(R.string.setting_screenlight));
        }
    }

    private void createShortcut(){
        // Below Android O, the shortcut is requested by broadcast to the launcher. The broadcast
        // carries a name, an icon and a launcher-category main intent for MainActivity.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            // 快捷方式名称
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                    getString(R.string.app_name) + " Shortcut");
            shortcut.putExtra("duplicate", true);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setClass(this, MainActivity.class);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(
                    this, R.mipmap.ic_launcher_round);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
            //广播
            sendBroadcast(shortcut);
        }else {
            // Nothing is requested when the launcher cannot pin shortcuts.
            if (ShortcutManagerCompat.isRequestPinShortcutSupported(this)) {
                Intent launchIntent = new Intent(this, MainActivity.class);
                launchIntent.setAction(Intent.ACTION_VIEW);
                // The shortcut id is fixed, so every request uses the same id.
                ShortcutInfoCompat pinShortcutInfo =
                        new ShortcutInfoCompat.Builder(this, "123")
                        .setIcon(IconCompat.createWithResource(this, R.mipmap.ic_launcher_round))
                        .setShortLabel(getString(R.string.app_name) + " Shortcut")
                        .setIntent(launchIntent)
                        .build();
                // The callback wraps the same launch intent as a broadcast PendingIntent, which
                // the system sends if the pin request is accepted.
                PendingIntent shortcutCallbackIntent = PendingIntent.getBroadcast(this,
                        0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                ShortcutManagerCompat.requestPinShortcut(this, pinShortcutInfo,
                        shortcutCallbackIntent.getIntentSender());
            }
        }
    }
}
