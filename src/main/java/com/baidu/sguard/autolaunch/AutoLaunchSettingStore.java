package com.baidu.sguard.autolaunch;

import com.baidu.sguard.PacketBuffer;
import com.baidu.sguard.SocketClient;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides the method to load auto-launch settings of every
 * application.
 * <p>
 * It can be used as:
 * <pre>
 * List settings = AutoLaunchSettingStore.loadSettings();
 * </pre>
 *
 */
public final class AutoLaunchSettingStore {

    /**
     * To load all the settings of every application.
     *
     * @return a list containing all the settings stored
     */
    public static List loadSettings() {
        List list = new ArrayList();
        ListPacket request = new ListPacket();
        PacketBuffer response = null;

        // On a failed connection nothing is sent, and an empty list is returned rather than null.
        SocketClient client = SocketClient.connect("localhost");
        if (client != null) {
            if (client.writePacket(request.toByteArray())) {
                byte[] responseData = client.readPacket();
                if (responseData != null && responseData.length > 0) {
                    // The first byte is the packet type: 0 gives a plain buffer, 1 a list packet
                    // and 2 a record packet. Any other value leaves the response null.
                    switch (responseData[0]) {
                    case 0:
                        response = new PacketBuffer();
                        // The copy keeps the type byte, so reads of the response start on it.
                        response.wrap(responseData, responseData.length);
                        break;
                    case 1:
                        response = new ListPacket((byte) 0);
                        response.wrap(responseData, responseData.length);
                        break;
                    case 2:
                        response = new RecordPacket();
                        response.wrap(responseData, responseData.length);
                        break;
                    default:
                        break;
                    }
                }
            }

            // Reached after every connect, even when the write or the read failed.
            client.close();
        }

        // Only a record packet (type byte 2) is read; any other or no response yields an empty list.
        RecordPacket record = response instanceof RecordPacket ? (RecordPacket) response : null;

        if (record != null) {
            record.rewind();
            // The type byte is skipped so that the next read lands on the status byte.
            record.getByte();   /* packet type */
            byte status = record.getByte();

            // A status of zero means no records, so the list stays empty.
            if (status != 0) {
                // The count is a signed 16-bit value, so counts of 0x8000 and above read as
                // negative.
                short count = record.getShort();

                // If the count is negative, the loop does not run.
                for (int i = 0; i < count; i++) {
                    // Each record is a 2-byte length and that many bytes. A record that runs past
                    // the end throws.
                    byte[] data = record.getBytes();

                    AutoLaunchSetting setting = new AutoLaunchSetting();
                    // Each record becomes its own buffer, so that read() can rewind it without
                    // disturbing the outer packet.
                    PacketBuffer buf = new PacketBuffer(data, data.length);
                    setting.read(buf);
                    list.add(setting);
                }
            }
        }

        return list;
    }
}
