package com.jp.ssipa.cosmoctl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences pref = app.getSharedPreferences("PREFKEY_SETTINGS", Context.MODE_PRIVATE);

    MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void job1_opensWithStoredProfileValuesAndRootOnlyBoxesDisabled() {
        pref.edit().putInt("SCREEN_NO", 1).putInt("BRIGHTNESS_01_S1", 200).putInt("BRIGHTNESS_02_S1", 40)
                .putInt("RADIOBUTTON_NO1", 1).putBoolean("SPINNER_CHECK1", true)
                .putBoolean("UPTIME_CHECK", true).putBoolean("BACKLIGHT_CHECK", true)
                .putBoolean("MEDIA_PLAYER_CHECK", false).commit();
        MainActivity a = open();

        assertEquals(200, ((SeekBar) a.findViewById(R.id.seekbar_brightness_01_S)).getProgress());
        assertEquals("40", ((TextView) a.findViewById(R.id.brightness_02_S_value)).getText().toString());
        assertTrue(((CheckBox) a.findViewById(R.id.uptime_check)).isChecked());
        assertTrue(((CheckBox) a.findViewById(R.id.backlight_check)).isChecked());
        assertTrue(((CheckBox) a.findViewById(R.id.spinner_check)).isEnabled());
        assertEquals(R.id.radioButton01, ((android.widget.RadioGroup) a.findViewById(R.id.RadioGroup)).getCheckedRadioButtonId());
        assertEquals(1, ((android.widget.Spinner) a.findViewById(R.id.spinner1)).getSelectedItemPosition());
        assertTrue(((TextView) a.findViewById(R.id.uptime_txt)).getText().toString().contains("d "));
        assertEquals(a.getString(R.string.CoDi_1_help), ((TextView) a.findViewById(R.id.CoDi_help)).getText().toString());
        assertEquals(a.getString(R.string.media_operate_1_help) + a.getString(R.string.media_operate_5_help),
                ((TextView) a.findViewById(R.id.media_operate_help)).getText().toString());

        // Unrooted: no su on this PATH.
        CheckBox codiOpen = a.findViewById(R.id.CoDi_on_open_check);
        assertFalse(codiOpen.isEnabled());
        assertTrue(codiOpen.getText().toString().endsWith(a.getString(R.string.Check_box_title_root)));
        assertFalse(a.findViewById(R.id.backlight_k_check).isEnabled());
        assertFalse(a.findViewById(R.id.seekbar_brightness_01_K).isEnabled());
        assertEquals(a.getString(R.string.sound_mute_unroot_title), ((TextView) a.findViewById(R.id.sound_mute_title)).getText().toString());
    }
}
