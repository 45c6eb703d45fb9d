/*
 * Registers the /continuum command tree and its initialize step, which marks the current save's
 * Private Cyberspace dimension data to become the shared global copy. The handler checks that the
 * save actually has dimension files. When a global selection already exists, it requires the extra
 * confirm literal. It then hands the world root to ContinuumSelection.scheduleSelection, which
 * writes a pending-selection file. Nothing is moved here; the change takes effect when the same
 * world is reopened and DimensionTypeMixin looks up the dimension's storage folder.
 */
package jallaza;

import com.mojang.brigadier.CommandDispatcher;

import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * The annotation lets the event loader find the static handler below, so no instance is ever
 * needed and the private constructor prevents one.
 */
@EventBusSubscriber(
        modid = "jallaza"
)
public final class ContinuumCommands {

    private ContinuumCommands() {
    }

    @SubscribeEvent
    public static void registerCommands(
            RegisterCommandsEvent event
    ) {
        CommandDispatcher<CommandSourceStack> dispatcher =
                event.getDispatcher();

        dispatcher.register(
                Commands.literal("continuum")
                        .requires(source ->
                                source.isPlayer()
                                        && source.getServer().isSingleplayerOwner(
                                                source.getPlayer().getGameProfile()
                                        )
                                        || source.hasPermission(2)
                        )
                        .then(
                                Commands.literal("initialize")
                                        .executes(context ->
                                                initialize(
                                                        context.getSource(),
                                                        false
                                                )
                                        )
                                        .then(
                                                Commands.literal("confirm")
                                                        .executes(context ->
                                                                initialize(
                                                                        context.getSource(),
                                                                        true
                                                                )
                                                        )
                                        )
                        )
        );
    }

    /**
     * Returns the Brigadier result count: 0 for every refusal or failure, and 1 once the pending
     * file is written. Chat feedback is sent in both cases.
     */
    private static int initialize(
            CommandSourceStack source,
            boolean confirmed
    ) {
        // Absolute, normalized world root, so the path stored in the pending file does not depend
        // on the working directory.
        Path worldRoot =
                source.getServer()
                        .getWorldPath(LevelResource.ROOT)
                        .toAbsolutePath()
                        .normalize();

        // A save with a missing or file-less cyberspace_dimension folder has nothing to promote,
        // so it is rejected before any global state is read.
        if (!ContinuumSelection.hasOriginalPrivateCyberspace(worldRoot)) {
            source.sendFailure(
                    Component.literal(
                            "This save does not contain an original Private Cyberspace."
                    )
            );

            return 0;
        }

        // True when the global folder holds the selection_source marker, not merely when that
        // folder contains files.
        boolean globalExists =
                ContinuumSelection.hasActiveSelection();

        // An unconfirmed replacement stops here and shows the exact command to type; with confirm,
        // or when nothing exists yet, execution falls through.
        if (globalExists && !confirmed) {
            source.sendFailure(
                    Component.literal(
                            "A global Private Cyberspace already exists."
                    )
            );

            source.sendFailure(
                    Component.literal(
                            "To replace it with this save, use:"
                    )
            );

            source.sendFailure(
                    Component.literal(
                            "/continuum initialize confirm"
                    )
            );

            return 0;
        }

        try {
            // globalExists is forwarded as replaceExisting, so a confirm with no existing global
            // is recorded as a plain first selection.
            ContinuumSelection.scheduleSelection(
                    worldRoot,
                    globalExists
            );
        } catch (Exception exception) {
            source.sendFailure(
                    Component.literal(
                            "Continuum could not schedule the Private Cyberspace selection."
                    )
            );

            exception.printStackTrace();

            return 0;
        }

        if (globalExists) {
            source.sendSuccess(
                    () -> Component.literal(
                            "This save has been selected as the new global Private Cyberspace."
                    ),
                    false
            );
            source.sendSuccess(
                    () -> Component.literal(
                            "The current global Private Cyberspace will be backed up first."
                    ),
                    false
            );
        } else {
            source.sendSuccess(
                    () -> Component.literal(
                            "This save has been selected as the global Private Cyberspace."
                    ),
                    false
            );
        }

        // The switch completes only on reopening, when the storage lookup in DimensionTypeMixin
        // finds the pending file.
        source.sendSuccess(
                () -> Component.literal(
                        "Exit this world/server and reopen THIS SAME world/server to complete the switch."
                ),
                false
        );

        return 1;
    }
}
