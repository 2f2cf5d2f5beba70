/*
 * Exercises AutoLaunchManager.setAutoLaunchEnabled on a host with four BOOT receivers and
 * processes of three importances. Disabling a package is expected to end its process in a way that
 * depends on its importance. It is also expected to drop the package's receivers from unaddressed
 * queries until it is enabled again. An intent naming the package, or a package with a running
 * process, keeps them. The manager and host are shared by every test of the class.
 */
package com.baidu.sguard.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;

import com.android.server.am.ProcessRecord;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import standin.ExampleHost;

public class BlockingTest {
    private static AutoLaunchManager manager;

    @BeforeClass
    public static void boot() {
        // Receiver lines give package, class and action; process lines give package and
        // importance, where 100, 300 and 400 equal IMPORTANCE_FOREGROUND, IMPORTANCE_SERVICE and
        // IMPORTANCE_BACKGROUND.
        manager = ExampleHost.boot(Arrays.asList(
                "receiver com.fg com.fg.R BOOT", "receiver com.svc com.svc.R BOOT",
                "receiver com.bg com.bg.R BOOT", "receiver com.other com.other.R BOOT",
                "process com.fg 100", "process com.svc 300", "process com.bg 400"));
        // com.other has a running service but no process, and its service must survive when
        // com.svc is disabled.
        ExampleHost.ams.runningServices.add(new ComponentName("com.svc", "com.svc.S"));
        ExampleHost.ams.runningServices.add(new ComponentName("com.other", "com.other.S"));
    }

    private static boolean running(String pkg) {
        return ExampleHost.ams.getRunningAppProcesses().stream()
                .anyMatch(p -> Arrays.asList(p.pkgList).contains(pkg));
    }

    @Test
    public void disablingEndsTheProcessByImportanceAndFiltersReceiversUntilEnabled() throws Exception {
        manager.setAutoLaunchEnabled("com.fg", false);
        assertFalse("foreground process force-stopped", running("com.fg"));

        // Service importance: the package's services are expected to stop, leaving only
        // com.other's, and its process to be killed after them.
        manager.setAutoLaunchEnabled("com.svc", false);
        assertEquals(Arrays.asList(new ComponentName("com.other", "com.other.S")),
                ExampleHost.ams.runningServices);
        assertFalse("service process killed after its services stop", running("com.svc"));

        manager.setAutoLaunchEnabled("com.bg", false);
        assertFalse("background process killed", running("com.bg"));

        // With all three disabled and none running, only com.other's receiver resolves.
        assertEquals(Arrays.asList("com.other/com.other.R"), ExampleHost.query(new Intent("BOOT")));

        manager.setAutoLaunchEnabled("com.fg", true);
        assertEquals(Arrays.asList("com.fg/com.fg.R", "com.other/com.other.R"), ExampleHost.query(new Intent("BOOT")));
    }

    @Test
    public void namedPackageAndRunningPackageKeepTheirReceivers() throws Exception {
        manager.setAutoLaunchEnabled("com.other", false);
        // Naming the package, or a component of it, keeps the receiver although com.other is
        // disabled.
        assertTrue(ExampleHost.query(new Intent("BOOT").setPackage("com.other")).contains("com.other/com.other.R"));
        assertTrue(ExampleHost.query(new Intent("BOOT").setComponent(new ComponentName("com.other", "com.other.R")))
                .contains("com.other/com.other.R"));

        assertFalse(ExampleHost.query(new Intent("BOOT")).contains("com.other/com.other.R"));

        // A process for com.other makes it count as running, so unaddressed queries list its
        // receiver again.
        ExampleHost.ams.mLruProcesses.add(new ProcessRecord("com.other", 400));
        assertTrue(ExampleHost.query(new Intent("BOOT")).contains("com.other/com.other.R"));
    }

    @Test
    public void queriesWhileTheListChanges() throws Exception {
        Thread toggler = new Thread(() -> {
            for (int i = 0; i < 20000; i++) {
                // Cycles through com.toggled0 to com.toggled3; i % 8 >= 4 enables on the second
                // half of every eight steps, so i = 1 disables com.toggled1 and i = 5 enables it.
                manager.setAutoLaunchEnabled("com.toggled" + i % 4, i % 8 >= 4);
            }
        });
        toggler.start();
        // Queries run while the list changes; the test passes if none of them throws.
        while (toggler.isAlive()) {
            ExampleHost.query(new Intent("BOOT"));
        }
    }
}
