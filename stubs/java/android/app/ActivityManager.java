// Stand-in for the Android 4.0.3 (API 15) host class of this name, for running the module off-device.
package android.app;

import android.content.ComponentName;

public class ActivityManager {
    public static class RunningAppProcessInfo {
        public static final int IMPORTANCE_FOREGROUND = 100;
        public static final int IMPORTANCE_VISIBLE = 200;
        public static final int IMPORTANCE_SERVICE = 300;
        public static final int IMPORTANCE_BACKGROUND = 400;
        public static final int IMPORTANCE_EMPTY = 500;

        public String processName;
        public String[] pkgList;
        public int importance;
    }

    public static class RunningServiceInfo {
        public ComponentName service;
    }
}
