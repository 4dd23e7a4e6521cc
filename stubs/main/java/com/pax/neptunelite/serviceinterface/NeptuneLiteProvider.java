/* Stand-in for PAX Neptune Lite's NeptuneLiteProvider: the binder interface of the Neptune Lite
 * service (AIDL style: Stub on the service side, a proxy that transacts through the binder on the
 * client side). */
package com.pax.neptunelite.serviceinterface;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface NeptuneLiteProvider extends IInterface {

    /** Whether the service serves a client of this packed version at this API version. */
    boolean checkLevel(String packedVersion, String apiVer) throws RemoteException;

    /** Whether the files copied into the package's private storage are intact. */
    boolean validateCopiedFiles(String packageName) throws RemoteException;

    abstract class Stub extends Binder implements NeptuneLiteProvider {
        static final String DESCRIPTOR = "com.pax.neptunelite.serviceinterface.NeptuneLiteProvider";
        static final int TRANSACTION_checkLevel = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_validateCopiedFiles = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static NeptuneLiteProvider asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof NeptuneLiteProvider) {
                return (NeptuneLiteProvider) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_checkLevel && code != TRANSACTION_validateCopiedFiles) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            boolean result = code == TRANSACTION_checkLevel
                    ? checkLevel(data.readString(), data.readString())
                    : validateCopiedFiles(data.readString());
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            return true;
        }

        private static class Proxy implements NeptuneLiteProvider {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean checkLevel(String packedVersion, String apiVer) throws RemoteException {
                return call(TRANSACTION_checkLevel, packedVersion, apiVer);
            }

            @Override
            public boolean validateCopiedFiles(String packageName) throws RemoteException {
                return call(TRANSACTION_validateCopiedFiles, packageName);
            }

            private boolean call(int code, String... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    for (String arg : args) {
                        data.writeString(arg);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
