// Stand-in host: starts this mod as NeoForge and Minecraft would.
// From the game directory: Host <world folder> [dedicated|guest <permission level>]
package standin;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import jallaza.ContinuumCommands;
import java.nio.file.Path;
import java.util.Scanner;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.dimension.DimensionType;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class Host {

    // As NeoForge registers the mod's @EventBusSubscriber and the server posts its dispatcher.
    public static CommandDispatcher<CommandSourceStack> registerCommands() {
        // A fresh bus per call, where NeoForge posts this event on its one game bus, so each
        // dispatcher holds only what this mod registers.
        var gameBus = BusBuilder.builder().build();
        gameBus.register(ContinuumCommands.class);
        return gameBus.post(new RegisterCommandsEvent(new CommandDispatcher<>())).getDispatcher();
    }

    public static void main(String[] args) {
        Path world = Path.of(args[0]);
        var owner = new GameProfile("Owner");
        var server = new MinecraftServer(world, args.length > 1 && args[1].equals("dedicated") ? null : owner);
        var source = new CommandSourceStack(server, args.length > 1 ? Integer.parseInt(args[2]) : 0,
                new ServerPlayer(args.length > 1 ? new GameProfile("Guest") : owner));
        var dispatcher = registerCommands();
        // Opening the world resolves each dimension's folder.
        System.out.println("Private Cyberspace folder: " + DimensionType.getStorageFolder(
                new ResourceKey<>(new ResourceLocation("cyberspace", "cyberspace_dimension")), world));

        var input = new Scanner(System.in);
        while (input.hasNextLine()) {
            try {
                dispatcher.execute(input.nextLine().replaceFirst("^/", ""), source);
            } catch (IllegalArgumentException exception) {
                System.out.println(exception.getMessage());
            }
        }
    }
}
