/*
 * Defines a binder IPC contract for six push-service commands. Stub.asInterface turns an IBinder
 * into a PushInterface: a same-process caller gets the Stub implementation itself, any other
 * caller gets a Proxy. The Proxy writes the interface token and arguments into a Parcel and calls
 * transact with a fixed code. On the service side, Stub.onTransact checks the token, reads the
 * arguments in the order they were written, calls the abstract method a subclass implements, and
 * writes a success reply. The codes and argument order form the wire format, so both ends must
 * agree on them exactly.
 */
package ctrip.android.pushsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PushInterface extends IInterface
{
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends Binder implements PushInterface
	{
		/**
		 * Each code identifies one method on the wire; the values, not the declaration order, must
		 * match between Proxy and Stub. They run from IBinder.FIRST_CALL_TRANSACTION (1) up to 6.
		 */
		static final int TRANSACTION_enableLog = 3;
		static final int TRANSACTION_registerApp = 2;
		static final int TRANSACTION_registerNotification = 6;
		static final int TRANSACTION_reportApp = 5;
		static final int TRANSACTION_setEnv = 4;
		static final int TRANSACTION_setServerConfig = 1;
		/**
		 * Interface token written by every Proxy call and checked by enforceInterface; also the
		 * key under which attachInterface registers this stub.
		 */
		private static final String DESCRIPTOR = "ctrip.android.pushsdk.PushInterface";

		/** Construct the stub and attach it to the interface. */
		public Stub()
		{
			// Registering lets queryLocalInterface on this binder return the stub, so asInterface
			// can skip marshalling for same-process callers.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into a PushInterface interface,
		 * generating a proxy if needed.
		 */
		public static PushInterface asInterface(IBinder obj)
		{
			if ((obj == null))
			{
				return null;
			}
			// Non-null only when obj is a local binder attached under the same descriptor; a
			// remote binder yields null and is wrapped in a Proxy.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof PushInterface)))
			{
				return ((PushInterface) iin);
			}
			return new PushInterface.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}

		@Override
		public boolean onTransact(final int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			switch (code)
			{
			// INTERFACE_TRANSACTION is the framework's descriptor query; it is answered with the
			// descriptor and no token check.
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_setServerConfig:
			{
				// enforceInterface throws SecurityException if the caller's token differs, so a
				// mismatched client fails before any argument is read.
				data.enforceInterface(DESCRIPTOR);
				// Reads must mirror the writes in Proxy.setServerConfig: a string, then an int.
				final String serverIP = data.readString();
				final int serverPort = data.readInt();
				this.setServerConfig(serverIP, serverPort);
				// Marks success in the reply; the Proxy consumes this marker with readException.
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_registerApp:
			{
				data.enforceInterface(DESCRIPTOR);
				final String appID = data.readString();
				final String appKey = data.readString();
				this.registerApp(appID, appKey);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_enableLog:
			{
				data.enforceInterface(DESCRIPTOR);
				// Booleans travel as an int; any nonzero value counts as true, matching the 1/0
				// the Proxy writes.
				this.enableLog(data.readInt() != 0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setEnv:
			{
				data.enforceInterface(DESCRIPTOR);
				// Order is the int env, then the strings acid, uid and pid, as Proxy.setEnv writes
				// them.
				final int env = data.readInt();
				final String acid = data.readString();
				final String uid = data.readString();
				final String pid = data.readString();
				this.setEnv(env, acid, uid, pid);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_reportApp:
			{
				data.enforceInterface(DESCRIPTOR);
				final String key = data.readString();
				final String value = data.readString();
				this.reportApp(key, value);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_registerNotification:
			{
				data.enforceInterface(DESCRIPTOR);
				final String contentTitle = data.readString();
				final String contentText = data.readString();
				final String iconName = data.readString();
				this.registerNotification(contentTitle, contentText, iconName);
				reply.writeNoException();
				return true;
			}
			}
			// Unknown codes go to Binder's default handling, which also covers framework-level
			// codes.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Client-side implementation for a binder in another process; its only state is the remote
		 * binder.
		 */
		private static class Proxy implements PushInterface
		{
			private IBinder mRemote;

			Proxy(IBinder remote)
			{
				mRemote = remote;
			}

			@Override
			public IBinder asBinder()
			{
				return mRemote;
			}

			@Override
			public void enableLog(final boolean enable) throws RemoteException
			{
				// Parcels come from a shared pool; recycling both in finally returns them even
				// when transact or readException throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(((enable) ? 1 : 0));
					// Flags 0 makes the call synchronous: the caller blocks until the service has
					// run the method and replied.
					mRemote.transact(Stub.TRANSACTION_enableLog, _data, _reply, 0);
					// Rethrows an exception the service wrote into the reply; returns normally
					// after writeNoException.
					_reply.readException();
				} finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Not part of the interface; returns the same token written on every call.
			 */
			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}

			@Override
			public void registerApp(final String appID, final String appKey) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(appID);
					_data.writeString(appKey);
					mRemote.transact(Stub.TRANSACTION_registerApp, _data, _reply, 0);
					_reply.readException();
				} finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void registerNotification(final String contentTitle, final String contentText, final String iconName) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(contentTitle);
					_data.writeString(contentText);
					_data.writeString(iconName);
					mRemote.transact(Stub.TRANSACTION_registerNotification, _data, _reply, 0);
					_reply.readException();
				} finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void reportApp(final String key, final String value) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(key);
					_data.writeString(value);
					mRemote.transact(Stub.TRANSACTION_reportApp, _data, _reply, 0);
					_reply.readException();
				} finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setEnv(final int env, final String acid, final String uid, final String pid) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(env);
					_data.writeString(acid);
					_data.writeString(uid);
					_data.writeString(pid);
					mRemote.transact(Stub.TRANSACTION_setEnv, _data, _reply, 0);
					_reply.readException();
				} finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setServerConfig(final String serverIP, final int serverPort) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(serverIP);
					_data.writeInt(serverPort);
					mRemote.transact(Stub.TRANSACTION_setServerConfig, _data, _reply, 0);
					_reply.readException();
				} finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	/**
	 * Each method maps to one transaction code; all return void and throw RemoteException when the
	 * binder call fails, for example if the service process has died.
	 */
	void enableLog(boolean enable) throws RemoteException;

	void registerApp(String appID, String appKey) throws RemoteException;

	void registerNotification(String contentTitle, String contentText, String iconName) throws RemoteException;

	void reportApp(String key, String value) throws RemoteException;

	void setEnv(int env, String acid, String uid, String pid) throws RemoteException;

	void setServerConfig(String serverIP, int serverPort) throws RemoteException;
}
