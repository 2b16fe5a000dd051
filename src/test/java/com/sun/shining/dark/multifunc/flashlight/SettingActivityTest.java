/*
 * Tests the settings screen. Each test reaches it through the main screen's setting button, then
 * clicks rows and checks both the stored Settings value and the row icon's selected state. Toggle
 * rows must flip a stored flag and mirror it in their icon. The startup row also drives the mode
 * marks, and the mode row swaps the main list for a sub-page.
 */
package com.sun.shining.dark.multifunc.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ShortcutManager;
import android.view.View;
import android.widget.TextView;

import com.sun.shining.dark.multifunc.flashlight.app.Mode;
import com.sun.shining.dark.multifunc.flashlight.app.Settings;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

public class SettingActivityTest extends AppTestBase {

    private SettingActivity settings;

    /** Opens the settings screen the way the user does, from the main screen's button. */
    @Before
    public void openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_setting).performClick();
        // The settings screen is built from the intent the main screen fired, so it gets the same
        // intent a user's tap gives it.
        settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private View view(int id) {
        return settings.findViewById(id);
    }

    private void assertRowToggles(int row, int icon, BooleanSupplier setting) {
        // The setting is read first, so the check works from either default. For example, sound
        // starts off: the icon is unselected, and after one click isSound is true and the icon is
        // selected.
        boolean before = setting.getAsBoolean();
        assertEquals(before, view(icon).isSelected());
        view(row).performClick();
        assertEquals(!before, setting.getAsBoolean());
        assertEquals(!before, view(icon).isSelected());
    }

    @Test
    public void soundRowTogglesSound() {
        assertRowToggles(R.id.rl_sound, R.id.iv_sound, Settings::isSound);
    }

    @Test
    public void backgroundRowTogglesRunInBackground() {
        assertRowToggles(R.id.rl_background_process, R.id.iv_background_process, Settings::isBackgroundProcess);
    }

    @Test
    public void startupRowTogglesStartupAndModeMarks() {
        assertTrue(view(R.id.iv_mode_flash).isSelected());
        assertRowToggles(R.id.rl_startup, R.id.iv_startup, Settings::isOpenStartup);
        // Startup starts on with Flash marked. Turning startup off clears both mode marks, so no
        // mode shows as chosen.
        assertFalse(view(R.id.iv_mode_flash).isSelected());
        assertFalse(view(R.id.iv_mode_screen).isSelected());
    }

    @Test
    public void defaultModeSubPagePicksModeAndReturns() {
        TextView title = (TextView) view(R.id.tv_title);
        // Startup is switched off before the mode page opens. The titles are compared as literal
        // English text.
        view(R.id.rl_startup).performClick();
        view(R.id.rl_choice_mode).performClick();
        assertEquals(View.VISIBLE, view(R.id.ll_sub).getVisibility());
        assertEquals(View.GONE, view(R.id.ll_main).getVisibility());
        assertEquals("Default Mode", title.getText().toString());

        // Picking Screen stores the mode, turns startup back on, moves the mark to Screen and
        // updates the row's label.
        view(R.id.rl_mode_screen).performClick();
        assertEquals(Mode.Screen.getLabel(), Settings.getLightMode());
        assertTrue(Settings.isOpenStartup());
        assertTrue(view(R.id.iv_mode_screen).isSelected());
        assertFalse(view(R.id.iv_mode_flash).isSelected());
        assertEquals(settings.getString(R.string.setting_screenlight),
                ((TextView) view(R.id.tv_choice_mode)).getText().toString());

        // Close returns to the main list without finishing the activity. Back then finishes it.
        view(R.id.iv_close).performClick();
        assertEquals(View.VISIBLE, view(R.id.ll_main).getVisibility());
        assertEquals("Set", title.getText().toString());
        assertFalse(settings.isFinishing());
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void shortcutRowPinsShortcutToMainScreen() {
        // The pinned shortcut is read back from the ShortcutManager; the checks are that exactly
        // one is pinned and that it opens MainActivity.
        view(R.id.rl_create_shortcut).performClick();
        ShortcutManager shortcuts = settings.getSystemService(ShortcutManager.class);
        assertEquals(1, shortcuts.getPinnedShortcuts().size());
        assertEquals(MainActivity.class.getName(),
                shortcuts.getPinnedShortcuts().get(0).getIntent().getComponent().getClassName());
    }
}
