/*
 * Checks SettingActivity against stored settings. Opening it reads the PREFKEY_SETTINGS
 * preferences, each checkbox click or seek bar release writes one key and starts MyService with
 * SET_SUB, and resume and pause each send their own status. nextStatus takes started service
 * intents oldest first, so the assertions must follow the order in which the activity sent them.
 */
package com.jp.ssipa.cosmoctl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences pref = app.getSharedPreferences("PREFKEY_SETTINGS", 0);

    String nextStatus() {
        // Removes and returns the oldest started service intent; if none is left, the call yields
        // null and the test fails with an exception.
        return shadowOf(app).getNextStartedService().getStringExtra("SERVICE_STATUS");
    }

    @Test
    public void job10_eachChangeIsStoredAndToldToTheService() {
        // Stored before the activity opens; the test then expects 9000 shown as bar progress 4000,
        // and SPINNER_CHECK2 set leaves the shake switch enabled.
        pref.edit().putInt("LUX_MAX", 9000).putBoolean("SPINNER_CHECK2", true).commit();
        Intent open = new Intent().setClassName("com.jp.ssipa.cosmoctl", "com.jp.ssipa.cosmoctl.SettingActivity");
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class, open).setup();
        SettingActivity a = c.get();
        assertEquals("SETTINGACTIVITY_RESUME", nextStatus());
        assertEquals(4000, ((SeekBar) a.findViewById(R.id.seekbar_lux_max)).getProgress());
        assertEquals("9000", ((TextView) a.findViewById(R.id.lux_max_value)).getText().toString());
        assertTrue(a.findViewById(R.id.shake_bright_check).isEnabled());

        a.findViewById(R.id.debug_check).performClick();
        assertTrue(pref.getBoolean("DEBUG_CHECK", false));
        assertEquals("SET_SUB", nextStatus());
        a.findViewById(R.id.nocheck_check).performClick();
        assertTrue(pref.getBoolean("NOCHECK_CHECK", false));
        a.findViewById(R.id.shake_bright_check).performClick();
        assertTrue(pref.getBoolean("SHAKE_BRIGHT_CHECK", false));

        // The expected stored values differ from the raw progress: 530 gives 400, 7 gives 10,
        // 12345 gives 17000 and 0 gives 1.
        MainActivityTest.release(a, R.id.seekbar_shaketime, 530);
        assertEquals(400, pref.getInt("SHAKE_TIME", 0));
        assertEquals(400, ((SeekBar) a.findViewById(R.id.seekbar_shaketime)).getProgress());
        MainActivityTest.release(a, R.id.seekbar_shakethreshold, 7);
        assertEquals(10, pref.getInt("SHAKE_THRESHOLD", 0));
        MainActivityTest.release(a, R.id.seekbar_lux_max, 12345);
        assertEquals(17000, pref.getInt("LUX_MAX", 0));
        assertEquals("17000", ((TextView) a.findViewById(R.id.lux_max_value)).getText().toString());
        MainActivityTest.release(a, R.id.seekbar_lux_accuracy, 0);
        assertEquals(1, pref.getInt("LUX_ACCURACY", 0));
        // Six more SET_SUB starts: two clicks after the debug one plus four releases.
        for (int i = 0; i < 6; i++) {
            assertEquals("SET_SUB", nextStatus());
        }

        // Pausing the activity sends its own status after the six SET_SUB starts.
        c.pause();
        assertEquals("SETTINGACTIVITY_PAUSE", nextStatus());
    }

    @Test
    public void shakeSwitchIsOfferedOnlyWithASecondProfile() {
        // Opened with no intent extras and empty preferences, so the shake switch is disabled and
        // debug starts unticked.
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(a.findViewById(R.id.shake_bright_check).isEnabled());
        assertFalse(((CheckBox) a.findViewById(R.id.debug_check)).isChecked());
    }
}
