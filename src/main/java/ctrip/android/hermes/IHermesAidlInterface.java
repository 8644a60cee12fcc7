/*
 * Binder interface for driving a remote Hermes compile service: set the cache root, run, query,
 * stop or remove compile tasks, register one completion callback and end the compile process. On
 * the service side the Stub turns incoming transactions back into these calls; on the client side
 * its Proxy packs each call into a Parcel. Both sides must agree on the descriptor, the
 * transaction codes and the order in which each argument is written and read. Every call is a
 * blocking two-way transaction, and boolean results travel as an int, 1 for true.
 */
package ctrip.android.hermes;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * HermesService对外的编译接口
 */
public interface IHermesAidlInterface extends IInterface {
	void setGlobalHermesBuildCacheRoot(String cachePath) throws RemoteException;

	boolean isIncrementalCompiling(String productName, String businessPath) throws RemoteException;

	void removeCompileTask(String productName, String propertiesPath) throws RemoteException;

	void unregisterCompileDone() throws RemoteException;

	void registerCompileDone(ICompileAidlInterface compileCallback) throws RemoteException;

	void stopAllTaskAndProcess() throws RemoteException;

	void stopCompileTaskAndProcess(String productName, String propertiesPath) throws RemoteException;

	void exitCompileProcess() throws RemoteException;

	boolean runCompileTask(String productName, String businessPath, boolean isIncremental) throws RemoteException;

	abstract class Stub extends Binder implements IHermesAidlInterface {
		/**
		 * The Proxy writes this token and enforceInterface checks it, so both processes must use
		 * the same string.
		 */
		private static final String DESCRIPTOR = "ctrip.android.hermes.IHermesAidlInterface";

		/**
		 * The codes run without gaps from 1 to 9, and onTransact's range check relies on that; a
		 * new method needs the next code and a wider check.
		 */
		static final int TRANSACTION_setGlobalHermesBuildCacheRoot = 1;
		static final int TRANSACTION_isIncrementalCompiling = 2;
		static final int TRANSACTION_removeCompileTask = 3;
		static final int TRANSACTION_unregisterCompileDone = 4;
		static final int TRANSACTION_registerCompileDone = 5;
		static final int TRANSACTION_stopAllTaskAndProcess = 6;
		static final int TRANSACTION_stopCompileTaskAndProcess = 7;
		static final int TRANSACTION_exitCompileProcess = 8;
		static final int TRANSACTION_runCompileTask = 9;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * In the same process queryLocalInterface returns the Stub itself and calls are direct;
		 * otherwise calls go through a Proxy over the binder.
		 */
		public static IHermesAidlInterface asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IHermesAidlInterface) {
				return (IHermesAidlInterface) iin;
			}
			return new IHermesAidlInterface.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// INTERFACE_TRANSACTION asks for the descriptor and is answered without a token check.
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Codes outside 1 to 9 go to Binder's own handling.
			if (code < TRANSACTION_setGlobalHermesBuildCacheRoot || code > TRANSACTION_runCompileTask) {
				return super.onTransact(code, data, reply, flags);
			}
			// Throws SecurityException if the caller's token differs from DESCRIPTOR.
			data.enforceInterface(DESCRIPTOR);
			switch (code) {
			case TRANSACTION_setGlobalHermesBuildCacheRoot:
				setGlobalHermesBuildCacheRoot(data.readString());
				break;
			case TRANSACTION_isIncrementalCompiling: {
				// Reads in the Proxy's write order: the product name, then the business path.
				boolean result = isIncrementalCompiling(data.readString(), data.readString());
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_removeCompileTask:
				removeCompileTask(data.readString(), data.readString());
				break;
			case TRANSACTION_unregisterCompileDone:
				unregisterCompileDone();
				break;
			case TRANSACTION_registerCompileDone:
				// Wraps the caller's binder so the service can call back into the client.
				registerCompileDone(ICompileAidlInterface.Stub.asInterface(data.readStrongBinder()));
				break;
			case TRANSACTION_stopAllTaskAndProcess:
				stopAllTaskAndProcess();
				break;
			case TRANSACTION_stopCompileTaskAndProcess:
				stopCompileTaskAndProcess(data.readString(), data.readString());
				break;
			case TRANSACTION_exitCompileProcess:
				exitCompileProcess();
				break;
			// After the range check only code 9 reaches this point: two strings, then the
			// incremental flag as an int.
			default: {
				boolean result = runCompileTask(data.readString(), data.readString(), data.readInt() != 0);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			}
			// Void calls still write an empty exception header, which the Proxy's readException
			// consumes.
			reply.writeNoException();
			return true;
		}

		private static class Proxy implements IHermesAidlInterface {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/**
			 * Writes the interface token and the given strings, calls the remote side and returns
			 * its reply int, or 0 when the call has no result.
			 */
			private int call(int code, IBinder binder, boolean hasResult, Object... args) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					for (Object arg : args) {
						if (arg instanceof Boolean) {
							data.writeInt((Boolean) arg ? 1 : 0);
						} else {
							data.writeString((String) arg);
						}
					}
					// The callback binder, when one is given, goes after all the arguments.
					if (binder != null) {
						data.writeStrongBinder(binder);
					}
					// Flag 0 makes a blocking call that returns only after the remote side
					// replies.
					mRemote.transact(code, data, reply, 0);
					// Rethrows any exception the service wrote into the reply.
					reply.readException();
					return hasResult ? reply.readInt() : 0;
				} finally {
					// Both parcels return to the pool even when the call throws.
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setGlobalHermesBuildCacheRoot(String cachePath) throws RemoteException {
				call(TRANSACTION_setGlobalHermesBuildCacheRoot, null, false, cachePath);
			}

			@Override
			public boolean isIncrementalCompiling(String productName, String businessPath) throws RemoteException {
				return call(TRANSACTION_isIncrementalCompiling, null, true, productName, businessPath) != 0;
			}

			@Override
			public void removeCompileTask(String productName, String propertiesPath) throws RemoteException {
				call(TRANSACTION_removeCompileTask, null, false, productName, propertiesPath);
			}

			@Override
			public void unregisterCompileDone() throws RemoteException {
				call(TRANSACTION_unregisterCompileDone, null, false);
			}

			@Override
			public void registerCompileDone(ICompileAidlInterface compileCallback) throws RemoteException {
				// A null callback sends no binder at all.
				call(TRANSACTION_registerCompileDone, compileCallback == null ? null : compileCallback.asBinder(), false);
			}

			@Override
			public void stopAllTaskAndProcess() throws RemoteException {
				call(TRANSACTION_stopAllTaskAndProcess, null, false);
			}

			@Override
			public void stopCompileTaskAndProcess(String productName, String propertiesPath) throws RemoteException {
				call(TRANSACTION_stopCompileTaskAndProcess, null, false, productName, propertiesPath);
			}

			@Override
			public void exitCompileProcess() throws RemoteException {
				call(TRANSACTION_exitCompileProcess, null, false);
			}

			@Override
			public boolean runCompileTask(String productName, String businessPath, boolean isIncremental) throws RemoteException {
				return call(TRANSACTION_runCompileTask, null, true, productName, businessPath, isIncremental) != 0;
			}
		}
	}
}
