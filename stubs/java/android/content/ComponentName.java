// Stand-in for the Android 4.0.3 (API 15) host class of this name, for running the module off-device.
package android.content;

public final class ComponentName {
    private final String packageName;
    private final String className;

    /**
     * Nulls are accepted here; Android's constructor throws NullPointerException.
     */
    public ComponentName(String pkg, String cls) {
        packageName = pkg;
        className = cls;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ComponentName && packageName.equals(((ComponentName) obj).packageName)
                && className.equals(((ComponentName) obj).className);
    }

    @Override
    public int hashCode() {
        return packageName.hashCode() + className.hashCode();
    }

    @Override
    public String toString() {
        // Android's toString wraps this in ComponentInfo{ }.
        return packageName + "/" + className;
    }
}
