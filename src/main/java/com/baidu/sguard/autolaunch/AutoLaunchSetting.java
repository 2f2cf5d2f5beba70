package com.baidu.sguard.autolaunch;

import com.baidu.sguard.PacketBuffer;

/**
 * An object of this class holds the auto-launch setting of an application.
 */
public final class AutoLaunchSetting {
    private String pkgName = null;
    private int uid = -1;
    private boolean enabled = true;

    /**
     * Get the package name of the application.
     *
     * @return the package name of the application
     */
    public final String getPkgName() {
        return pkgName;
    }

    /**
     * To read the data out of a pre-defined structure.
     *
     * @param buf all the data buffered in this buffer
     */
    final void read(PacketBuffer buf) {
        // Rewinds first, so the fields are always read from the start of the buffer, whatever
        // position it was left at.
        buf.rewind();
        pkgName = buf.getString();
        uid = buf.getInt();
        // Any nonzero int means enabled; a missing record keeps the default of true only if read
        // is never called.
        enabled = (buf.getInt() != 0);
    }

    /**
     * To judge whether the application is allowed to launch automatically.
     *
     * @return true if the application is allowed to launch automatically,
     *     otherwise returns false
     */
    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String toString() {
        // Example output: "AutoLaunchSetting is: mUid=-1, mPkgName=null, mEnabled=true" for a
        // setting that was never read.
        String ret = "AutoLaunchSetting is:";

        ret += " mUid=" + uid;
        ret += ", mPkgName=" + pkgName;
        ret += ", mEnabled=" + enabled;

        return ret;
    }
}
