/*
 * Defines a one-way Binder IPC interface with a single `send(int, Bundle)` call. `Stub` is the
 * receiving side. `asInterface` returns the local object when the binder lives in this process, or
 * wraps a remote binder in `Proxy`. `Proxy` writes the code and an optional `Bundle` into a
 * `Parcel`, and `onTransact` reads them back in the same order. Both sides check the same
 * descriptor string, so changing it on one side only makes `enforceInterface` reject calls.
 */
package app.resultreceiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IResultReceiver extends IInterface {
    void send(int i, Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IResultReceiver {

        public static class Proxy implements IResultReceiver {
            /**
             * Shared by every `Proxy` and read through `Stub.getDefaultImpl`.
             */
            public static IResultReceiver sDefaultImpl;
            public IBinder remote;

            public Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void send(int i, Bundle bundle) throws RemoteException {
                // Taken from the platform pool and returned in the finally block even when
                // `transact` throws.
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("android.support.v4.os.IResultReceiver");
                    parcelObtain.writeInt(i);
                    // A 1 or 0 flag precedes the `Bundle` so the receiver knows whether one
                    // follows; `onTransact` mirrors this and passes null for 0.
                    if (bundle != null) {
                        parcelObtain.writeInt(1);
                        bundle.writeToParcel(parcelObtain, 0);
                    } else {
                        parcelObtain.writeInt(0);
                    }
                    // One-way call; falls back to the default implementation when the transaction is not handled.
                    if (this.remote.transact(IBinder.FIRST_CALL_TRANSACTION, parcelObtain, null, IBinder.FLAG_ONEWAY) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    // The default implementation receives the original arguments rather than the
                    // parcel.
                    Stub.getDefaultImpl().send(i, bundle);
                } finally {
                    parcelObtain.recycle();
                }
            }
        }

        public Stub() {
            // Registers this object under the descriptor, so `queryLocalInterface` in the same
            // process returns it and `asInterface` skips `Proxy`.
            attachInterface(this, "android.support.v4.os.IResultReceiver");
        }

        public static IResultReceiver asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterfaceQueryLocalInterface = iBinder.queryLocalInterface("android.support.v4.os.IResultReceiver");
            // A same-process stub is returned directly, so calls skip parceling; any other binder
            // gets a `Proxy`. A null binder gave null above.
            if (iInterfaceQueryLocalInterface == null || !(iInterfaceQueryLocalInterface instanceof IResultReceiver)) {
                return new Proxy(iBinder);
            }
            return (IResultReceiver) iInterfaceQueryLocalInterface;
        }

        public static IResultReceiver getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // Only `FIRST_CALL_TRANSACTION` and `INTERFACE_TRANSACTION` are handled here; other
            // codes go to `Binder`'s default handling.
            if (i != IBinder.FIRST_CALL_TRANSACTION) {
                if (i != IBinder.INTERFACE_TRANSACTION) {
                    return super.onTransact(i, parcel, parcel2, i2);
                }
                // Answers a descriptor query by writing the name into the reply parcel.
                parcel2.writeString("android.support.v4.os.IResultReceiver");
                return true;
            }
            // Throws `SecurityException` when the caller's interface token differs from this
            // descriptor.
            parcel.enforceInterface("android.support.v4.os.IResultReceiver");
            // Reads the code, then the flag, then the `Bundle`, in the order `Proxy.send` wrote
            // them; nothing is written back because the call is one-way.
            send(parcel.readInt(), parcel.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel) : null);
            return true;
        }
    }
}
