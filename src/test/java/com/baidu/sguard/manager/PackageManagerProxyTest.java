/*
 * Sends a receiver query through two binder hops. An outer Stub.Proxy parcels the query to
 * PackageManagerProxy. That proxy is given its own Stub.Proxy over a plain Binder, which hands raw
 * transactions to the host's package manager. The one registered BOOT receiver is expected back.
 */
package com.baidu.sguard.manager;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.IPackageManager;
import android.content.pm.PackageParser;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import standin.ExampleHost;

public class PackageManagerProxyTest {
    @Test
    public void forwardsToAPlainRemoteBehindAStubProxy() throws Exception {
        ActivityInfo info = new ActivityInfo();
        info.packageName = "com.a";
        info.name = "com.a.R";
        ExampleHost.pms.mReceivers.addActivity(new PackageParser.Activity(info, "BOOT"), "receiver");
        // A plain Binder rather than a Stub, so the wrapped manager is reached only through
        // parcels.
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return ExampleHost.pms.transact(code, data, reply, flags);
            }
        };
        PackageManagerProxy proxy = new PackageManagerProxy(new IPackageManager.Stub.Proxy(remote));

        assertEquals(1, new IPackageManager.Stub.Proxy(proxy).queryIntentReceivers(new Intent("BOOT"), null, 0).size());
    }
}
