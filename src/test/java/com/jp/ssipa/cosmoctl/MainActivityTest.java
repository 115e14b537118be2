/*
 * Drives MainActivity without root through Robolectric. The tests check that each profile's stored
 * values load, that the brightness bars are snapped and clamped and the help texts rebuilt, that
 * Set stores the profile and starts MyService, and that missing permissions get rows. They also
 * cover the list and sensor screens and the rating dialog. Profile settings sit in
 * PREFKEY_SETTINGS under keys with the profile index appended, where the first profile's keys
 * carry no suffix (BRIGHTNESS_01_S versus BRIGHTNESS_01_S2). Each test seeds the preferences,
 * builds the activity with open, then reads views, clicks them, or pulls started intents and
 * toasts from the shadows.
 */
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
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the file the activity uses, and Robolectric clears it between tests, so each test
     * starts from defaults plus what it seeds.
     */
    final SharedPreferences pref = app.getSharedPreferences("PREFKEY_SETTINGS", Context.MODE_PRIVATE);

    MainActivity open() {
        // setup runs create, start, postCreate, resume and visible, so the views already hold
        // their loaded values when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void job1_opensWithStoredProfileValuesAndRootOnlyBoxesDisabled() {
        // SCREEN_NO 1 selects the second profile, so the values under the keys ending in 1 are the
        // ones expected on screen.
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
        // RADIOBUTTON_NO1 1 checks radioButton01.
        assertEquals(R.id.radioButton01, ((RadioGroup) a.findViewById(R.id.RadioGroup)).getCheckedRadioButtonId());
        assertEquals(1, ((Spinner) a.findViewById(R.id.spinner1)).getSelectedItemPosition());
        // Only the day marker of the uptime text is checked, since the rest depends on the clock.
        assertTrue(((TextView) a.findViewById(R.id.uptime_txt)).getText().toString().contains("d "));
        assertEquals(a.getString(R.string.CoDi_1_help), ((TextView) a.findViewById(R.id.CoDi_help)).getText().toString());
        // With the media player box off, the media help is texts 1 and 5 joined.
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

    @Test
    public void job2_pickingAProfileReloadsItsValues() {
        // BRIGHTNESS_01_S belongs to the first profile, shown at start; BRIGHTNESS_01_S2 belongs
        // to the third profile, picked below.
        pref.edit().putInt("BRIGHTNESS_01_S", 100).putInt("BRIGHTNESS_01_S2", 180).putInt("RADIOBUTTON_NO2", 0).commit();
        MainActivity a = open();
        assertEquals(100, ((SeekBar) a.findViewById(R.id.seekbar_brightness_01_S)).getProgress());

        ((Spinner) a.findViewById(R.id.spinner1)).setSelection(2);
        // The spinner's selection callback is posted to the main looper, so the looper must run
        // before the reload can be seen.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(180, ((SeekBar) a.findViewById(R.id.seekbar_brightness_01_S)).getProgress());
        assertEquals("180", ((TextView) a.findViewById(R.id.brightness_01_S_value)).getText().toString());
        assertEquals(R.id.radioButton00, ((RadioGroup) a.findViewById(R.id.RadioGroup)).getCheckedRadioButtonId());
        // SPINNER_CHECK2 is unset, so the third profile's switch shows unchecked yet stays
        // enabled.
        assertFalse(((CheckBox) a.findViewById(R.id.spinner_check)).isChecked());
        assertTrue(a.findViewById(R.id.spinner_check).isEnabled());
    }

    /** Lets go of a bar at that progress, as a finger would. */
    static void release(Activity a, int bar, int progress) {
        SeekBar seekBar = a.findViewById(bar);
        seekBar.setProgress(progress);
        // setProgress alone does not call onStopTrackingTouch, so the listener is called directly
        // to run the activity's release handling.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    @Test
    public void job3_barIsSnappedClampedWarnedAndTestedByTheService() {
        pref.edit().putInt("BRIGHTNESS_01_S", 200).putInt("BRIGHTNESS_02_S", 40).commit();
        MainActivity a = open();

        // Bar 02 may not go above bar 01, which is 200, so 250 comes back as 200 with the higher
        // warning, and the service is started with TEST_S and the kept value.
        release(a, R.id.seekbar_brightness_02_S, 250);
        assertEquals(200, ((SeekBar) a.findViewById(R.id.seekbar_brightness_02_S)).getProgress());
        assertEquals("200", ((TextView) a.findViewById(R.id.brightness_02_S_value)).getText().toString());
        assertEquals(a.getString(R.string.warning_higher), ShadowToast.getTextOfLatestToast());
        Intent test = shadowOf(app).getNextStartedService();
        assertEquals(MyService.class.getName(), test.getComponent().getClassName());
        assertEquals("TEST_S", test.getStringExtra("SERVICE_STATUS"));
        assertEquals(200, test.getIntExtra("TESTVALUE", -1));

        // Snapped down to a step of 8, then raised to the floor of bar 02 with the other warning.
        release(a, R.id.seekbar_brightness_01_S, 230);
        // Worked: 230 / 8 = 28 with 6 left over, and 28 * 8 = 224.
        assertEquals(224, MainActivity.brightness_01_S);
        release(a, R.id.seekbar_brightness_01_S, 7);
        // 7 snaps down to 0, which is below bar 02's 200, so the value is raised to 200.
        assertEquals(200, MainActivity.brightness_01_S);
        assertEquals(a.getString(R.string.warning_lower), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void job4_mediaBoxesRebuildTheMediaHelp() {
        pref.edit().putBoolean("MEDIA_PLAYER_CHECK", false).commit();
        MainActivity a = open();
        // Checking the media player box sets the static flag and adds texts 3 and 6 to the help.
        a.findViewById(R.id.media_player_check).performClick();
        assertTrue(MainActivity.media_player_check);
        String help = ((TextView) a.findViewById(R.id.media_operate_help)).getText().toString();
        assertTrue(help.contains(a.getString(R.string.media_operate_3_help)));
        assertTrue(help.contains(a.getString(R.string.media_operate_6_help)));
    }

    @Test
    public void job5_job6_setStoresTheProfileAndStartsTheService() {
        // The second profile is on and selected, so Set stores the screen's values under the keys
        // ending in 1.
        pref.edit().putInt("SCREEN_NO", 1).putBoolean("SPINNER_CHECK1", true).putInt("BRIGHTNESS_01_S1", 120).commit();
        MainActivity a = open();
        a.findViewById(R.id.radioButton02).performClick();
        a.findViewById(R.id.phone_state_check).performClick();
        a.findViewById(R.id.set_btn).performClick();

        assertEquals(1, pref.getInt("SCREEN_NO", -1));
        // Clicking radioButton02 stored 2.
        assertEquals(2, pref.getInt("RADIOBUTTON_NO1", -1));
        assertEquals(120, pref.getInt("BRIGHTNESS_01_S1", -1));
        assertTrue(pref.getBoolean("PHONE_STATE_CHECK", false));
        // SHAKE_BRIGHT_CHECK comes out true here, where the second profile is on; in job6, with it
        // off, it comes out false.
        assertTrue(pref.getBoolean("SHAKE_BRIGHT_CHECK", false));
        // Unrooted, Set writes no CoDi key.
        assertFalse(pref.contains("CODI_ON_OPEN_CHECK"));
        Intent set = shadowOf(app).getNextStartedService();
        assertEquals("SET", set.getStringExtra("SERVICE_STATUS"));

        a.findViewById(R.id.radioButton_icon).performClick();
        a.findViewById(R.id.set_btn).performClick();
        // The icon button is stored as 9.
        assertEquals(9, pref.getInt("RADIOBUTTON_NO1", -1));
    }

    @Test
    public void job6_aSwitchedOffProfileFallsBackToTheFirst() {
        // The selected third profile has SPINNER_CHECK2 unset, so Set falls back to the first
        // profile, stores that switch as false, warns and moves the spinner to 0.
        pref.edit().putInt("SCREEN_NO", 2).putBoolean("SPINNER_CHECK1", false).commit();
        MainActivity a = open();
        a.findViewById(R.id.set_btn).performClick();

        assertEquals(0, pref.getInt("SCREEN_NO", -1));
        assertFalse(pref.getBoolean("SPINNER_CHECK2", true));
        assertFalse(pref.getBoolean("SHAKE_BRIGHT_CHECK", true));
        assertEquals(a.getString(R.string.warning_subfalse), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((Spinner) a.findViewById(R.id.spinner1)).getSelectedItemPosition());
    }

    @Test
    public void job7_oneRowPerMissingPermissionOpensItsSettingsPage() {
        AppOpsManager aom = app.getSystemService(AppOpsManager.class);
        // Only the overlay op is denied, so exactly one permission row is expected.
        shadowOf(aom).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(aom).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        shadowOf(aom).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        MainActivity a = open();

        LinearLayout rows = a.findViewById(R.id.activity_main_permission_row);
        assertEquals(1, rows.getChildCount());
        assertEquals(a.getString(R.string.overlay_help), ((TextView) rows.findViewById(R.id.permission_help)).getText().toString());
        assertEquals(a.getString(R.string.Button_denied_title), ((TextView) rows.findViewById(R.id.permission_btn)).getText().toString());
        rows.findViewById(R.id.permission_btn).performClick();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The settings intent points at this package by a package: URI.
        assertEquals("package:com.jp.ssipa.cosmoctl", settings.getDataString());
    }

    @Test
    public void job8_buttonsOpenTheListsAndTheSensorSettings() {
        MainActivity a = open();
        // Each button is paired by index with the PREF_KEY its list screen is opened with.
        int[] buttons = {R.id.autorotate_btn, R.id.media_volume_btn, R.id.backlight_k_btn};
        String[] keys = {"PREFKEY_EXCLUDE_V2", "PREFKEY_MEDIA_VOLUME", "PREFKEY_EXCLUDE_BK"};
        for (int i = 0; i < 3; i++) {
            a.findViewById(buttons[i]).performClick();
            Intent list = shadowOf(a).getNextStartedActivity();
            assertEquals(SettingExcludeForeActivity.class.getName(), list.getComponent().getClassName());
            assertEquals(keys[i], list.getStringExtra("PREF_KEY"));
        }
        a.findViewById(R.id.backlight_btn).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void job9_ratingDialogStoresTheAnswer() {
        MainActivity a = open();
        // A counter of 0 shows no dialog at start.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(a).clickMenuItem(R.id.action_rating);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.dialog_msg), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // AlertDialog button clicks are dispatched through a Handler, so the looper must run
        // before the stored answer can be seen.
        shadowOf(Looper.getMainLooper()).idle();
        // Negative stores -1.
        assertEquals(-1, pref.getInt("PLAYSTORE_CNT", 0));

        // A counter of 200 makes the dialog appear by itself when the activity opens.
        pref.edit().putInt("PLAYSTORE_CNT", 200).commit();
        a = open();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Neutral resets the counter to 0.
        assertEquals(0, pref.getInt("PLAYSTORE_CNT", -9));

        shadowOf(a).clickMenuItem(R.id.action_rating);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Positive stores -2 and opens the store page for this package.
        assertEquals(-2, pref.getInt("PLAYSTORE_CNT", 0));
        assertEquals("market://details?id=com.jp.ssipa.cosmoctl", shadowOf(a).getNextStartedActivity().getDataString());
    }
}
