package com.jp.ssipa.cosmoctl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyReceiver extends BroadcastReceiver {
    public MyReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A boot start sends BOOT. Any broadcast carrying SERVICE_STATUS is forwarded to the
        // service unchanged.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Intent intent2 = new Intent(context, MyService.class);
            intent2.putExtra("SERVICE_STATUS", "BOOT");
            // From Android O, a start from the background must use startForegroundService.
            if (cosmoctlCommon.isOREO) {
                context.startForegroundService(intent2);
            } else {
                context.startService(intent2);
            }
        }
        if (intent.getStringExtra("SERVICE_STATUS") != null) {
            Intent intent3 = new Intent(context, MyService.class);
            intent3.putExtra("SERVICE_STATUS", intent.getStringExtra("SERVICE_STATUS"));
            if (cosmoctlCommon.isOREO) {
                context.startForegroundService(intent3);
            } else {
                context.startService(intent3);
            }
        }
    }
}
