// Stands in for the OpenVPN library's IOpenVPNServiceInternal (de.blinkt.openvpn.core), an AIDL
// interface, which is not available here. Written by hand; the app calls none of its methods, so
// it declares none.
package de.blinkt.openvpn.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IOpenVPNServiceInternal extends IInterface {

    abstract static class Stub extends Binder implements IOpenVPNServiceInternal {

        private static final String DESCRIPTOR = "de.blinkt.openvpn.core.IOpenVPNServiceInternal";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder; the local object when the binder is one, else a proxy for it.
         */
        public static IOpenVPNServiceInternal asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IOpenVPNServiceInternal) {
                return (IOpenVPNServiceInternal) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IOpenVPNServiceInternal {

            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }
        }
    }
}
