/*
 * Prints the launcher activity's content views as a tree, one line per view with two spaces of
 * indent per level. It then hands BOOT_COMPLETED to MyReceiver, builds the service from the intent
 * the receiver started and prints that intent's status and the notification title. Nothing is
 * asserted; the run fails only if a step throws, for example when no launch intent or no
 * notification with id 1 exists.
 */
package com.jp.ssipa.cosmoctl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Starts the app under Robolectric, its host here: the launcher activity as the launcher opens
 * it, then the service as MyReceiver starts it on BOOT_COMPLETED. Prints what the screen and the
 * notification show. Run by the README's start command, not by `mvn -B test`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    static void print(View v, String indent) {
        // Views without an id print no name, and views with one print their resource entry name.
        String id = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId()) + " ";
        // CheckBox is also a TextView, so a checkbox line shows both its tick and its text.
        String state = v instanceof CheckBox ? (((CheckBox) v).isChecked() ? "[x] " : "[ ] ")
                : v instanceof SeekBar ? ((SeekBar) v).getProgress() + "/" + ((SeekBar) v).getMax() + " " : "";
        // Newlines become " | " so that each view stays on one printed line.
        String text = v instanceof TextView ? ((TextView) v).getText().toString().replace("\n", " | ") : "";
        System.out.println(indent + v.getClass().getSimpleName() + " " + id + state + text + (v.isEnabled() ? "" : " (disabled)"));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // Resolved from the manifest's launcher entry; if it is null, the next line throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("== Launcher opens " + launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        print(main.getWindow().getDecorView().findViewById(android.R.id.content), "");

        System.out.println("== BOOT_COMPLETED to MyReceiver");
        // Called directly instead of through a broadcast, so the service it starts is only
        // recorded, not run.
        new MyReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent boot = shadowOf(app).getNextStartedService();
        // The recorded intent is delivered by hand, with flags 0 and start id 1.
        ServiceController<MyService> service = Robolectric.buildService(MyService.class, boot).create().startCommand(0, 1);
        System.out.println("MyService started with " + boot.getStringExtra("SERVICE_STATUS") + ", notification: "
                + shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1).extras.getString("android.title"));
        // Destroying the service ends the run.
        service.destroy();
    }
}
