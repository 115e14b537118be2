/*
 * Base for Robolectric tests of MyService. Before each test it resets the service's static fields
 * and marks the screen interactive, and after each it destroys the service and clears the
 * vibration-thread flag. Subclasses drive the service through start, which builds and creates it
 * on the first intent and sends every intent as a numbered start command, and through idle, which
 * waits real time and then drains the main looper. Other helpers register shadow sensors and push
 * events to their listeners, read the overlay views the service added to its window manager, and
 * feed usage events for the foreground check.
 */
package com.jp.ssipa.cosmoctl;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/** Runs MyService as Android does: service intents, sensor events, screen and usage state. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTestBase {

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is Context.MODE_PRIVATE; this is the settings file the tests write into before
     * starting the service.
     */
    final SharedPreferences pref = app.getSharedPreferences("PREFKEY_SETTINGS", 0);
    final SensorManager sensors = app.getSystemService(SensorManager.class);
    /**
     * Stays null until the first start call, which is what decides between creating the service
     * and only sending a command to it.
     */
    ServiceController<MyService> service;
    /**
     * JUnit makes a new instance for each test, so the ids given to start commands run 1, 2, 3
     * within a test.
     */
    int startId;

    @Before
    public void freshStatics() {
        // The service keeps its state in statics, which outlive one test in this class loader.
        MyService.mediaPlay_mode = false;
        MyService.shake_sw_X = MyService.shake_sw_Y = MyService.shake_sw_Z = true;
        MyService.X_Gvalue_old = MyService.Y_Gvalue_old = MyService.Z_Gvalue_old = 0;
        // Fresh six-slot arrays replace any that an earlier test filled, so no old readings carry
        // over.
        MyService.X_Gvalue = new int[6];
        MyService.Y_Gvalue = new int[6];
        MyService.Z_Gvalue = new int[6];
        MyService.forePackageName_cur = "";
        MyService.setting_rotate = -1;
        MyService.rota = 0;
        MyService.brightness_value_old = 255;
        // Puts the stored time 60000 ms before now, so any elapsed-time comparison against it
        // begins at least a minute old.
        MyService.old_time = System.currentTimeMillis() - 60000L;
        // Tests that need the screen off call screenOn(false) after this.
        screenOn(true);
    }

    @After
    public void stopService() {
        if (service != null) {
            // Destroy runs the service's onDestroy, so the next test starts from a new controller.
            service.destroy();
        }
        // A static flag outlives the service object, so it is cleared separately after destroy.
        MyService.isTimerVibeThread = false;
    }

    void screenOn(boolean on) {
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(on);
    }

    Intent status(String status) {
        return new Intent(app, MyService.class).putExtra("SERVICE_STATUS", status);
    }

    MyService start(String status) {
        return start(status(status));
    }

    /** Delivers a service intent as Android does: the first one creates the service. */
    MyService start(Intent intent) {
        if (service == null) {
            service = Robolectric.buildService(MyService.class, intent).create();
        }
        // Flags are 0 and the id is pre-incremented, so the first intent goes out as id 1; idle(0)
        // then runs anything the command posted, without waiting.
        service.withIntent(intent).startCommand(0, ++startId);
        idle(0);
        return service.get();
    }

    /** Lets real time pass for the service's timers, then runs what they posted. */
    static void idle(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt is turned into a test failure instead of being ignored.
            throw new AssertionError(e);
        }
        // Runs every task already due on the main looper, including those that timers posted
        // during the sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    Sensor sensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        // Only a sensor added to the shadow manager is returned when the service looks up sensors
        // of this type.
        shadowOf(sensors).addSensor(sensor);
        return sensor;
    }

    void send(Sensor sensor, float... values) {
        // Delivered synchronously to each listener currently registered on the manager, whatever
        // sensor it registered for.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
    }

    /** The layout parameters of the service's orientation overlays now on the screen. */
    static List<WindowManager.LayoutParams> overlays(MyService s) {
        List<WindowManager.LayoutParams> params = new ArrayList<>();
        // The shadow window manager lists the views added and not yet removed, so the list shows
        // only the overlays shown right now.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(s.windowManager)).getViews()) {
            params.add((WindowManager.LayoutParams) view.getLayoutParams());
        }
        return params;
    }

    /** Grants usage access and brings an app to the front, as the usage events tell the poll. */
    void foreground(String packageName) {
        // Usage access is granted through app ops for this app's uid and package.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The event is stamped with the current time, so a poll that reads recent events sees it.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent()
                .setPackage(packageName).setClass(packageName + ".Main").setTimeStamp(System.currentTimeMillis())
                .setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
    }
}
