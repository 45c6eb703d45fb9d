// Stand-in for Minecraft's MinecraftServer.
package net.minecraft.server;

import java.nio.file.Path;
import net.minecraft.world.level.storage.LevelResource;

public record MinecraftServer(Path worldFolder, boolean isSingleplayer) {

    public Path getWorldPath(LevelResource resource) {
        return worldFolder.resolve(resource.getId());
    }
}
