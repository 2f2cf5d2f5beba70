/*
 * Checks that booting with a daemon storing com.a enabled and com.b disabled registers a
 * PackageManagerProxy as the "package" service. It also checks that only com.a's receiver is left
 * in an unaddressed BOOT query.
 */
package com.baidu.sguard.manager;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.RemoteException;
import android.os.ServiceManager;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import standin.ExampleHost;
import standin.TestHost;

public class StartTest {
    @Test
    public void startRegistersProxyAndRestrictsStoredDisabledPackages() throws Exception {
        try (ServerSocket daemon = TestHost.startDaemon("com.a 10001 1", "com.b 10002 0")) {
            ExampleHost.boot(Arrays.asList(
                    "receiver com.a com.a.R BOOT", "receiver com.b com.b.R BOOT"));

            assertTrue(ServiceManager.getService("package") instanceof PackageManagerProxy);
            List<String> onlyEnabled = Arrays.asList("com.a/com.a.R");
            // Polled, since the restriction may take effect only after boot returns.
            assertTrue(TestHost.await(() -> onlyEnabled.equals(query("BOOT"))));
        }
    }

    private static List<String> query(String action) {
        // BooleanSupplier cannot throw checked exceptions, so a RemoteException is rethrown as an
        // AssertionError.
        try {
            return ExampleHost.query(new Intent(action));
        } catch (RemoteException e) {
            throw new AssertionError(e);
        }
    }
}
