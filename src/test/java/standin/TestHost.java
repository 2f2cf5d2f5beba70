/*
 * Starts a guard daemon on a temporary settings file and polls a condition with a time limit.
 */
package standin;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Test helpers: a guard daemon over given settings lines, and a bounded wait. */
public final class TestHost {
    public static ServerSocket startDaemon(String... settingsLines) throws IOException {
        Path settings = Files.createTempFile("settings", ".txt");
        // One argument per line; the caller must close the returned socket.
        Files.write(settings, Arrays.asList(settingsLines));
        return GuardDaemon.start(settings);
    }

    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 5 seconds.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        // One last check after the deadline, so a condition met during the final sleep still
        // counts.
        return condition.getAsBoolean();
    }
}
