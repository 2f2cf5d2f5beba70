// Stand-in for the Android 4.0.3 (API 15) host class of this name, for running the module off-device.
package android.os;

public class Binder implements IBinder {
    private IInterface owner;
    private String descriptor;

    public void attachInterface(IInterface owner, String descriptor) {
        this.owner = owner;
        this.descriptor = descriptor;
    }

    @Override
    public IInterface queryLocalInterface(String descriptor) {
        return descriptor != null && descriptor.equals(this.descriptor) ? owner : null;
    }

    /**
     * Always 0 here, unlike Android, whose token records the caller's identity.
     */
    public static long clearCallingIdentity() {
        return 0;
    }

    public static void restoreCallingIdentity(long token) {
    }

    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return false;
    }

    /** Rewinds data, runs onTransact, then rewinds reply, as Android does. */
    @Override
    public final boolean transact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (data != null) {
            data.setDataPosition(0);
        }
        boolean handled = onTransact(code, data, reply, flags);
        if (reply != null) {
            reply.setDataPosition(0);
        }
        return handled;
    }
}
