// Stand-in for Minecraft's MinecraftServer; no owner when dedicated.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import net.minecraft.world.level.storage.LevelResource;

public record MinecraftServer(Path worldFolder, GameProfile singleplayerProfile) {

    public boolean isSingleplayerOwner(GameProfile profile) {
        return profile.equals(singleplayerProfile);
    }

    public Path getWorldPath(LevelResource resource) {
        return worldFolder.resolve(resource.getId());
    }
}
