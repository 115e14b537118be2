/*
 * Tests MyService's root-shell jobs by reading what reaches a logged shell: keyboard-light and
 * backlight writes, the camera sound renames at boot, CoDi wake and sleep, and key capture after
 * screen off. shell reads the SU_LOG file in steps, with seen marking the lines already returned,
 * and await polls it while letting time pass. press writes fake key events into the SU_EVENTS file
 * for the capture to consume. MyService statics and threads persist between tests, so emptyShell
 * sets a known state before each test and stopThreads stops background work after it.
 */
package com.jp.ssipa.cosmoctl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.hardware.Sensor;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Root-shell jobs, run with stubs/su first on the PATH: it logs what reaches the shell. */
public class MyServiceRootTest extends ServiceTestBase {

    /**
     * Expected lines are compared as exact strings, so the spacing in these constants must stay as
     * it is, including the double spaces in KB_ON and after the redirect in the CoDi lines.
     */
    static final String KB_OFF = "dd if=/data/data/com.jp.ssipa.cosmoctl/files/cosmoctl_kboff of=/dev/input/event3";
    static final String KB_ON = "dd if=/data/data/com.jp.ssipa.cosmoctl/files/cosmoctl_kbon  of=/dev/input/event3";
    static final String CODI_ON = "echo 0 >  /proc/AEON_RESET_STM32";
    static final String CODI_SLEEP = "echo 1 >  /proc/AEON_RESET_STM32";

    final File suLog = new File(System.getenv("SU_LOG"));
    final File events = new File(System.getenv("SU_EVENTS"));
    final AudioManager audio = app.getSystemService(AudioManager.class);
    /**
     * Count of log lines already returned by shell; each test starts at 0, matching the log that
     * emptyShell has just deleted.
     */
    int seen;

    @Before
    public void emptyShell() {
        // Deleting both files keeps a previous test's lines and unread events out of this one.
        suLog.delete();
        events.delete();
        // These statics outlive a test, so they are set to a known value before each one.
        MyService.kb_night = MyService.kb_night_old = true;
        MyService.led_off_sw = true;
    }

    @After
    public void stopThreads() throws InterruptedException {
        if (MyService.thread_stopsyncpro != null) {
            // Interrupt and then join, so the thread has ended before the next test starts.
            MyService.thread_stopsyncpro.interrupt();
            MyService.thread_stopsyncpro.join();
        }
        MyService.stopProcess();
        idle(700);
    }

    /** What setBrightness_K writes for a keyboard light level: always off first, then level steps up. */
    static List<String> keyboardLight(int level) {
        // Example: level 3 gives five KB_OFF lines and then three KB_ON, eight in all; level 0
        // gives only the five off lines.
        List<String> lines = new ArrayList<>(Collections.nCopies(5, KB_OFF));
        lines.addAll(Collections.nCopies(level, KB_ON));
        return lines;
    }

    /** The command lines that reached the shell since the last call. */
    List<String> shell() throws IOException {
        // No log file yet means nothing has reached the shell.
        List<String> all = suLog.exists() ? Files.readAllLines(suLog.toPath()) : Collections.emptyList();
        // The returned lines are copied out of the sublist, so later reads do not change them.
        List<String> news = new ArrayList<>(all.subList(seen, all.size()));
        seen = all.size();
        return news;
    }

    /** Waits up to 3 s for a line to reach the shell; returns the lines that came meanwhile. */
    List<String> await(String line) throws IOException {
        List<String> lines = new ArrayList<>();
        // Runs up to 30 rounds of 100 ms and stops early once the line shows up; if it never does,
        // the lines are still returned and the caller's assert fails.
        for (int i = 0; i < 30 && !lines.contains(line); i++) {
            idle(100);
            lines.addAll(shell());
        }
        return lines;
    }

    /** Key presses as getevent prints them: down, sync, up, sync for each press. */
    void press(String... codes) throws IOException {
        StringBuilder lines = new StringBuilder();
        for (String code : codes) {
            // Each press is four lines, matching the four events that one getevent -c 4 call
            // reads.
            lines.append("/dev/input/event0: 0001 ").append(code).append(" 00000001\n/dev/input/event0: 0000 0000 00000000\n")
                    .append("/dev/input/event0: 0001 ").append(code).append(" 00000000\n/dev/input/event0: 0000 0000 00000000\n");
        }
        // All presses are written at once, overwriting the file.
        Files.writeString(events.toPath(), lines.toString());
    }

    @Test
    public void job3_testValuesReachTheKeyboardAndTheBacklight() throws IOException {
        pref.edit().putBoolean("BACKLIGHT_K_CHECK", true).putBoolean("BACKLIGHT_CHECK", true).commit();
        start("SET");
        idle(50);
        shell();
        // TEST_K with 3 writes the keyboard-light sequence for level 3 right away.
        start(status("TEST_K").putExtra("TESTVALUE", 3));
        assertEquals(keyboardLight(3), shell());

        for (String raw : new String[] {"cosmoctl_kbon", "cosmoctl_kboff"}) {
            int id = app.getResources().getIdentifier(raw, "raw", app.getPackageName());
            try (InputStream in = app.getResources().openRawResource(id)) {
                // The two raw resources are expected as byte-identical copies in the app's files
                // directory, the files the dd lines read.
                assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(app.getFilesDir(), raw).toPath()));
            }
        }

        start(status("TEST_S").putExtra("TESTVALUE", 120));
        // TEST_S with 120 writes the value straight to the backlight file.
        assertEquals(List.of("echo 120 > /sys/class/leds/lcd-backlight/brightness"), shell());
    }

    @Test
    public void job14_keyboardLightFollowsDayAndNight() throws IOException {
        pref.edit().putBoolean("BACKLIGHT_K_CHECK", true).putInt("BRIGHTNESS_01_K", 4).putInt("BRIGHTNESS_02_K", 1).commit();
        app.getSharedPreferences("PREFKEY_EXCLUDE_BK", 0).edit().putBoolean("com.example.game", true).commit();
        Sensor light = sensor(Sensor.TYPE_LIGHT);
        start("SET");
        idle(50);
        // Indexes 2 to 7 are the six lines of level 1, the night level, since no light reading has
        // arrived yet.
        assertEquals(keyboardLight(1), shell().subList(2, 8)); // night level at start, after "cd /" and CoDi on

        send(light, 500);
        idle(1100);
        assertEquals(List.of(), shell()); // 3 s hold-off after switching the night level on
        idle(2500);
        // After 3.6 s in all, the day level 4 follows: five off lines and four on.
        assertEquals(keyboardLight(4), shell());

        send(light, 0);
        idle(1100);
        // Going dark returns to the night level within 1.1 s, with no hold-off.
        assertEquals(keyboardLight(1), shell());

        foreground("com.example.game");
        send(light, 500);
        idle(4100);
        assertEquals(List.of(), shell()); // not for an excluded app

        screenOn(false);
        start("SCROFF");
        // Screen off writes level 0, which is only the five off lines.
        assertEquals(keyboardLight(0), shell());
    }

    @Test
    public void job19_bootRenamesTheCameraSounds() throws IOException {
        pref.edit().putBoolean("SOUND_MUTE_CHECK", true).commit();
        start("BOOT");
        List<String> lines = shell();
        int mount = lines.indexOf("mount -o rw,remount /dev/root /");
        // The remount is not the first line; the two renames checked here follow it, and the lines
        // between them are left unchecked.
        assertTrue(mount > 0);
        assertEquals("mv /system/media/audio/ui/VideoRecord.ogg  /system/media/audio/ui/VideoRecord.org", lines.get(mount + 1));
        assertEquals("mv /system/media/audio/ui/camera_focus.ogg /system/media/audio/ui/camera_focus.org", lines.get(mount + 4));
    }

    @Test
    public void job20_codiSleepsAfterOpeningAndClosing() throws Exception {
        pref.edit().putBoolean("CODI_ON_OPEN_CHECK", true).commit();
        MyService s = start("SET");
        shell();
        // 1.5 s after SET, no sleep line has come yet.
        idle(1500);
        assertFalse(shell().contains(CODI_SLEEP)); // 2 s after the screen came on
        List<String> lines = await(CODI_SLEEP);
        assertEquals(CODI_SLEEP, lines.get(0));
        // Sleep is the first line of that batch, and the LED write is expected six lines after it.
        assertEquals("echo 330 > /proc/aw9524_led_proc", lines.get(6));

        // The notification's button goes through MyReceiver and flips sleep on close.
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification.Action button = shadowOf(notifications).getNotification(1).actions[0];
        assertEquals(app.getString(R.string.notify_CoDi_mode2), button.title.toString());
        button.actionIntent.send();
        idle(0);
        Intent flip = shadowOf(app).getNextStartedService();
        // Other service starts may come first, so intents are skipped until the forwarded one.
        while (!"CODI_ON_CLOSE_TRUE".equals(flip.getStringExtra("SERVICE_STATUS"))) {
            flip = shadowOf(app).getNextStartedService();
        }
        // Handing the forwarded intent to the service stores the close option and flips the button
        // title.
        start(flip);
        assertTrue(pref.getBoolean("CODI_ON_CLOSE_CHECK", false));
        assertEquals(app.getString(R.string.notify_CoDi_mode1), shadowOf(notifications).getNotification(1).actions[0].title.toString());

        screenOn(false);
        shell();
        start("SCROFF");
        // With sleep on close, screen off starts the on-close thread, and the sleep line then
        // reaches the shell.
        assertTrue(MyService.thread_CoDi_onclose.isAlive());
        assertTrue(await(CODI_SLEEP).contains(CODI_SLEEP));

        // stopsyncpro wakes CoDi at once.
        start("stopsyncpro");
        assertTrue(shell().contains(CODI_ON));
        s.setCoDi(false);
        assertFalse(shell().contains(CODI_SLEEP)); // held off for 30 s

        // Destroying the service clears the thread reference and removes the logcat file through
        // the shell.
        service.destroy();
        service = null;
        assertNull(MyService.thread_CoDi_onclose);
        assertTrue(shell().contains("rm -f " + MyService.logcat_path));
    }

    @Test
    public void job20_ringingSwitchesCodiOn() throws IOException {
        pref.edit().putBoolean("CODI_ON_OPEN_CHECK", true).commit();
        screenOn(false);
        MyService s = start("SET");
        shell();
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle(0);
        // Ringing sends only the wake line.
        assertEquals(List.of(CODI_ON), shell());
        s.setCoDi(false);
        // While the phone rings, a sleep request writes nothing.
        assertEquals(List.of(), shell());

        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle(0);
        s.setCoDi(false);
        // Once the call state is idle again, the same request sleeps at once.
        assertEquals(CODI_SLEEP, shell().get(0));
    }

    /** Replays the presses to the key capture that starts after screen off; returns what reached the shell. */
    List<String> captureAfterScreenOff(String... codes) throws IOException {
        // Music volume is reset to 5 on each call, so the expected volumes count from 5.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        screenOn(false);
        start("SET");
        // Events are written before SCROFF, so the capture finds them waiting when it starts.
        press(codes);
        start("SCROFF");
        // Drops the lines from SET and SCROFF, so only the capture's own lines are checked.
        shell();
        idle(1300);
        assertFalse(shell().contains("getevent -c 4")); // capture starts 1.5 s after screen off
        // Waits up to 5 s for the capture to empty the event file and for setStopCapture to be
        // set.
        for (int i = 0; i < 50 && (events.length() > 0 || !MyService.setStopCapture); i++) {
            idle(100);
        }
        idle(800); // the double-press window
        assertFalse(MyService.isCaptureThread); // the empty event file ended it
        List<String> lines = shell();
        // One getevent call per press plus a last one that finds the file empty: two presses give
        // three.
        assertEquals(codes.length + 1, Collections.frequency(lines, "getevent -c 4"));
        return lines;
    }

    @Test
    public void job21_volumeUpOnceRaisesTwiceLowers() throws IOException {
        pref.edit().putBoolean("MEDIA_VOLKEY_CHECK", true).commit();
        captureAfterScreenOff("0073");
        // One press from 5 gives 6 and turns on media play mode.
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(MyService.mediaPlay_mode);

        captureAfterScreenOff("0073", "0073");
        // Two presses from 5 give 4.
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void job21_doublePressesDriveCodi() throws IOException {
        pref.edit().putBoolean("CODI_ON_OPEN_CHECK", true).commit();
        List<String> lines = captureAfterScreenOff("0072", "0072");
        // A double press of 0072 leaves the volume at 5 and wakes CoDi without putting it to
        // sleep.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(lines.contains(CODI_ON));
        assertFalse(lines.contains(CODI_SLEEP));

        // A double press of 0074 sends the sleep line and leaves the on-close thread running.
        assertTrue(captureAfterScreenOff("0074", "0074").contains(CODI_SLEEP));
        assertTrue(MyService.thread_CoDi_onclose.isAlive());
        service.destroy();
        service = null;
        assertNull(MyService.thread_CoDi_onclose);
    }
}
