/*
 * Starts MyService with status BOOT when the device finishes booting, and passes any
 * SERVICE_STATUS extra from a received intent on to MyService; both use a foreground start when
 * cosmoctlCommon.isOREO is set.
 */
package com.jp.ssipa.cosmoctl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyReceiver extends BroadcastReceiver {
    public MyReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Intent serviceIntent = new Intent(context, MyService.class);
            serviceIntent.putExtra("SERVICE_STATUS", "BOOT");
            if (cosmoctlCommon.isOREO) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        }
        // This is checked separately from the boot test, so a boot intent that also carries
        // SERVICE_STATUS starts the service twice.
        if (intent.getStringExtra("SERVICE_STATUS") != null) {
            Intent serviceIntent = new Intent(context, MyService.class);
            serviceIntent.putExtra("SERVICE_STATUS", intent.getStringExtra("SERVICE_STATUS"));
            if (cosmoctlCommon.isOREO) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        }
    }
}
