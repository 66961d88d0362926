/*
 * Handles device-state broadcasts on a lowest-priority background thread and turns each one into a
 * transmit-power state sent to the phone service. onStart queues the intent with its start id on
 * the handler. handleMessage maps the action to one bit, sets or clears that bit in the state read
 * from ril.backoffstate, and then releases the start through
 * DeviceStateReceiver.finishStartingService. Requests run one at a time in arrival order because
 * they share one looper.
 */
package com.sec.app.TransmitPowerService;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.util.Log;

import com.android.internal.telephony.ITelephony;

public class RequestService extends Service {

    /**
     * Built in onCreate, so onStart depends on onCreate having run first.
     */
    private ServiceHandler mServiceHandler;
    private Looper mServiceLooper;

    @Override
    public void onCreate() {
        Log.v("RequestService", "Creating TransmitPowerService");

        HandlerThread thread = new HandlerThread("RequestService",
                Process.THREAD_PRIORITY_LOWEST);
        thread.start();

        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // A null intent carries no work, so that start is finished at once to let the service
        // stop.
        if (intent != null) {
            Log.v("RequestService", "Starting #" + startId + ": " + intent.getExtras());

            Message msg = mServiceHandler.obtainMessage();
            // startId travels in arg1 so the handler can release exactly this start when it is
            // done.
            msg.arg1 = startId;
            msg.obj = intent;
            mServiceHandler.sendMessage(msg);
        } else {
            DeviceStateReceiver.finishStartingService(this, startId);
        }
    }

    @Override
    public void onDestroy() {
        Log.v("RequestService", "Destroying TransmitPowerService");

        // Ends the worker thread's loop; messages still queued are not handled.
        mServiceLooper.quit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // Sets or clears the given bit in the current backoff state and passes it to the radio
    private void sendBackoffRequest(int backoffType, boolean enable) {
        ITelephony iPhone =
                ITelephony.Stub.asInterface(ServiceManager.checkService("phone"));
        // If no phone service is found, the request is skipped and the radio state is left
        // unchanged.
        if (iPhone == null) {
            Log.d("RequestService", "Can't get telephony service, skip backoff()");
            return;
        }
        // Defaults to 0 when the property is unset.
        int state = SystemProperties.getInt("ril.backoffstate", 0);
        // With state 0x0200, enabling 0x0400 gives 0x0600 and disabling 0x0200 gives 0x0000; all
        // other bits stay as read.
        int newState = enable ?
                state | backoffType : state & ~backoffType;
        try {
            iPhone.setTransmitPower(newState);
        } catch (RemoteException ex) {
            Log.d("RequestService", "Remote exception occurred during setTransmitPower");
        }
    }

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.v("RequestService", "Handling incoming message: " + msg);

            // Read before dispatch so finishStartingService below gets the id this message was
            // queued with.
            int serviceId = msg.arg1;
            Intent intent = (Intent)msg.obj;

            if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
                sendBackoffRequest(0x0400, true);
            } else if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
                sendBackoffRequest(0x0400, false);
            } else if (intent.getAction().equals("com.sec.android.contextaware.HEADSET_PLUG")) {
                // Only state 1 counts as plugged in; any other value, or a missing extra read as
                // 0, clears bit 0x0200.
                int state = intent.getIntExtra("state", 0);
                boolean isPluggedIn = state == 1;
                if (isPluggedIn) {
                    sendBackoffRequest(0x0200, true);
                } else {
                    sendBackoffRequest(0x0200, false);
                }
            } else if (intent.getAction().equals("com.samsung.UsbOtgCableConnection")) {
                String connect = intent.getStringExtra("Connect");
                // The comparison starts from the literal, so a null or missing "Connect" extra
                // clears bit 0x0800.
                if("On".equals(connect)){
                    sendBackoffRequest(0x0800, true);
                } else {
                    sendBackoffRequest(0x0800, false);
                }
            }

            // Reached for every message, including unmatched actions, so each start is released.
            DeviceStateReceiver.finishStartingService(RequestService.this, serviceId);
        }
    }
}
