// Stand-in for the Android 4.0.3 (API 15) host class of this name, for running the module off-device.
package android.util;

public final class Log {
    public static int d(String tag, String msg) {
        return print("D", tag, msg);
    }

    public static int w(String tag, String msg) {
        return print("W", tag, msg);
    }

    private static int print(String level, String tag, String msg) {
        System.err.println(level + "/" + tag + ": " + msg);
        // Android returns the number of bytes written; this always returns 0.
        return 0;
    }
}
