// Stand-in for the Android 4.0.3 (API 15) host class of this name, for running the module off-device.
package android.os;

public interface IBinder {
    IInterface queryLocalInterface(String descriptor);

    boolean transact(int code, Parcel data, Parcel reply, int flags) throws RemoteException;
}
