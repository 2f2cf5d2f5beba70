// Stand-in for the Android 4.0.3 (API 15) host class of this name, for running the module off-device.
// It holds the methods that the module overrides, with default bodies, and the receiver query.
package android.content.pm;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IPackageManager extends IInterface {
    /**
     * Android's interface declares every method abstract; here these default bodies return fixed
     * values (false, 0 or null) or do nothing.
     */
    default boolean addPermission(PermissionInfo info) {
        return false;
    }

    default boolean addPermissionAsync(PermissionInfo info) {
        return false;
    }

    default String[] canonicalToCurrentPackageNames(String[] names) {
        return null;
    }

    default int checkUidPermission(String permName, int uid) {
        return 0;
    }

    default int checkUidSignatures(int uid1, int uid2) {
        return 0;
    }

    default void clearPackagePreferredActivities(String packageName) {
    }

    default String[] currentToCanonicalPackageNames(String[] names) {
        return null;
    }

    default void deleteApplicationCacheFiles(String packageName, IPackageDataObserver observer) {
    }

    default void enterSafeMode() {
    }

    default int getInstallLocation() {
        return 0;
    }

    default String getInstallerPackageName(String packageName) {
        return null;
    }

    default String getNameForUid(int uid) {
        return null;
    }

    default String[] getPackagesForUid(int uid) {
        return null;
    }

    default PermissionGroupInfo getPermissionGroupInfo(String name, int flags) {
        return null;
    }

    default int getPreferredActivities(List outFilters, List outActivities, String packageName) {
        return 0;
    }

    default String[] getSystemSharedLibraryNames() {
        return null;
    }

    default int getUidForSharedUser(String pkg) {
        return 0;
    }

    default VerifierDeviceIdentity getVerifierDeviceIdentity() {
        return null;
    }

    default boolean hasSystemUidErrors() {
        return false;
    }

    default boolean isFirstBoot() {
        return false;
    }

    default boolean isProtectedBroadcast(String actionName) {
        return false;
    }

    default boolean isSafeMode() {
        return false;
    }

    default void querySyncProviders(List outNames, List outInfo) {
    }

    default void removePermission(String name) {
    }

    default boolean setInstallLocation(int loc) {
        return false;
    }

    default void setInstallerPackageName(String targetPackage, String installerPackageName) {
    }

    default void verifyPendingInstall(int id, int verificationCode) {
    }

    abstract class Stub extends Binder implements IPackageManager {
        static final String DESCRIPTOR = "android.content.pm.IPackageManager";
        static final int TRANSACTION_queryIntentReceivers = 28;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public abstract List queryIntentReceivers(Intent intent, String resolvedType, int flags);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only the receiver query is decoded here; any other code goes to Binder.onTransact,
            // whereas Android's generated stub dispatches every method of the interface.
            if (code != TRANSACTION_queryIntentReceivers) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            Intent intent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
            List result = queryIntentReceivers(intent, data.readString(), data.readInt());
            reply.writeNoException();
            reply.writeTypedList(result);
            return true;
        }

        /** The caller's side of a binder to the package manager. */
        public static class Proxy implements IPackageManager {
            private final IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public List<ResolveInfo> queryIntentReceivers(Intent intent, String resolvedType, int flags)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                // The non-null marker is always written, so a null intent throws here; Android's
                // generated proxy writes 0 instead.
                data.writeInt(1);
                intent.writeToParcel(data, 0);
                data.writeString(resolvedType);
                data.writeInt(flags);
                mRemote.transact(TRANSACTION_queryIntentReceivers, data, reply, 0);
                reply.readException();
                List<ResolveInfo> result = reply.createTypedArrayList(ResolveInfo.CREATOR);
                reply.recycle();
                data.recycle();
                return result;
            }
        }
    }
}
