/*
 * Copies the original private folder of the save named by the pending properties file into the
 * shared global folder, but only while that save is the level being opened. Any existing global
 * folder is first moved to a timestamped backup. The copy is then stamped with its source, and the
 * pending file is deleted.
 */
package jallaza;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.stream.Stream;

public final class ContinuumMigration {

    private ContinuumMigration() {
    }

    /**
     * Unchecked exceptions only, so a world never opens on a half-done switch; the pending file,
     * deleted last, makes the next open retry a failed one.
     */
    public static void applyPendingSelection(
            Path levelFolder
    ) {

        try {
            Path pendingFile =
                    ContinuumSelection.getPendingSelectionFile();

            Properties properties = new Properties();

            try (InputStream input = Files.newInputStream(pendingFile)) {
                properties.load(input);
            }

            // Without a sourceWorld entry, Path.of throws NullPointerException, which the catch
            // below does not wrap.
            Path sourceWorld =
                    Path.of(properties.getProperty("sourceWorld"));

            // sourceWorld is compared as stored, so it matches only an absolute, normalized path;
            // any other save returns here and keeps the pending file for its own save.
            if (!levelFolder.toAbsolutePath().normalize().equals(sourceWorld)) {
                return;
            }

            Path globalPath =
                    ContinuumPaths.getPrivateCyberspacePath();

            // Global files are moved aside, never overwritten.
            if (Boolean.parseBoolean(properties.getProperty("replaceExisting"))
                    ? Files.exists(globalPath)
                    : ContinuumSelection.hasGlobalCyberspace()) {
                Path backup =
                        ContinuumSelection.getContinuumRoot()
                                .resolve("private_cyberspace_backup_" + System.currentTimeMillis());

                Files.move(
                        globalPath,
                        backup
                );
            }

            Path originalPath =
                    ContinuumSelection.getOriginalPrivatePath(sourceWorld);

            // Files.walk gives each folder before its contents, so target directories exist before
            // files are copied into them; original/region/r.0.0.mca becomes
            // global/region/r.0.0.mca, and the root, relativized to an empty path, becomes the
            // global folder itself.
            try (Stream<Path> stream = Files.walk(originalPath)) {
                for (Path path : stream.toList()) {
                    Path target =
                            globalPath.resolve(originalPath.relativize(path).toString());

                    if (Files.isDirectory(path)) {
                        Files.createDirectories(target);
                    } else {
                        Files.copy(
                                path,
                                target
                        );
                    }
                }
            }

            // Written inside the copy, so a later backup of this folder still names the save it
            // came from.
            Files.writeString(
                    globalPath.resolve(ContinuumSelection.SELECTION_SOURCE_FILE),
                    sourceWorld.toString()
            );

            Files.delete(pendingFile);
        } catch (IOException exception) {
            throw new UncheckedIOException(
                    "Continuum could not apply the Private Cyberspace selection.",
                    exception
            );
        }
    }
}
