/*
 * Drives the mod through the host's command dispatcher against saves in a temporary folder; open()
 * resolves a dimension folder as world loading does, which is when a pending selection is applied.
 * The global folder and pending file are relative to the working directory and shared by all
 * tests, so each test starts from an emptied continuum folder.
 */
package jallaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.dimension.DimensionType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

class ContinuumTest {

    static final Path GLOBAL = ContinuumPaths.getPrivateCyberspacePath();
    static final Path PENDING = ContinuumSelection.getPendingSelectionFile();
    static final String INITIALIZE = "continuum initialize";

    @TempDir
    Path saves;

    // The lock file stays, as this process may hold its lock.
    @BeforeEach
    void cleanContinuum() throws IOException {
        // Created first, as Files.walk throws on a missing root, such as on a first run.
        Files.createDirectories(GLOBAL);
        try (Stream<Path> paths = Files.walk(GLOBAL.getParent())) {
            // Reverse order puts children before their parent, so each folder is empty when it is
            // deleted.
            for (Path path : paths.sorted(Comparator.reverseOrder()).toList()) {
                // The continuum folder, with one name element, and the lock file stay; the global
                // folder, with two, is deleted.
                if (path.getNameCount() > 1 && !path.endsWith("continuum.lock")) {
                    Files.delete(path);
                }
            }
        }
    }

    String save(String name) throws IOException {
        // The region file holds the save's name, so reading it from the global folder tells which
        // save was copied.
        Path region = ContinuumSelection.getOriginalPrivatePath(saves.resolve(name)).resolve("region");
        Files.createDirectories(region);
        Files.writeString(region.resolve("r.0.0.mca"), name);
        return name;
    }

    // The replies to the level 0 owner, or a guest of the world opened to LAN.
    String run(String save, boolean owner, String command, int result) {
        var replies = new ByteArrayOutputStream();
        var console = System.out;
        // Replies go to standard output, so it is captured here and restored in finally even when
        // the assertion fails.
        System.setOut(new PrintStream(replies, true));
        try {
            var server = new MinecraftServer(saves.resolve(save), new GameProfile("Owner"));
            // Both sources have level 0; only the profile name, Owner or Guest, tells the world's
            // owner apart.
            var source = new CommandSourceStack(server, 0, new ServerPlayer(new GameProfile(owner ? "Owner" : "Guest")));
            assertEquals(result, Host.registerCommands().execute(command, source));
        } finally {
            System.setOut(console);
        }
        return replies.toString();
    }

    Path open(String save, String dimension) {
        return DimensionType.getStorageFolder(new ResourceKey<>(new ResourceLocation("cyberspace", dimension)), saves.resolve(save));
    }

    @Test
    void initializeSchedulesThisSave() throws IOException {
        assertTrue(run(save("A"), true, INITIALIZE, 1).contains("as the global Private Cyberspace.\nExit"));
        String pending = Files.readString(PENDING);
        assertTrue(pending.contains("sourceWorld=" + saves.resolve("A")) && pending.contains("replaceExisting=false"));
    }

    @Test
    void reopeningAppliesTheSelectionForEverySave() throws IOException {
        run(save("A"), true, INITIALIZE, 1);

        assertEquals(GLOBAL, open("A", "cyberspace_dimension"));
        assertEquals("A", Files.readString(GLOBAL.resolve("region/r.0.0.mca")));
        assertEquals(saves.resolve("A").toString(), Files.readString(GLOBAL.resolve("selection_source.txt")));
        assertTrue(Files.notExists(PENDING));
        assertEquals(GLOBAL, open("B", "cyberspace_dimension"));
    }

    @Test
    void confirmReplacesTheActiveSelectionAfterABackup() throws IOException {
        run(save("A"), true, INITIALIZE, 1);
        open("A", "cyberspace_dimension");

        // With a global folder active, a plain initialize is refused with 0 and writes no pending
        // file.
        assertTrue(run(save("B"), true, INITIALIZE, 0).endsWith("use:\n/continuum initialize confirm\n"));
        assertTrue(Files.notExists(PENDING));
        String replies = run("B", true, INITIALIZE + " confirm", 1);
        assertTrue(replies.contains("new global") && replies.contains("will be backed up first"));
        assertTrue(Files.readString(PENDING).contains("replaceExisting=true"));

        open("B", "cyberspace_dimension");
        assertEquals("B", Files.readString(GLOBAL.resolve("region/r.0.0.mca")));
        try (Stream<Path> folders = Files.list(GLOBAL.getParent())) {
            assertTrue(folders.anyMatch(backup -> Files.exists(backup.resolve("selection_source.txt")) && !backup.equals(GLOBAL)));
        }
    }

    @Test
    void anotherProcessIsRefusedTheLock() throws Exception {
        run(save("A"), true, INITIALIZE, 1);
        // This JVM holds the lock first, so the child, sharing its class path and working
        // directory, is refused it.
        ContinuumLock.acquireOrThrow();

        Process host = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "standin.Host", saves + "/A")
                .redirectErrorStream(true).start();
        host.getOutputStream().close();
        String output = new String(host.getInputStream().readAllBytes());

        // An exception thrown out of the child's main gives a non-zero exit code.
        assertTrue(host.waitFor() != 0 && output.contains("in use by another game process"), output);
        assertTrue(Files.exists(PENDING));
    }

    @Test
    void refusalsAndOtherSavesChangeNothing() throws IOException {
        run("A", true, INITIALIZE, 0);
        Files.createDirectories(ContinuumSelection.getOriginalPrivatePath(saves.resolve("A")));
        // Even an empty original private folder is refused with 0.
        run("A", true, INITIALIZE, 0);
        // A guest's initialize ends in IllegalArgumentException rather than a result, and
        // schedules nothing.
        assertThrows(IllegalArgumentException.class, () -> run(save("B"), false, INITIALIZE, 1));
        assertTrue(Files.notExists(PENDING));

        run("B", true, INITIALIZE, 1);
        // The pending selection names B, so opening A neither redirects it nor consumes the
        // pending file.
        assertEquals(saves.resolve("A/dimensions/cyberspace/cyberspace_dimension"), open("A", "cyberspace_dimension"));
        assertTrue(Files.exists(PENDING));
        open("B", "cyberspace_dimension");
        // A dimension other than cyberspace_dimension keeps its per-save folder even once a global
        // folder exists.
        assertEquals(saves.resolve("A/dimensions/cyberspace/other"), open("A", "other"));
    }
}
