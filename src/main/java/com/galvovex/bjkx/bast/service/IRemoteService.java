package com.galvovex.bjkx.bast.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of the download service for registering and unregistering status callbacks;
 * callers on the other side of the binder reach it through Stub.Proxy.
 */
public interface IRemoteService extends IInterface {

	/**
	 * 注册状态回调
	 * 
	 * @param cb
	 * @throws RemoteException
	 */
	void registerCallback(IRemoteServiceCallback cb) throws RemoteException;

	/**
	 * 注销状态回调
	 * 
	 * @param cb
	 * @throws RemoteException
	 */
	void unregisterCallback(IRemoteServiceCallback cb) throws RemoteException;

	public abstract class Stub extends Binder implements IRemoteService {

		/**
		 * Proxy writes this token and onTransact enforces it, so it must be the same on both sides
		 * of the binder. Changing it makes every existing caller fail.
		 */
		private static final String DESCRIPTOR = "com.galvovex.bjkx.bast.service.IRemoteService";

		/**
		 * Proxy and Stub both use these codes. Renumbering them changes the wire contract, and an
		 * old caller would reach the wrong method.
		 */
		final static int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION;
		final static int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IRemoteService interface, generating a proxy if needed.
		 */
		public static IRemoteService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// In the same process this returns the Stub itself, so calls go straight to it with no
			// parcelling.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null)) && (iin instanceof IRemoteService)) {
				return (IRemoteService) iin;
			}
			return new Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// Answers the system's query for which interface this binder implements.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_registerCallback:
			case TRANSACTION_unregisterCallback: {
				// Throws SecurityException when the caller's token isn't DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);
				IRemoteServiceCallback _arg0 = IRemoteServiceCallback.Stub.asInterface(data.readStrongBinder());
				if (code == TRANSACTION_registerCallback) {
					this.registerCallback(_arg0);
				} else {
					this.unregisterCallback(_arg0);
				}
				// Proxy calls readException on every reply, so each handled code must write this
				// header.
				reply.writeNoException();
				return true;
			}
			default:
				break;
			}
			// Any other code goes to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IRemoteService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public void registerCallback(IRemoteServiceCallback cb) throws RemoteException {
				call(Stub.TRANSACTION_registerCallback, cb);
			}

			public void unregisterCallback(IRemoteServiceCallback cb) throws RemoteException {
				call(Stub.TRANSACTION_unregisterCallback, cb);
			}

			private void call(int code, IRemoteServiceCallback cb) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null callback is sent as a null binder.
					_data.writeStrongBinder(cb != null ? cb.asBinder() : null);
					// Flags 0 make the call synchronous: the caller waits until the service
					// returns, and a remote exception is rethrown by readException.
					mRemote.transact(code, _data, _reply, 0);
					_reply.readException();
				} finally {
					// Both parcels go back to the pool even when transact or readException throws.
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
