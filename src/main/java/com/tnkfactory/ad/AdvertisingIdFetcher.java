package com.tnkfactory.ad;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

/**
 * Reads the advertising id from Google Play services' advertising-id service: binds to it, waits
 * for its binder (BinderWaitConnection) and asks it over the binder. Must not run on the main
 * thread. Throws when the service is missing or fails.
 */
class AdvertisingIdFetcher {

	private static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
	private static final String PACKAGE = "com.google.android.gms";
	private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

	static AdvertisingIdInfo getAdvertisingIdInfo(Context context) throws Exception {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IllegalStateException("advertising id read on the main thread");
		}
		Intent intent = new Intent(ACTION);
		intent.setPackage(PACKAGE);
		BinderWaitConnection connection = new BinderWaitConnection();
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			throw new IllegalStateException("advertising id service not available");
		}
		try {
			IBinder binder = connection.awaitBinder();
			return new AdvertisingIdInfo(readId(binder), readLimited(binder));
		} finally {
			context.unbindService(connection);
		}
	}

	private static String readId(IBinder binder) throws Exception {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			binder.transact(1, data, reply, 0);
			reply.readException();
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	private static boolean readLimited(IBinder binder) throws Exception {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(1);
			binder.transact(2, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
