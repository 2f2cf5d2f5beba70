/*
 * Forwards every incoming package-manager transaction to an underlying IPackageManager, found by
 * unwrapping nested Stub.Proxy layers, from onTransact. Before forwarding, it clears the
 * StrictMode penalty-gather bits in the parcel's leading int. For the queryIntentReceivers
 * transaction, it reads the Intent and passes it to IntentGuard.check. When
 * AutoLaunchManager.getTargetPackage finds no target package, it runs the real call into a private
 * parcel, passes the ResolveInfo list to AutoLaunchManager.instance.filterResolveInfos, and writes
 * the result into the caller's reply. The constructor resolves the target and two reflected
 * constants once, and a target that is still missing is resolved again on each transaction.
 */
package com.baidu.sguard.manager;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.IPackageManager;
import android.content.pm.IPackageMoveObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.InstrumentationInfo;
import android.content.pm.ManifestDigest;
import android.content.pm.PackageInfo;
import android.content.pm.ParceledListSlice;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.UserInfo;
import android.content.pm.VerifierDeviceIdentity;
import android.net.Uri;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.baidu.sguard.SystemServer;
import com.baidu.sguard.autolaunch.IntentGuard;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class PackageManagerProxy extends IPackageManager.Stub {
    /**
     * Target whose asBinder() receives forwarded transactions: the service itself when it is not a
     * Stub.Proxy, the innermost unwrapped manager, or the "package" service; it stays null when
     * none of these is found.
     */
    private IInterface binder;
    /**
     * Set only when unwrapping and the "package" service lookup both fail to give a target;
     * onTransact then forwards to it.
     */
    private IPackageManager fallbackManager;
    /**
     * The manager passed to the constructor, or the system one when that was null; onTransact uses
     * it as the last resort when the target turns out to be this object.
     */
    private IPackageManager manager;
	/**
	 * StrictMode.PENALTY_GATHER read by reflection, or 0 when it cannot be read, and 0 turns off
	 * the header rewrite in onTransact.
	 */
	public final int penaltyGatherFlag;
	/**
	 * Transaction code that onTransact treats as queryIntentReceivers and parses for filtering.
	 */
	private final int queryReceiversCode;
	
	public PackageManagerProxy(IPackageManager base) {
        int transactionCode;
        manager = base;
        prepareManager(base);
        transactionCode = 0x1c;
        try {
            // The field is static, so the object passed to getInt is ignored; if the lookup
            // throws, the default 0x1c is kept.
            Field field = Class.forName("android.content.pm.IPackageManager$Stub").getDeclaredField("TRANSACTION_queryIntentReceivers");
            field.setAccessible(true);
            transactionCode = field.getInt(binder);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        queryReceiversCode = transactionCode;
        int penaltyGather = 0;
        try {
            Class<?> clazz = Class.forName("android.os.StrictMode");
            Field field = clazz.getDeclaredField("PENALTY_GATHER");
            field.setAccessible(true);
            // As above, a failed lookup leaves 0.
            penaltyGather = field.getInt(clazz);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        penaltyGatherFlag = penaltyGather;
    }
	
	/**
	 * Takes the service from the argument, or from SystemServer.getSystemPackageManager() when the
	 * argument is null, and returns without changing anything if both are null. When Stub.Proxy
	 * cannot be loaded or the service is not one, the service becomes the target directly.
	 * Otherwise the nested proxies are unwrapped, with fallbacks in the finally block.
	 */
	private void prepareManager(IPackageManager packageManager) {
        IPackageManager service = null;
        if (packageManager == null) {
            service = (IPackageManager) SystemServer.getSystemPackageManager();
            if (service == null) {
                return;
            }
        } else {
            service = packageManager;
        }
        // Only fills an empty field, so the manager given to the constructor is kept over later
        // system lookups from onTransact.
        if (this.manager == null) {
            this.manager = service;
        }
        Class<?> stubProxyClass = null;
        try { 
        	stubProxyClass = Class.forName("android.content.pm.IPackageManager$Stub$Proxy");
		} catch (ClassNotFoundException e) { 
			e.printStackTrace();
		}
        if (stubProxyClass == null || !stubProxyClass.isInstance(service)) {
            binder = service;
        } else {
            IPackageManager manager = service;
            try {
            	Field remoteField = null;
                try {
                	remoteField = stubProxyClass.getDeclaredField("mRemote");
                	remoteField.setAccessible(true);
         		} catch (Exception exception) {
         			exception.printStackTrace();
         		}
                Method asBinderMethod = null;
                try {
                	asBinderMethod = stubProxyClass.getDeclaredMethod("asBinder");
                	asBinderMethod.setAccessible(true);
         		} catch (Exception exception) {
         			exception.printStackTrace();
         		}
                // Unwrap nested Stub.Proxy wrappers down to the innermost package manager.
                while (true) {
                    boolean unwrapped = false;
                    Object inner = null;
                    // mRemote is tried first, and asBinder is tried only when mRemote gives
                    // nothing usable; a field or method that could not be found is skipped.
                    if (remoteField != null) {
                        try { 
                        	inner = remoteField.get(manager);
                		} catch (Exception exception) {
                    	}
                    }
                    // The inner != manager check stops a wrapper that returns itself from looping
                    // forever.
                    if (inner != null && inner != manager && IPackageManager.class.isInstance(inner)) {
                        manager = (IPackageManager) inner;
                        unwrapped = true;
                    } else if (asBinderMethod != null) {
                        try { 
                        	inner = asBinderMethod.invoke(manager);
                    	} catch (Exception exception) {
                    	}
                        if (inner != null && inner != manager && IPackageManager.class.isInstance(inner)) {
                            manager = (IPackageManager) inner;
                            unwrapped = true;
                        }
                    }
                    // Keeps unwrapping only while each step both succeeds and lands on another
                    // Stub.Proxy; for Proxy → Proxy → X it unwraps twice and stops at X.
                    if (unwrapped && stubProxyClass.isInstance(manager)) {
                        continue;
                    }
                    // When no step unwrapped anything, manager still equals service and binder
                    // stays null, which sends control to the fallbacks in finally.
                    if (manager != service) {
                        binder = manager;
                    }
                    break;
                }
            } catch (Exception e) { 
            	e.printStackTrace();
        	} finally {
                // Runs after an exception too. The "package" service is used only if it implements
                // IPackageManager; otherwise the original service is kept as fallbackManager.
                if (binder == null) {
                    IBinder packageService = ServiceManager.getService("package");
                    if (packageService != null && IPackageManager.class.isInstance(packageService)) {
                        binder = (IPackageManager) packageService;
                    }
                    if (binder == null) {
                        Log.w("PackageManagerAgent", "prepareIPackageManager(), finally if(mIPackageManagerStub == null), service: " + service);
                        fallbackManager = service;
                    }
                }
            }
        }
    }

	public final void addPackageToPreferred(String packageName) {

	}

	@Override
	public final boolean addPermission(PermissionInfo info) {
		return false;
	}

	@Override
	public final boolean addPermissionAsync(PermissionInfo info) {
		return false;
	}

	public final void addPreferredActivity(IntentFilter filter, int match,
			ComponentName[] set, ComponentName activity) {

	}

	@Override
	public final String[] canonicalToCurrentPackageNames(String[] names) {
		return null;
	}

	public final int checkPermission(String permName, String pkgName) {
		return 0;
	}

	public final int checkSignatures(String pkg1, String pkg2) {
		return 0;
	}

	@Override
	public final int checkUidPermission(String permName, int uid) {
		return 0;
	}

	@Override
	public final int checkUidSignatures(int uid1, int uid2) {
		return 0;
	}

	public final void clearApplicationUserData(String packageName,
			IPackageDataObserver observer) {

	}

	@Override
	public final void clearPackagePreferredActivities(String packageName) {

	}

	public final UserInfo createUser(String name, int flags) {
		return null;
	}

	@Override
	public final String[] currentToCanonicalPackageNames(String[] names) {
		return null;
	}

	@Override
	public final void deleteApplicationCacheFiles(String packageName,
			IPackageDataObserver observer) {
	}

	public final void deletePackage(String packageName,
			IPackageDeleteObserver observer, int flags) {
	}

	@Override
	public final void enterSafeMode() {
	}

	public final void finishPackageInstall(int token) {
	}

	public final void freeStorage(long freeStorageSize, IntentSender pi) {
	}

	public final void freeStorageAndNotify(long freeStorageSize,
			IPackageDataObserver observer) {
	}

	public final ActivityInfo getActivityInfo(ComponentName className, int flags) {
		return null;
	}

	public final List getAllPermissionGroups(int flags) {
		return null;
	}

	public final int getApplicationEnabledSetting(String packageName) {
		return 0;
	}

	public final ApplicationInfo getApplicationInfo(String packageName,
			int flags) {
		return null;
	}

	public final int getComponentEnabledSetting(ComponentName componentName) {
		return 0;
	}

	@Override
	public final int getInstallLocation() {
		return 0;
	}

	public final ParceledListSlice getInstalledApplications(int flags,
			String lastName) {
		return null;
	}

	public final ParceledListSlice getInstalledPackages(int flags,
			String lastName) {
		return null;
	}

	@Override
	public final String getInstallerPackageName(String packageName) {
		return null;
	}

	public final InstrumentationInfo getInstrumentationInfo(
			ComponentName tarPackage, int flags) {
		return null;
	}

	@Override
	public final String getNameForUid(int uid) {
		return null;
	}

	public final int[] getPackageGids(String packageName) {
		return null;
	}

	public final PackageInfo getPackageInfo(String packageName, int flags) {
		return null;
	}

	public final void getPackageSizeInfo(String packageName,
			IPackageStatsObserver observer) {
	}

	public final int getPackageUid(String packageName) {
		return 0;
	}

	@Override
	public final String[] getPackagesForUid(int uid) {
		return null;
	}

	@Override
	public final PermissionGroupInfo getPermissionGroupInfo(String name,
			int flags) {
		return null;
	}

	public final PermissionInfo getPermissionInfo(String name, int flags) {
		return null;
	}

	public final List getPersistentApplications(int flags) {
		return null;
	}

	@Override
	public final int getPreferredActivities(List outFilters, List outActivities,
			String packageName) {
		return 0;
	}

	public final List getPreferredPackages(int flags) {
		return null;
	}

	public final ProviderInfo getProviderInfo(ComponentName className,
			int flags) {
		return null;
	}

	public final ActivityInfo getReceiverInfo(ComponentName className, int flags) {
		return null;
	}

	public final ServiceInfo getServiceInfo(ComponentName className, int flags) {
		return null;
	}

	public final FeatureInfo[] getSystemAvailableFeatures() {
		return null;
	}

	@Override
	public final String[] getSystemSharedLibraryNames() {
		return null;
	}

	@Override
	public final int getUidForSharedUser(String pkg) {
		return 0;
	}

	@Override
	public final VerifierDeviceIdentity getVerifierDeviceIdentity() {
		return null;
	}

	public final boolean hasSystemFeature(String featName) {
		return false;
	}

	@Override
	public final boolean hasSystemUidErrors() {
		return false;
	}

	public final void installPackage(Uri packageURI,
			IPackageInstallObserver observer, int flags,
			String installerPackageName) {
	}

	public final void installPackageWithVerification(Uri packageURI,
			IPackageInstallObserver observer, int flags,
			String installerPackageName, Uri verificationURI,
			ManifestDigest manifestDigest) {
	}

	@Override
	public final boolean isFirstBoot() {
		return false;
	}

	@Override
	public final boolean isProtectedBroadcast(String actionName) {
		return false;
	}

	@Override
	public final boolean isSafeMode() {
		return false;
	}

	public final void movePackage(String packageName,
			IPackageMoveObserver observer, int flags) {
	}

	public final String nextPackageToClean(String lastPackage) {
		return null;
	}
	
	/**
	 * Always returns true and never calls the superclass, so the Stub's own dispatch to the typed
	 * methods below is not reached from here.
	 */
	@Override
	public final boolean onTransact(int code, Parcel data, Parcel reply,
			int flags) {
        boolean needFilter;
        Intent intent;
        AutoLaunchManager instance = AutoLaunchManager.instance;
        // When the constructor found no target, resolution is retried with the system package
        // manager on each call until one is found.
        if (binder == null) {
            prepareManager(null);
        }
        IBinder binder = null;
        if (this.binder != null) {
            binder = this.binder.asBinder();
        }
        // Forwarding to this object would call onTransact again without end, so a self-reference
        // is swapped for the fallback, and failing that, for manager. A missing target also takes
        // the fallback.
        if ((binder == null || binder == this) && fallbackManager != null) {
            binder = fallbackManager.asBinder();
        }
        if (binder == this) {
            binder = manager.asBinder();
        }
        // Reads the first int of the parcel, the StrictMode policy header that callers write, and
        // clears the penalty-gather bits in place. For example, flag 0x100 and header 0x105 give
        // 0x005. After this step the position sits just past the header in both branches.
        if (penaltyGatherFlag > 0 && data != null) {
            data.setDataPosition(0);
            int header = data.readInt();
            if ((penaltyGatherFlag & header) != 0) {
                data.setDataPosition(0);
                header &= penaltyGatherFlag ^ -1;
                data.writeInt(header);
            }
        }
        needFilter = false;
        // The parcel is parsed in the queryIntentReceivers layout: header, interface token string,
        // then a non-zero int that marks a following Intent.
        if (instance != null && data != null && queryReceiversCode == code) {
            // The header was read above only when the flag is set; otherwise it is skipped here.
            if (penaltyGatherFlag <= 0) {
                data.readInt();
            }
            data.readString();
            if (data.readInt() != 0) {
                intent = Intent.CREATOR.createFromParcel(data);
            } else {
                intent = null;
            }
            if (intent != null) {
                IntentGuard.check(intent);
                // Filtering applies only when the Intent has no target package; an intent with a
                // target package is forwarded unchanged.
                needFilter = AutoLaunchManager.getTargetPackage(intent) == null;
            }
            // Rewinds the parcel so the forwarded call reads it from the header again.
            data.setDataPosition(0);
            if (needFilter) {
                Parcel copyData = Parcel.obtain();
                try {
                    // The real reply goes into a private parcel, so the receiver list can be
                    // edited before the caller sees it.
                    binder.transact(code, data, copyData, flags);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                Log.d("PackageManagerAgent", "PackageManagerAgent.onTransact(), need filter, " + intent);
                copyData.setDataPosition(0);
                List receivers;
                try {
                    // readException rethrows an error recorded by the remote side before the list
                    // is read, and the private parcel is recycled either way.
                    copyData.readException();
                    receivers = copyData.createTypedArrayList(ResolveInfo.CREATOR);
                } finally {
                    copyData.recycle();
                }
                Log.d("PackageManagerAgent", "PackageManagerAgent.onTransact(), receivers: " + (receivers == null ? null : receivers.size()));
                // A null list is replaced by an empty one so the caller still receives a
                // well-formed reply; only a non-null list is filtered.
                if (receivers == null) {
                    receivers = new ArrayList();
                } else {
                    instance.filterResolveInfos(receivers);
                }
                // The caller's reply is written from the start: a no-exception marker, then the
                // filtered list.
                reply.setDataPosition(0);
                reply.writeNoException();
                reply.writeTypedList(receivers);
            }
        }
        // Every other transaction code, and receiver queries that need no filtering, are forwarded
        // as is after rewinding data.
        if (!needFilter) {
            if (data != null) {
                data.setDataPosition(0);
            }
            try {
                binder.transact(code, data, reply, flags);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return true;
        }
		return true;
	}

	public final void performBootDexOpt() {
	}

	public final boolean performDexOpt(String packageName) {
		return false;
	}

	public final List queryContentProviders(String processName, int uid,
			int flags) {
		return null;
	}

	public final List queryInstrumentation(String targetPackage, int flags) {
		return null;
	}

	public final List queryIntentActivities(Intent intent,
			String resolvedType, int flags) {
		return null;
	}

	public final List queryIntentActivityOptions(ComponentName caller,
			Intent[] specifics, String[] specificTypes, Intent intent,
			String resolvedType, int flags) {
		return null;
	}

	public final List queryIntentReceivers(Intent intent,
			String resolvedType, int flags) {
		return null;
	}

	public final List queryIntentServices(Intent intent, String resolvedType,
			int flags) {
		return null;
	}

	public final List queryPermissionsByGroup(String group, int flags) {
		return null;
	}

	@Override
	public final void querySyncProviders(List outNames, List outInfo) {
	}

	public final void removePackageFromPreferred(String packageName) {
	}

	@Override
	public final void removePermission(String name) {
	}

	public final boolean removeUser(int userId) {
		return false;
	}

	public final void replacePreferredActivity(IntentFilter filter, int match,
			ComponentName[] set, ComponentName activity) {
	}

	public final ProviderInfo resolveContentProvider(String name, int flags) {
		return null;
	}

	
	public final ResolveInfo resolveIntent(Intent intent, String resolvedType,
			int flags) {
		return null;
	}

	public final ResolveInfo resolveService(Intent intent,
			String resolvedType, int flags) {
		return null;
	}

	public final void setApplicationEnabledSetting(String packageName,
			int newState, int flags) {
	}

	public final void setComponentEnabledSetting(ComponentName componentName,
			int newState, int flags) {
	}

	@Override
	public final boolean setInstallLocation(int loc) {
		return false;
	}

	@Override
	public final void setInstallerPackageName(String targetPackage,
			String installerPackageName) {
	}

	public final void setPackageStoppedState(String packageName, boolean stopped) {
	}

	public final void systemReady() {
	}

	public final void updateExternalMediaStatus(boolean mounted, boolean reportStatus) {
	}

	@Override
	public final void verifyPendingInstall(int id, int verificationCode) {
	}

}
