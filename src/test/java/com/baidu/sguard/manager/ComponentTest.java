/*
 * Checks AutoLaunchManager's component calls on a host with a single BOOT receiver of com.a,
 * reading results back from the host's package manager and from receiver queries.
 */
package com.baidu.sguard.manager;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Intent;

import java.util.Arrays;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import standin.ExampleHost;

public class ComponentTest {
    private static final ComponentName RECEIVER = new ComponentName("com.a", "com.a.R");
    private static AutoLaunchManager manager;

    @BeforeClass
    public static void boot() {
        manager = ExampleHost.boot(Arrays.asList("receiver com.a com.a.R BOOT"));
    }

    @Test
    public void componentStateIsSetForZeroToTwoOnly() {
        manager.setComponentState(RECEIVER, 2);
        assertEquals(2, ExampleHost.pms.getComponentEnabledSetting(RECEIVER));

        // 3 lies outside the accepted 0 to 2, so the setting stays at 2.
        manager.setComponentState(RECEIVER, 3);
        assertEquals(2, ExampleHost.pms.getComponentEnabledSetting(RECEIVER));
    }

    @Test
    public void disabledReceiverLeavesResolutionUntilEnabled() throws Exception {
        // A disabled receiver drops out of BOOT resolution, and enabling it brings it back.
        manager.disableActivity(RECEIVER);
        assertEquals(Collections.emptyList(), ExampleHost.query(new Intent("BOOT")));

        manager.enableActivity(RECEIVER);
        assertEquals(Arrays.asList("com.a/com.a.R"), ExampleHost.query(new Intent("BOOT")));
    }
}
