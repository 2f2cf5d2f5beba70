/*
 * Checks that a receiver query naming a package with a stored setting makes IntentGuard report
 * that setting's state to the host's guard, while a package with no stored setting reports
 * nothing.
 */
package com.baidu.sguard.autolaunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import standin.ExampleHost;
import standin.TestHost;

public class IntentGuardTest {
    @Test
    public void queryForStoredPackageReportsItsState() throws Exception {
        try (ServerSocket daemon = TestHost.startDaemon("com.b 10002 0")) {
            ExampleHost.boot(Arrays.asList("receiver com.b com.b.R BOOT"));

            ExampleHost.query(new Intent("BOOT").setPackage("com.unknown"));
            ExampleHost.query(new Intent("BOOT").setPackage("com.b"));

            // Reports come from a thread that IntentGuard starts, so the test polls until one
            // arrives.
            assertTrue(TestHost.await(() -> !ExampleHost.guard.states.isEmpty()));
            // Exactly one report, 0, because com.b is stored as disabled.
            assertEquals(Collections.singletonList(0), ExampleHost.guard.states);
        }
    }
}
