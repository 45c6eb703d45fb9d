package jallaza;

import java.nio.file.Path;

public final class ContinuumPaths {

    private ContinuumPaths() {
    }

    /**
     * Relative, as Minecraft's working directory is the game directory that all saves share.
     */
    public static Path getPrivateCyberspacePath() {

        return Path.of(
                "cyberspace_continuum",
                "private_cyberspace"
        );
    }
}
