/*
 * Checks MainActivity on a rooted phone: the root-only keyboard-light and CoDi controls come up
 * enabled with their stored values, and the CoDi close box is tied to the open box. Each test
 * seeds PREFKEY_SETTINGS, builds the activity, then reads or clicks its views.
 */
package com.jp.ssipa.cosmoctl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs with stubs/su first on the PATH: the app sees a rooted phone. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityRootTest {

    /**
     * The activity reads and writes this same preferences file, so seeding it before building the
     * activity decides what the screen loads.
     */
    final SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("PREFKEY_SETTINGS", Context.MODE_PRIVATE);

    @Test
    public void job1_rootedShowsAndEnablesTheRootOnlyValues() {
        pref.edit().putBoolean("BACKLIGHT_K_CHECK", true).putInt("BRIGHTNESS_02_K", 3)
                .putBoolean("CODI_ON_OPEN_CHECK", true).putBoolean("CODI_ON_CLOSE_CHECK", true).commit();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();

        CheckBox k = a.findViewById(R.id.backlight_k_check);
        assertTrue(k.isEnabled());
        assertTrue(k.isChecked());
        assertEquals(3, ((SeekBar) a.findViewById(R.id.seekbar_brightness_02_K)).getProgress());
        assertTrue(a.findViewById(R.id.seekbar_brightness_02_K).isEnabled());
        assertTrue(((CheckBox) a.findViewById(R.id.CoDi_on_close_check)).isChecked());
        // With root the open box shows its plain title; unrooted, the root suffix is appended to
        // it.
        assertEquals(a.getString(R.string.Check_box_CoDi_on_open_title), ((CheckBox) a.findViewById(R.id.CoDi_on_open_check)).getText().toString());
        // With both CoDi boxes checked, the help is these four strings joined in this order, so
        // the expected text is built the same way.
        assertEquals(a.getString(R.string.CoDi_2_help) + a.getString(R.string.CoDi_4_help) + a.getString(R.string.CoDi_5_help)
                + a.getString(R.string.getkey_14_help), ((TextView) a.findViewById(R.id.CoDi_help)).getText().toString());
    }

    @Test
    public void job4_codiOnCloseFollowsCodiOnOpen() {
        pref.edit().putBoolean("CODI_ON_OPEN_CHECK", false).putBoolean("CODI_ON_CLOSE_CHECK", false).commit();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        CheckBox close = a.findViewById(R.id.CoDi_on_close_check);
        // Close stays disabled while open is unchecked.
        assertFalse(close.isEnabled());

        a.findViewById(R.id.CoDi_on_open_check).performClick();
        assertTrue(close.isEnabled());
        close.performClick();
        TextView help = a.findViewById(R.id.CoDi_help);
        assertTrue(help.getText().toString().contains(a.getString(R.string.CoDi_4_help)));

        // Unchecking open also unchecks and disables close, clears the static flag and resets the
        // help to CoDi_1_help alone.
        a.findViewById(R.id.CoDi_on_open_check).performClick();
        assertFalse(close.isChecked());
        assertFalse(close.isEnabled());
        assertFalse(MainActivity.CoDi_on_close_check);
        assertEquals(a.getString(R.string.CoDi_1_help), help.getText().toString());

        // Set then stores the unchecked open box as false.
        a.findViewById(R.id.set_btn).performClick();
        assertFalse(pref.getBoolean("CODI_ON_OPEN_CHECK", true));
    }
}
