/*
 * Binder interface, in the shape AIDL generates, carrying one call, sensorControll(boolean), from
 * a client to a service. A client turns the IBinder it receives into an IRemoteLockService with
 * Stub.asInterface. In the same process this yields the Stub itself; otherwise it yields a Proxy
 * that writes the descriptor token and the flag as an int and calls transact with code 1. On the
 * service side Stub.onTransact checks the token, reads the int back as a boolean, calls the
 * implementation and writes a no-exception reply that the Proxy reads.
 */
package com.torlerio.whafflock.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteLockService extends IInterface {
    public void sensorControll(boolean response) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteLockService {
        /**
         * The same descriptor literal is written out at each use below, and every copy must match
         * on both sides, or enforceInterface rejects the token.
         */
        private static final String DESCRIPTOR = "com.torlerio.whafflock.service.IRemoteLockService";
        /**
         * Proxy and onTransact must agree on this code.
         */
        static final int TRANSACTION_sensorControll = 1;

        public Stub() {
            // Registers this object as the local implementation, so queryLocalInterface in
            // asInterface finds it for callers in the same process.
            this.attachInterface(this, "com.torlerio.whafflock.service.IRemoteLockService");
        }

        public static IRemoteLockService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.torlerio.whafflock.service.IRemoteLockService");
                // A local hit skips parceling entirely; a remote binder gets a new Proxy on every
                // call.
                return (IRemoteLockService) (iin != null && iin instanceof IRemoteLockService ? (IRemoteLockService) iin : new Proxy(obj));
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean result;
            switch (code) {
                // Answers the framework's descriptor query with the interface name.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.torlerio.whafflock.service.IRemoteLockService");
                    result = true;
                    break;
                case TRANSACTION_sensorControll /* 1 */:
                    data.enforceInterface("com.torlerio.whafflock.service.IRemoteLockService");
                    // Any nonzero int reads as true; the Proxy only ever writes 1 or 0.
                    this.sensorControll(0 != data.readInt());
                    reply.writeNoException();
                    result = true;
                    break;
                default:
                    // Unknown codes go to Binder, which handles its own system codes and returns
                    // false for the rest.
                    result = super.onTransact(code, data, reply, flags);
            }
            return result;
        }

        private static class Proxy implements IRemoteLockService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.torlerio.whafflock.service.IRemoteLockService";
            }

            public void sensorControll(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.torlerio.whafflock.service.IRemoteLockService");
                    _data.writeInt(enable ? 1 : 0);
                    // Flag 0 makes a blocking two-way call, so readException can rethrow an
                    // exception raised in the service.
                    this.mRemote.transact(TRANSACTION_sensorControll, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both parcels come from a pool and go back to it in finally, even when
                    // transact throws.
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }
}
