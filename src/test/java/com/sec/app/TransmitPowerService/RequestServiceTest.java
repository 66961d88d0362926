/*
 * Drives each device-state broadcast through DeviceStateReceiver into RequestService and checks
 * the backoff state that reaches the phone service. setUp registers a phone binder that records
 * every setTransmitPower value in ril.backoffstate and seeds that property with 1. send() runs the
 * receiver on the main looper, builds the service it asked to start with start id 7, drains the
 * service's own looper, and then reads the property back. The other tests cover an intent with no
 * action, an unavailable phone service and a null restart intent.
 */
package com.sec.app.TransmitPowerService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;
import com.android.internal.telephony.ITelephony;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RequestServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The stand-in phone service keeps each state in ril.backoffstate, as the radio does
        ShadowServiceManager.addBinderService("phone", ITelephony.class, new ITelephony.Stub() {
            @Override
            public void setTransmitPower(int state) {
                SystemProperties.set("ril.backoffstate", String.valueOf(state));
            }
        });
        ShadowServiceManager.setServiceAvailability("phone", true);
        // The seed of 1 lets noPhoneServiceStillStops detect that nothing was written, since it
        // expects the value to stay at 1.
        SystemProperties.set("ril.backoffstate", "1");
    }

    // Broadcasts the intent, runs the service that the receiver started, and returns the backoff state
    private int send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        RequestService service = Robolectric.buildService(RequestService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 7).get();
        // The service's work runs on the looper held in mServiceLooper, not the main one, so until
        // that looper is idled the property would still hold its previous value.
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
        assertEquals(7, shadowOf(service).getStopSelfResultId());
        return SystemProperties.getInt("ril.backoffstate", 0);
    }

    @Test
    public void charger() {
        // Each expected value keeps 0x0001 plus one device bit (0x0400 charger, 0x0200 headset,
        // 0x0800 OTG), and disconnecting leaves 0x0001 again.
        assertEquals(0x0401, send(new Intent(Intent.ACTION_POWER_CONNECTED)));
        assertEquals(0x0001, send(new Intent(Intent.ACTION_POWER_DISCONNECTED)));
    }

    @Test
    public void headset() {
        String action = "com.sec.android.contextaware.HEADSET_PLUG";
        assertEquals(0x0201, send(new Intent(action).putExtra("state", 1)));
        // A state other than 1, here 2, is expected to clear the headset bit.
        assertEquals(0x0001, send(new Intent(action).putExtra("state", 2)));
    }

    @Test
    public void usbOtgCable() {
        String action = "com.samsung.UsbOtgCableConnection";
        assertEquals(0x0801, send(new Intent(action).putExtra("Connect", "On")));
        assertEquals(0x0001, send(new Intent(action).putExtra("Connect", "Off")));
    }

    @Test
    public void noActionStartsNothing() {
        new DeviceStateReceiver().onReceive(app, new Intent());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void noPhoneServiceStillStops() {
        // Even with no phone service, send still requires stopSelfResult(7), and the property
        // keeps its seeded 1.
        ShadowServiceManager.setServiceAvailability("phone", false);
        assertEquals(1, send(new Intent(Intent.ACTION_POWER_CONNECTED)));
    }

    @Test
    public void restartWithoutIntentStops() {
        RequestService service = Robolectric.setupService(RequestService.class);
        // A null intent must still end in stopSelfResult for id 8, without sending any state.
        service.onStart(null, 8);
        assertEquals(8, shadowOf(service).getStopSelfResultId());
    }
}
