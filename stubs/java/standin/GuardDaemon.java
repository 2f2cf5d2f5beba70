// Stand-in for the guard daemon: it answers each list request with the records of a settings file,
// one "package uid enabled" line each, where enabled is 1 or 0. Run: GuardDaemon <settings file>
package standin;

import com.baidu.sguard.SocketClient;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

public final class GuardDaemon {
    public static void main(String[] args) throws Exception {
        start(Paths.get(args[0]));
        System.err.println("GuardDaemon: listening on localhost:" + SocketClient.PORT);
        Thread.currentThread().join();
    }

    /** Listens on localhost at the client's port until the returned socket is closed. */
    public static ServerSocket start(Path settings) throws IOException {
        ServerSocket server = new ServerSocket(SocketClient.PORT, 50, InetAddress.getByName("localhost"));
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    serve(socket, settings);
                } catch (IOException e) {
                    if (!server.isClosed()) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    private static void serve(Socket socket, Path settings) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] request = new byte[in.readInt()];
        in.readFully(request);
        if (request.length == 0 || request[0] != 1) {
            return;
        }

        List<String> lines = Files.readAllLines(settings).stream()
                .filter(line -> !line.isBlank()).collect(Collectors.toList());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        out.writeByte(2);
        out.writeByte(lines.isEmpty() ? 0 : 1);
        out.writeShort(lines.size());
        for (String line : lines) {
            String[] fields = line.trim().split("\\s+");
            ByteArrayOutputStream record = new ByteArrayOutputStream();
            DataOutputStream recordOut = new DataOutputStream(record);
            recordOut.writeUTF(fields[0]);
            recordOut.writeInt(Integer.parseInt(fields[1]));
            recordOut.writeInt(Integer.parseInt(fields[2]));
            out.writeShort(record.size());
            record.writeTo(out);
        }

        DataOutputStream reply = new DataOutputStream(socket.getOutputStream());
        reply.writeInt(body.size());
        body.writeTo(reply);
        reply.flush();
    }
}
