/*
 * Forwards every broadcast that carries an action to RequestService, and gives that service a
 * matching call to stop itself once a request is done. Both calls hold the same lock, so a service
 * start and a stop never run at the same time.
 */
package com.sec.app.TransmitPowerService;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DeviceStateReceiver extends BroadcastReceiver {

    /**
     * Lock shared by beginStartingService and finishStartingService so that stopSelfResult cannot
     * interleave with a startService call.
     */
    static final Object mStartingServiceSync = new Object();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("DeviceStateReceiver", "onReceive");

        // Intents without an action are dropped here because the service picks its work by action
        // string.
        if ((intent == null) || (intent.getAction() == null)){
            Log.i("DeviceStateReceiver", "onReceive - intent is null");
            return;
        }

        // The same intent is reused, keeping its action and extras, with only its target component
        // changed.
        intent.setClass(context, RequestService.class);
        beginStartingService(context, intent);
    }

    public static void beginStartingService(Context context, Intent intent) {
        synchronized (mStartingServiceSync) {
            Log.v("DeviceStateReceiver", "beginStartingService");

            context.startService(intent);
        }
    }

    public static void finishStartingService(Service service, int startId) {
        synchronized (mStartingServiceSync) {
            Log.v("DeviceStateReceiver", "finishStartingService");

            // stopSelfResult stops the service only if startId is its most recent start, so a
            // start that arrived meanwhile keeps it running.
            service.stopSelfResult(startId);
        }
    }
}
