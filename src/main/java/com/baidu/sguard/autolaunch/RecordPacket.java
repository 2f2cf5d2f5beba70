package com.baidu.sguard.autolaunch;

/**
 * This class processed response packet received from server carrying the
 * auto-launch settings.
 * <p>
 * RecordPacket structs as:
 * <pre>
 * -------------------------------
 * | type: 1B |
 * -------------------------------
 * | status: 1B |
 * -------------------------------
 * | count: 2B |
 * -------------------------------
 * | records |
 * -------------------------------
 * </pre>
 * type: mandatory, set to 2.
 * count: 2B, how many setting records have been packed
 */
public final class RecordPacket extends BasePacket {
    /**
     * Constructor of RecordPacket.
     */
    RecordPacket() {
        // The type byte 2 is written by the superclass. A received packet is wrapped over this
        // content before it is parsed.
        super(2);
    }
}
