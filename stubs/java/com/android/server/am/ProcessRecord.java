// Stand-in for the Android 4.0.3 (API 15) system server class of this name, for running the module off-device.
package com.android.server.am;

import java.util.HashSet;

public final class ProcessRecord {
    final String processName;
    final HashSet<String> pkgList = new HashSet<>();
    final int importance;

    public ProcessRecord(String packageName, int importance) {
        processName = packageName;
        this.importance = importance;
        pkgList.add(packageName);
    }
}
