// Stand-in for the Android 4.0.3 (API 15) host class of this name, for running the module off-device.
package android.os;

import java.util.concurrent.ConcurrentHashMap;

public final class ServiceManager {
    private static final ConcurrentHashMap<String, IBinder> services = new ConcurrentHashMap<>();

    public static IBinder getService(String name) {
        return services.get(name);
    }

    public static void addService(String name, IBinder service) {
        services.put(name, service);
    }
}
