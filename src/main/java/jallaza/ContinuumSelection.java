/*
 * Locates the folders and files that tie a save's Private Cyberspace data to one global copy, and
 * records which save should become that copy. The global folder comes from ContinuumPaths, and its
 * parent is the continuum root, which holds the pending-selection properties file. The command
 * writes that file through scheduleSelection, and the storage mixin checks for it on load. An
 * active selection is marked by selection_source.txt inside the global folder.
 */
package jallaza;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.stream.Stream;

public final class ContinuumSelection {

    private static final String PENDING_SELECTION_FILE =
            "pending_selection.properties";

    /**
     * Only the presence of this file is tested by hasActiveSelection, not its contents.
     */
    static final String SELECTION_SOURCE_FILE =
            "selection_source.txt";

    private ContinuumSelection() {
    }

    public static Path getContinuumRoot() {
        Path privatePath =
                ContinuumPaths.getPrivateCyberspacePath();

        Path parent = privatePath.getParent();

        // A global path with no parent, such as a bare relative name, leaves nowhere to put the
        // pending file, so this throws instead.
        if (parent == null) {
            throw new IllegalStateException(
                    "Could not determine Cyberspace Continuum root directory."
            );
        }

        return parent.toAbsolutePath().normalize();
    }

    public static Path getPendingSelectionFile() {
        return getContinuumRoot()
                .resolve(PENDING_SELECTION_FILE);
    }

    public static Path getOriginalPrivatePath(
            Path worldRoot
    ) {

        // Example: a world root of saves/W becomes the absolute form of
        // saves/W/dimensions/cyberspace/cyberspace_dimension.
        return worldRoot
                .toAbsolutePath()
                .normalize()
                .resolve("dimensions")
                .resolve("cyberspace")
                .resolve("cyberspace_dimension");
    }

    public static boolean hasOriginalPrivateCyberspace(
            Path worldRoot
    ) {

        return directoryHasFiles(
                getOriginalPrivatePath(worldRoot)
        );
    }

    public static boolean hasGlobalCyberspace() {

        return directoryHasFiles(
                ContinuumPaths.getPrivateCyberspacePath()
        );
    }

    public static boolean hasActiveSelection() {

        Path selectionFile =
                ContinuumPaths
                        .getPrivateCyberspacePath()
                        .resolve(SELECTION_SOURCE_FILE);

        return Files.isRegularFile(selectionFile);
    }

    /**
     * synchronized so concurrent calls cannot interleave writes to the single pending file.
     */
    public static synchronized void scheduleSelection(
            Path worldRoot,
            boolean replaceExisting
    ) throws Exception {

        Path normalizedWorld =
                worldRoot.toAbsolutePath().normalize();

        Path continuumRoot =
                getContinuumRoot();

        // The continuum root may not exist on first use, and the output stream below would fail
        // without it.
        Files.createDirectories(continuumRoot);

        Properties properties = new Properties();

        properties.setProperty(
                "sourceWorld",
                normalizedWorld.toString()
        );

        properties.setProperty(
                "replaceExisting",
                Boolean.toString(replaceExisting)
        );

        Path pendingFile =
                getPendingSelectionFile();

        // With no open options, newOutputStream creates or truncates, so a later selection
        // overwrites an earlier pending one.
        try (
                OutputStream output =
                        Files.newOutputStream(pendingFile)
        ) {
            properties.store(
                    output,
                    "Cyberspace Continuum pending Private Cyberspace selection"
            );
        }

        System.out.println(
                "[Continuum] Private Cyberspace selection scheduled."
        );

        System.out.println(
                "[Continuum] Selected world: "
                        + normalizedWorld
        );
    }

    private static boolean directoryHasFiles(Path directory) {

        if (!Files.isDirectory(directory)) {
            return false;
        }

        // Files.walk recurses into subfolders, so nested files count but a tree of only empty
        // folders does not; any I/O error while walking also yields false.
        try (Stream<Path> stream = Files.walk(directory)) {
            return stream.anyMatch(Files::isRegularFile);
        } catch (Exception exception) {
            return false;
        }
    }
}
