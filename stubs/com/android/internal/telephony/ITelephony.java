// Stand-in for the device's vendor telephony interface, whose phone service is the device's: only what RequestService calls.
package com.android.internal.telephony;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ITelephony extends IInterface {

    void setTransmitPower(int state) throws RemoteException;

    abstract class Stub extends Binder implements ITelephony {
        private static final String DESCRIPTOR = "com.android.internal.telephony.ITelephony";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Unlike generated AIDL stubs, a remote binder here yields null, not a proxy.
         */
        public static ITelephony asInterface(IBinder obj) {
            return obj == null ? null : (ITelephony) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
