package com.baidu.sguard.autolaunch;

import com.baidu.sguard.PacketBuffer;

/**
 * This class constructs a packet exchanged with the server about auto-launch
 * settings.
 * <p>
 * BasePacket structs as:
 * <pre>
 * -------------------------------
 * | type: 1B |
 * -------------------------------
 * </pre>
 * type: mandatory, 1 for ListPacket or 2 for RecordPacket.
 */
public class BasePacket extends PacketBuffer {
    /**
     * Constructor of BasePacket.
     *
     * @param t packet type, 1 for ListPacket or 2 for RecordPacket
     */
    BasePacket(int t) {
        // The type is narrowed to a byte, so only values 0 to 255 survive unchanged.
        putByte((byte) t);
    }
}
