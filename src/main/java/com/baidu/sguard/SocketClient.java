package com.baidu.sguard;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * A TCP connection to the guard daemon, which exchanges length-framed packets.
 */
public final class SocketClient {
    /** The port the guard daemon listens on. */
    public static final int PORT = 18612;

    private final Socket socket;

    private SocketClient(Socket socket) {
        this.socket = socket;
    }

    /**
     * Connects to the guard daemon.
     *
     * @param host the daemon's host
     * @return the connection, or null when it can't be made
     */
    public static SocketClient connect(String host) {
        try {
            // The socket connects here; an unknown host is also an IOException, so every failure
            // gives null.
            return new SocketClient(new Socket(host, PORT));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Sends the bytes as given.
     *
     * @param data the bytes of a packet, its header included
     * @return true if they were sent
     */
    public boolean writePacket(byte[] data) {
        try {
            socket.getOutputStream().write(data);
            socket.getOutputStream().flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads one length-framed packet.
     *
     * @return the packet without its length, or null on failure
     */
    public byte[] readPacket() {
        try {
            // DataInputStream reads only the bytes asked for, so a new one per call loses nothing
            // between packets.
            DataInputStream in = new DataInputStream(socket.getInputStream());
            // The 4-byte big-endian length matches what PacketBuffer.putHeader writes.
            byte[] data = new byte[in.readInt()];
            // Blocks until all bytes arrive; an early end of stream throws and gives null.
            in.readFully(data);
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Closes the connection.
     */
    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
