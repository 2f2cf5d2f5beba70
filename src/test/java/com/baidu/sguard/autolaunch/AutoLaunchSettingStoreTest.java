package com.baidu.sguard.autolaunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.List;

import org.junit.Test;
import standin.TestHost;

public class AutoLaunchSettingStoreTest {
    @Test
    public void loadsEachStoredRecord() throws Exception {
        List settings;
        try (ServerSocket daemon = TestHost.startDaemon("com.a 10001 1", "com.b 10002 0")) {
            settings = AutoLaunchSettingStore.loadSettings();
        }
        assertEquals(2, settings.size());
        AutoLaunchSetting a = (AutoLaunchSetting) settings.get(0);
        AutoLaunchSetting b = (AutoLaunchSetting) settings.get(1);
        assertEquals("AutoLaunchSetting is: mUid=10001, mPkgName=com.a, mEnabled=true", a.toString());
        assertEquals("AutoLaunchSetting is: mUid=10002, mPkgName=com.b, mEnabled=false", b.toString());
    }

    @Test
    public void noDaemonGivesEmptyList() {
        assertTrue(AutoLaunchSettingStore.loadSettings().isEmpty());
    }
}
