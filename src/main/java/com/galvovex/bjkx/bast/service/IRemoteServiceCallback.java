/*
 * Carries a one-way status-change notification between processes through Android Binder. The
 * receiving side extends Stub, whose onTransact unpacks two ints and calls notifyStatusChanged on
 * itself. The sending side gets an IRemoteServiceCallback from asInterface, which packs the same
 * two ints into a Parcel. Both sides must agree on the descriptor, the transaction code and the
 * order of the ints.
 */
package com.galvovex.bjkx.bast.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteServiceCallback extends IInterface {

	/**
	 * 状态发生变更
	 * 
	 * @param oldStatus
	 * @param newStatus
	 * @throws RemoteException
	 */
	void notifyStatusChanged(int oldStatus, int newStatus)
			throws RemoteException;

	public abstract class Stub extends Binder implements
			IRemoteServiceCallback {

		/**
		 * Proxy writes this as the interface token, enforceInterface checks it and
		 * INTERFACE_TRANSACTION returns it, so it must be identical at both ends.
		 */
		private static final String DESCRIPTOR = "com.galvovex.bjkx.bast.service.IRemoteServiceCallback";

		/**
		 * Construct the stub and attach it to the interface.
		 */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IRemoteServiceCallback interface,
		 * generating a proxy if needed.
		 */
		public static IRemoteServiceCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// queryLocalInterface yields the Stub itself only when the binder lives in this
			// process; calls then go straight to it without parceling.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null)) && (iin instanceof IRemoteServiceCallback)) {
				return (IRemoteServiceCallback) iin;
			}
			return new Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		final static int TRANSACTION_notifyStatusChanged = IBinder.FIRST_CALL_TRANSACTION;

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_notifyStatusChanged: {
				data.enforceInterface(DESCRIPTOR);
				// The read order must match the write order in Proxy: the old status first, then
				// the new one.
				int _arg0 = data.readInt();
				int _arg1 = data.readInt();
				this.notifyStatusChanged(_arg0, _arg1);
				return true;
			}
			default:
				break;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IRemoteServiceCallback {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			public void notifyStatusChanged(int type, int data)
					throws RemoteException {
				android.os.Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(type);
					_data.writeInt(data);
					// FLAG_ONEWAY with a null reply makes transact return without waiting for the
					// receiver, so nothing the receiver throws comes back to this caller.
					mRemote.transact(Stub.TRANSACTION_notifyStatusChanged,
							_data, null, IBinder.FLAG_ONEWAY);
				} finally {
					// In the finally block, so the Parcel goes back to the pool even when transact
					// throws.
					_data.recycle();
				}
			}
		}
	}
}
