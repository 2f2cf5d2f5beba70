// Stand-in for the Android 4.0.3 (API 15) host class of this name, for running the module off-device.
package android.content.pm;

public class FeatureInfo {
}
