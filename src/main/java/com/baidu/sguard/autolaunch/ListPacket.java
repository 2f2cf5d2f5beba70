package com.baidu.sguard.autolaunch;

/**
 * This class processed request packet sent to server for attaining an overview
 * of auto-launch settings.
 * <p>
 * ListPacket structs as:
 * <pre>
 * -------------------------------
 * | type: 1B |
 * -------------------------------
 * </pre>
 * type: mandatory, set to 1.
 */
public final class ListPacket extends BasePacket {
    /**
     * Constructor of ListPacket.
     */
    ListPacket() {
        super(1);
        // Only the request form writes the header, so the packet sent is the single type byte 1.
        putHeader();
    }

    /**
     * Constructor of ListPacket which does not write the header.
     *
     * @param unused not used
     */
    ListPacket(byte unused) {
        // Leaves the body empty so a received response can be wrapped into it without a leading
        // header byte.
        super(1);
    }
}
