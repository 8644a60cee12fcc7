/*
 * Declares the installer callback and its Binder stub. A remote caller sends transaction 1
 * carrying the interface token, an int result code and a string message. Stub.onTransact checks
 * the token, reads the two values in that order and hands them to the subclass's onFinished. Any
 * other transaction code falls through to Binder's default handling.
 */
package com.huawei.ohos.localability.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback the bundle installer calls once an install or uninstall has finished.
 */
public interface IInstallerCallback extends IInterface {

    /**
     * Called with the installer's result; 0 means success.
     *
     * @param resultCode result code
     * @param resultMsg result message
     */
    void onFinished(int resultCode, String resultMsg) throws RemoteException;

    /**
     * Local side of the callback: unpacks the installer's transaction and calls onFinished.
     */
    abstract class Stub extends Binder implements IInstallerCallback {
        public static final String DESCRIPTOR = "OHOS.Appexecfwk.IStatusReceiver";

        public static final int TRANSACTION_ON_FINISHED = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_ON_FINISHED) {
                // Throws SecurityException when the caller wrote a different interface token, so
                // the reads below run only on a matching parcel.
                data.enforceInterface(DESCRIPTOR);
                int resultCode = data.readInt();
                String resultMsg = data.readString();
                onFinished(resultCode, resultMsg);
                if (reply != null) {
                    reply.writeNoException();
                }
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
