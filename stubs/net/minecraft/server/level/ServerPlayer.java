// Stand-in for Minecraft's ServerPlayer.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

public record ServerPlayer(GameProfile getGameProfile) {
}
