/*
 * Checks how AutoLaunchSettingStore.loadSettings turns a guard daemon's stored records into
 * settings. Settings lines hold a package, a uid and a flag. The tests expect one setting per line
 * in file order, with flag 1 read as enabled and 0 as disabled. They expect an empty list both
 * when no daemon answers and when the reply is not a settings reply.
 */
package com.baidu.sguard.autolaunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.sguard.SocketClient;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import org.junit.Test;
import standin.TestHost;

public class AutoLaunchSettingStoreTest {
    @Test
    public void loadsEachStoredRecord() throws Exception {
        List settings;
        // The daemon is closed as soon as loading returns, so the assertions below only read the
        // list already built.
        try (ServerSocket daemon = TestHost.startDaemon("com.a 10001 1", "com.b 10002 0")) {
            settings = AutoLaunchSettingStore.loadSettings();
        }
        assertEquals(2, settings.size());
        AutoLaunchSetting a = (AutoLaunchSetting) settings.get(0);
        AutoLaunchSetting b = (AutoLaunchSetting) settings.get(1);
        assertEquals("AutoLaunchSetting is: mUid=10001, mPkgName=com.a, mEnabled=true", a.toString());
        assertEquals("AutoLaunchSetting is: mUid=10002, mPkgName=com.b, mEnabled=false", b.toString());
    }

    @Test
    public void noDaemonGivesEmptyList() {
        // No daemon is started here, so the connection fails and an empty list is expected rather
        // than an exception.
        assertTrue(AutoLaunchSettingStore.loadSettings().isEmpty());
    }

    @Test
    public void replyOfAnotherTypeGivesEmptyList() throws Exception {
        // A hand-made daemon on the port SocketClient connects to, bound to localhost with a
        // backlog of 50.
        try (ServerSocket daemon = new ServerSocket(SocketClient.PORT, 50, InetAddress.getByName("localhost"))) {
            new Thread(() -> {
                try (Socket socket = daemon.accept()) {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    // Reads the request with the same 4-byte length framing as
                    // SocketClient.readPacket and drops it, so the reply goes out only after the
                    // request has arrived.
                    in.readFully(new byte[in.readInt()]);
                    // The prefix 0,0,0,2 is the big-endian body length, so the two bytes after it
                    // form one complete packet, of a type the store does not accept.
                    new DataOutputStream(socket.getOutputStream()).write(new byte[] {0, 0, 0, 2, 1, 0});
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }).start();
            assertTrue(AutoLaunchSettingStore.loadSettings().isEmpty());
        }
    }
}
