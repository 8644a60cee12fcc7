/*
 * A binder interface whose single call delivers a compile outcome to the client. On the calling
 * side, `Proxy` writes the descriptor token and the arguments into a parcel in a fixed order. On
 * the receiving side, `Stub` checks the token and reads them back in the same order before
 * invoking the local implementation. The boolean travels as an int, 1 or 0.
 */
package ctrip.android.hermes;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICompileAidlInterface extends IInterface {
	public void onHermesCompileDone(String productName,String businessPath, int statusCode, long costTime,boolean isIncremental)
			throws RemoteException;

	abstract class Stub extends Binder implements ICompileAidlInterface {
		/**
		 * Written by `writeInterfaceToken` and checked by `enforceInterface`, so both sides must
		 * use the same string.
		 */
		private static final String DESCRIPTOR = "ctrip.android.hermes.ICompileAidlInterface";

		/**
		 * Equals `IBinder.FIRST_CALL_TRANSACTION`, the first code available for user calls.
		 */
		static final int TRANSACTION_onHermesCompileDone = 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an ICompileAidlInterface interface,
		 * generating a proxy if needed.
		 */
		public static ICompileAidlInterface asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// An object in the same process is returned directly; a remote one is wrapped in a
			// `Proxy`.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ICompileAidlInterface))) {
				return ((ICompileAidlInterface) iin);
			}
			return new ICompileAidlInterface.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// Answers descriptor queries made by the binder framework.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_onHermesCompileDone: {
				data.enforceInterface(DESCRIPTOR);
				String target = data.readString();
				String path = data.readString();
				int code1 = data.readInt();
				long costTime = data.readLong();
				// Any nonzero int counts as true.
				boolean isIncremental = data.readInt()!= 0;
				this.onHermesCompileDone(target,path,code1,costTime,isIncremental);
				reply.writeNoException();
				return true;
			}
			}
			// Unknown codes fall through to `Binder`'s default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ICompileAidlInterface {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void onHermesCompileDone(String productName,String businessPath, int statusCode,
					long costTime,boolean isIncremental) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(productName);
					_data.writeString(businessPath);
					_data.writeInt(statusCode);
					_data.writeLong(costTime);
					_data.writeInt(isIncremental?1:0);
					// Flags 0 make this a blocking call; `readException` rethrows any exception
					// reported by the callee.
					mRemote.transact(Stub.TRANSACTION_onHermesCompileDone, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					// Both parcels go back to the pool even when the transaction throws.
					_reply.recycle();
					_data.recycle();
				}
			}
		}

	}
}
