// Stand-in for the Android 4.0.3 (API 15) host class of this name, for running the module off-device.
package android.content.pm;

import android.os.Parcel;

public final class ProviderInfo {
    public String authority;

    public ProviderInfo() {
    }

    public ProviderInfo(ProviderInfo orig) {
        authority = orig.authority;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(authority);
    }
}
