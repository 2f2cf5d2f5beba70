/*
 * Reports a host app state to a system service over Binder when run, skipping negative states and
 * a missing service; it writes the interface token and the state into a parcel and sends
 * transaction code 8 with flags 0, so the call blocks until the reply arrives.
 */
package com.baidu.sguard.autolaunch;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

/**
 * A runnable class which is used to transfer information to securityguard.
 */
final class StateNotifier implements Runnable {

    private int state;

    /**
     * Constructor of StateNotifier.
     *
     * @param state host app state to report
     */
    StateNotifier(int state) {
        this.state = state;
    }

    @Override
    public void run() {
        // A negative state means there is nothing to report, so no service lookup happens.
        if (state < 0) {
            return;
        }

        IBinder service = ServiceManager.getService(
            "com.baidu.security.ISecurityGuardService");
        if (service == null) {
            return;
        }

        Log.d("HostAppState", "StateNotifier.run(), "
            + "got securityGuardService.");

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(
            "com.baidu.security.ISecurityGuardService");
        data.writeInt(state);
        try {
            service.transact(8, data, reply, 0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        reply.recycle();
        data.recycle();
    }
}
