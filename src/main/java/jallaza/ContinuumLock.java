package jallaza;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

public final class ContinuumLock {

    // Never released, so the lock lasts as long as the game process.
    private static FileLock lock;

    private ContinuumLock() {
    }

    /**
     * Two processes writing one global folder would corrupt it. Synchronized, as a second
     * tryLock in this process would throw.
     */
    public static synchronized void acquireOrThrow() {

        if (lock != null) {
            return;
        }

        try {
            Path continuumRoot =
                    ContinuumSelection.getContinuumRoot();

            Files.createDirectories(continuumRoot);

            FileChannel channel =
                    FileChannel.open(
                            continuumRoot.resolve("continuum.lock"),
                            StandardOpenOption.CREATE,
                            StandardOpenOption.WRITE
                    );

            lock = channel.tryLock();

            // Null while another process holds it.
            if (lock == null) {
                channel.close();

                throw new IllegalStateException(
                        "The global Private Cyberspace is in use by another game process."
                );
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(
                    "Continuum could not lock the global Private Cyberspace.",
                    exception
            );
        }
    }
}
