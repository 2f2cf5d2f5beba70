/*
 * Registers two provider authorities with the host's activity manager, then passes hand-built
 * getContentProvider parcels to ContentProviderAccessor.handleTransact. Each reply gives a holder
 * marker and an alias. Known authorities are expected to get aliases numbered by first request,
 * kept on repeat; an unknown one gets 0 and null.
 */
package com.baidu.sguard.provider;

import static org.junit.Assert.assertEquals;

import android.app.ApplicationThreadNative;
import android.content.pm.ProviderInfo;
import android.os.Parcel;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import standin.ExampleHost;

public class ContentProviderAccessorTest {
    @BeforeClass
    public static void boot() {
        for (String authority : new String[] {"com.a.contacts", "com.b.notes"}) {
            ProviderInfo info = new ProviderInfo();
            info.authority = authority;
            ExampleHost.ams.providers.put(authority, info);
        }
        ExampleHost.boot(Collections.emptyList());
    }

    /** Hands on a getContentProvider call; returns the holder marker and the alias. */
    private static String getContentProvider(String authority) {
        Parcel data = Parcel.obtain();
        // Token, caller binder, then authority, in the argument order of
        // IActivityManager.getContentProvider.
        data.writeInterfaceToken("android.app.IActivityManager");
        data.writeStrongBinder(new ApplicationThreadNative() { });
        data.writeString(authority);
        Parcel reply = Parcel.obtain();
        ContentProviderAccessor.handleTransact(data, reply);
        // Rewinds so the reply is read from its start, beginning with the exception header.
        reply.setDataPosition(0);
        reply.readException();
        return reply.readInt() + " " + reply.readString();
    }

    @Test
    public void eachAuthorityGetsOneStableAlias() {
        assertEquals("1 x0", getContentProvider("com.a.contacts"));
        assertEquals("1 x1", getContentProvider("com.b.notes"));
        // The repeated authority keeps x0 rather than taking a new number.
        assertEquals("1 x0", getContentProvider("com.a.contacts"));
        assertEquals("0 null", getContentProvider("com.c.unknown"));
    }
}
