// Stand-in for the Android 4.0.3 (API 15) host class of this name, for running the module off-device.
package android.content.pm;

import android.content.ComponentName;

public class PackageParser {
    /** A manifest component; as a receiver, it answers one action. */
    public static final class Activity {
        public final ActivityInfo info;
        public final String action;

        public Activity(ActivityInfo info, String action) {
            this.info = info;
            this.action = action;
        }

        public ComponentName getComponentName() {
            return new ComponentName(info.packageName, info.name);
        }
    }
}
