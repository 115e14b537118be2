/*
 * Tests MyService on an unrooted phone. Brightness is written to Settings.System from test values
 * and from the light sensor, live readings appear on the sensor screen, the foreground
 * notification is built, and listed apps get a fixed-orientation overlay. Further jobs: shakes
 * switch profile or control media, calls, camera mute, boot and forwarding through MyReceiver,
 * self-stop and debug output. Each test seeds PREFKEY_SETTINGS, starts the service with a
 * SERVICE_STATUS, feeds sensor samples or phone and foreground changes, and lets time pass with
 * idle. Results come from Settings, AudioManager, notifications, toasts, broadcasts, the log and
 * MyService statics.
 */
package com.jp.ssipa.cosmoctl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** The service's jobs on a phone without root (no su on this PATH). */
public class MyServiceTest extends ServiceTestBase {

    final AudioManager audio = app.getSystemService(AudioManager.class);

    /**
     * -1 means the setting was never written.
     */
    int brightness() {
        return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
    }

    Notification notification(int id) {
        // The tests read id 1 for the service's own notification and id 2 for the rating request.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    /** Still samples until every axis sum has dropped below 10, which re-arms the shake. */
    void still(Sensor accelerometer) {
        // Repeating the last sample from the statics keeps every axis unchanged, and four repeats
        // are what these tests need to re-arm the shake.
        for (int i = 0; i < 4; i++) {
            send(accelerometer, MyService.X_Gvalue_old, MyService.Y_Gvalue_old, MyService.Z_Gvalue_old);
        }
    }

    @Test
    public void job3_testValueWritesTheScreenBrightnessOnlyWithBacklightOn() {
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 77);
        // Without BACKLIGHT_CHECK, a TEST_S leaves the stored brightness at 77.
        start("TEST_S");
        assertEquals(77, brightness());

        pref.edit().putBoolean("BACKLIGHT_CHECK", true).commit();
        start(status("TEST_S").putExtra("TESTVALUE", 300));
        // With it, 300 is clamped to the top of the 0 to 255 range.
        assertEquals(255, brightness());
    }

    @Test
    public void job10_liveLuxAndShakeShowOnTheSensorScreenWhileItIsOpen() {
        pref.edit().putBoolean("BACKLIGHT_CHECK", true).putBoolean("SHAKE_BRIGHT_CHECK", true).putInt("SHAKE_THRESHOLD", 40).commit();
        Sensor light = sensor(Sensor.TYPE_LIGHT);
        Sensor accelerometer = sensor(Sensor.TYPE_ACCELEROMETER);
        // The sensor screen is built first, since the service writes to its static text views.
        Robolectric.buildActivity(SettingActivity.class).setup();
        // RESUME turns the live display on; PAUSE below turns it off.
        start("SETTINGACTIVITY_RESUME");
        send(light, 90);
        idle(0);
        TextView live = SettingActivity.txtv_Get_Lux_realvalue;
        assertEquals("90 [255]", live.getText().toString());
        send(accelerometer, 0, 0, 12);
        idle(0);
        assertEquals("12", SettingActivity.txtv_Get_G_realvalue.getText().toString());

        start("SETTINGACTIVITY_PAUSE");
        send(light, 500);
        idle(0);
        // After PAUSE a new reading leaves the text at its last value.
        assertEquals("90 [255]", live.getText().toString());
    }

    @Test
    public void job12_foregroundNotificationShowsTheProfileAndIcon() {
        pref.edit().putInt("SCREEN_NO", 1).putInt("RADIOBUTTON_NO1", 1).commit();
        MyService s = start("SET");
        Notification n = shadowOf(s).getLastForegroundNotification();
        // SCREEN_NO 1 is shown as Profile 2.
        assertEquals(" [Profile 2]", n.extras.getString(Notification.EXTRA_SUB_TEXT));
        assertEquals(app.getString(R.string.notify_text), n.extras.getString(Notification.EXTRA_TITLE));
        // RADIOBUTTON_NO1 1 picks notify_01 as the icon, and this notification has no action
        // buttons.
        assertEquals(R.drawable.notify_01, n.getSmallIcon().getResId());
        assertNull(n.actions);

        pref.edit().putBoolean("UPTIME_CHECK", true).putInt("RADIOBUTTON_NO1", 9).commit();
        // 1565 minutes is 26 h 5 min, shown as 1d 2h 5m and as 26h in all.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1565));
        start("SET");
        n = notification(1);
        assertEquals(android.os.Build.MODEL + app.getString(R.string.notify_uptime_text) + " 1d 2h 5m ( 26h )",
                n.extras.getString(Notification.EXTRA_TITLE));
        // Icon choice 9 uses the launcher mask.
        assertEquals(R.drawable.ic_launcher_mask, n.getSmallIcon().getResId());
    }

    @Test
    public void job13_lightSetsTheBrightnessOnTheLogScale() {
        pref.edit().putBoolean("BACKLIGHT_CHECK", true).putInt("BRIGHTNESS_01_S", 255).putInt("BRIGHTNESS_02_S", 20).commit();
        Sensor light = sensor(Sensor.TYPE_LIGHT);
        start("SET");
        idle(50);
        // Before any light reading, the stored BRIGHTNESS_02_S value 20 is set and the mode is
        // switched to manual.
        assertEquals(20, brightness());
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));

        send(light, 90);
        // Worked: 235 is 255 minus 20, the two stored limits, and log10(7510) - 1 ≈ 2.8756, so 1 *
        // 235 / 2.8756 + 20 ≈ 101.7, which comes out as 101.
        assertEquals(101, brightness()); // (log10(100) - 1) * 235 / (log10(7510) - 1) + 20
        send(light, 92);
        assertEquals(101, brightness()); // 102 is less than LUX_ACCURACY away
        send(light, 7500);
        // 7500 lux gives the top value: both logs are then log10(7510), so 235 + 20 = 255.
        assertEquals(255, brightness());

        // Screen on applies the last reading again after 1 s.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
        start("SCRON");
        idle(0);
        // Nothing is applied before the 1 s delay has passed.
        assertEquals(0, brightness());
        idle(1500);
        assertEquals(255, brightness());
    }

    @Test
    public void job15_fixedOrientationOfTheAppInFront() {
        pref.edit().putBoolean("AUTOROTATE_CHECK", true).commit();
        app.getSharedPreferences("PREFKEY_EXCLUDE_V2", 0).edit().putInt("com.example.maps", 1).commit();
        foreground("com.example.maps");
        MyService s = start("SET");
        // Lets 1.5 s pass, so the service sees the app in front before the overlay is checked.
        idle(1500);

        // The listed value 1 for this app becomes setting_rotate and is applied as a portrait
        // overlay.
        assertEquals(1, MyService.setting_rotate);
        assertEquals(1, overlays(s).size());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, overlays(s).get(0).screenOrientation);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, overlays(s).get(0).type);

        // A landscape request is refused while that app is in front.
        s.forceRotate(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, overlays(s).get(0).screenOrientation);

        foreground("com.example.notes");
        idle(1500);
        // An unlisted app in front gives -1.
        assertEquals(-1, MyService.setting_rotate);
        pref.edit().putBoolean("AUTOROTATE_CHECK", false).commit();
        start("SET");
        // With autorotate off, SET removes the overlay.
        assertTrue(overlays(s).isEmpty());
    }

    @Test
    public void job16_job24_shakeSwitchesToTheNextEnabledProfile() {
        pref.edit().putBoolean("BACKLIGHT_CHECK", true).putBoolean("SHAKE_BRIGHT_CHECK", true)
                .putBoolean("SPINNER_CHECK1", true).putInt("BRIGHTNESS_02_S1", 100).putInt("PLAYSTORE_CNT", 198).commit();
        Sensor accelerometer = sensor(Sensor.TYPE_ACCELEROMETER);
        Sensor light = sensor(Sensor.TYPE_LIGHT);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        start("SET");
        send(light, 0);
        // Drains the services started so far, so the next one read is the one the shake starts.
        while (shadowOf(app).getNextStartedService() != null) { }

        // The shake moves SCREEN_NO from 0 to 1, shows the profile toast, starts the service with
        // SET and counts 198 up to 199.
        send(accelerometer, 0, 0, 30);
        assertEquals(1, pref.getInt("SCREEN_NO", -1));
        assertEquals("CosmoCtl Profile 2", ShadowToast.getTextOfLatestToast());
        assertEquals("SET", shadowOf(app).getNextStartedService().getStringExtra("SERVICE_STATUS"));
        idle(0);
        // The open activity's spinner follows once the looper runs.
        assertEquals(1, ((Spinner) main.findViewById(R.id.spinner1)).getSelectedItemPosition());
        assertEquals(199, pref.getInt("PLAYSTORE_CNT", 0));
        assertNull(notification(2));
        start("SET");
        idle(50);
        // After the restart, with the light reading 0, the second profile's BRIGHTNESS_02_S1 value
        // 100 is set.
        assertEquals(100, brightness());

        still(accelerometer);
        // The next shake skips profile 3, whose switch is unset, and wraps to 0; the counter
        // reaching 200 posts notification 2.
        send(accelerometer, 0, 0, 0);
        assertEquals(0, pref.getInt("SCREEN_NO", -1)); // profile 3 is off
        assertEquals(200, pref.getInt("PLAYSTORE_CNT", 0));
        assertEquals(app.getString(R.string.dialog_msg), notification(2).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void job24_aNegativeCounterNeverCounts() {
        pref.edit().putBoolean("BACKLIGHT_CHECK", true).putBoolean("SHAKE_BRIGHT_CHECK", true).putInt("PLAYSTORE_CNT", -1).commit();
        Sensor accelerometer = sensor(Sensor.TYPE_ACCELEROMETER);
        start("SET");
        send(accelerometer, 0, 0, 30);
        assertEquals(-1, pref.getInt("PLAYSTORE_CNT", 0));
        // SCREEN_NO stays 0, since no other profile is on.
        assertEquals(0, pref.getInt("SCREEN_NO", 0));
    }

    @Test
    public void job17_screenOffShakesControlMedia() {
        pref.edit().putBoolean("MEDIA_VOLUME_CHECK", true).commit();
        Sensor accelerometer = sensor(Sensor.TYPE_ACCELEROMETER);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        start("SET");
        screenOn(false);
        // With the screen off, shakes control media instead of switching profile.
        start("SCROFF");

        send(accelerometer, 0, 0, 30);
        // The first shake raises music volume from 5 to 6.
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        still(accelerometer);
        send(accelerometer, 0, 30, 30);
        // The next shake, with samples (0, 30, 30), lowers it back to 5.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        still(accelerometer);
        send(accelerometer, 30, 30, 30);
        // Samples (30, 30, 30) enter media play mode and send no key yet.
        assertTrue(MyService.mediaPlay_mode);
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        still(accelerometer);
        send(accelerometer, 0, 30, 30);
        idle(0);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // In media play mode the next shake sends play/pause as a down and an up broadcast, and
        // the volume stays at 5.
        assertEquals(2, sent.size());
        KeyEvent down = sent.get(0).getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        KeyEvent up = sent.get(1).getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        assertEquals(Intent.ACTION_MEDIA_BUTTON, sent.get(0).getAction());
        assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, down.getKeyCode());
        assertEquals(KeyEvent.ACTION_DOWN, down.getAction());
        assertEquals(KeyEvent.ACTION_UP, up.getAction());
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        idle(10600);
        // Media play mode has ended 10.6 s later.
        assertFalse(MyService.mediaPlay_mode);
    }

    @Test
    public void job18_ringingVibratesAndAnsweringMaxesTheCallVolume() {
        pref.edit().putBoolean("PHONE_STATE_CHECK", true).putBoolean("VOICE_CALL_MAX_CHECK", true).commit();
        start("SET");
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        Vibrator vibrator = app.getSystemService(Vibrator.class);

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle(1000);
        // No vibration within the first second of ringing; by 3.5 s, one of 1000 ms has started.
        assertFalse(shadowOf(vibrator).isVibrating());
        idle(2500);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(1000, shadowOf(vibrator).getMilliseconds());

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        idle(0);
        // Answering stops the vibrate thread and sets the call volume to its maximum.
        assertFalse(MyService.isTimerVibeThread);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
    }

    @Test
    public void job19_cameraInFrontMutesAllSound() {
        pref.edit().putBoolean("SOUND_MUTE_CHECK", true).commit();
        foreground("com.mediatek.camera");
        start("SET");
        idle(1500);
        // Matched against the exact message logged under the service's tag.
        assertTrue(logged("masterMute true 成功"));

        foreground("com.example.notes");
        idle(1500);
        assertTrue(logged("masterMute false 成功"));
    }

    boolean logged(String line) {
        // The tag includes a trailing space, which must match exactly.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("cosmoctl ")) {
            if (item.msg.equals(line)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void job22_bootStartsTheServiceAndStatusesAreForwarded() {
        pref.edit().putBoolean("BACKLIGHT_CHECK", true).putInt("BRIGHTNESS_02_S", 30).commit();
        new MyReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent boot = shadowOf(app).getNextStartedService();
        assertEquals(MyService.class.getName(), boot.getComponent().getClassName());
        assertEquals("BOOT", boot.getStringExtra("SERVICE_STATUS"));
        // The boot broadcast starts exactly one service, with status BOOT.
        assertNull(shadowOf(app).getNextStartedService());

        new MyReceiver().onReceive(app, new Intent("any").putExtra("SERVICE_STATUS", "stopsyncpro"));
        // Any other intent carrying a SERVICE_STATUS extra is forwarded with the same status.
        assertEquals("stopsyncpro", shadowOf(app).getNextStartedService().getStringExtra("SERVICE_STATUS"));

        start("BOOT");
        idle(50);
        // BOOT sets the stored BRIGHTNESS_02_S value and posts notification 1.
        assertEquals(30, brightness());
        assertNotNull(notification(1));
    }

    @Test
    public void job23_theServiceStopsItselfWhenNoFeatureIsOn() {
        pref.edit().putBoolean("MEDIA_PLAYER_CHECK", false).commit();
        MyService s = start("SET");
        // With the media player box off and no other feature on, SET stops the service at once.
        assertTrue(shadowOf(s).isStoppedBySelf());
        service.destroy();
        service = null;
        idle(1500);
        // 1.5 s after destroy, nothing has restarted the service or left a notification.
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(notification(1));

        pref.edit().putBoolean("PHONE_STATE_CHECK", true).commit();
        s = start("SET");
        // Turning one feature on keeps the service running.
        assertFalse(shadowOf(s).isStoppedBySelf());
    }

    @Test
    public void job25_debugToastsAndTheLogFile() throws Exception {
        start("SET");
        // Without DEBUG_CHECK, no toast is shown and no log file is made.
        assertEquals(0, ShadowToast.shownToastCount());
        File log = new File(Environment.getExternalStorageDirectory(), "cosmoctl.log");
        assertFalse(log.exists());

        pref.edit().putBoolean("DEBUG_CHECK", true).commit();
        // The log file is created here before SET, and the status line is then checked to be in
        // it.
        log.createNewFile();
        start("SET");
        assertEquals("CosmoCtl onStartCommand SET", ShadowToast.getTextOfLatestToast());
        assertTrue(Files.readString(log.toPath()).contains(" service_status=SET\n"));
    }
}
