/*
 * Intercepts the static lookup of a dimension's storage folder so the Private Cyberspace dimension
 * can be served from the global location. For that one dimension, it first applies any pending
 * selection against the world folder being loaded. Then, if a selection marker exists, it takes
 * the continuum lock and returns the global path in place of the vanilla result.
 */
package jallaza.mixin;

import jallaza.ContinuumLock;
import jallaza.ContinuumMigration;
import jallaza.ContinuumPaths;
import jallaza.ContinuumSelection;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(DimensionType.class)
public abstract class DimensionTypeMixin {

    // Points the Private Cyberspace dimension at the shared global storage once a selection is active.
    @Inject(
            method = "getStorageFolder",

            at = @At("HEAD"),

            cancellable = true
    )
    private static void continuum$redirectPrivateCyberspace(
            ResourceKey<Level> dimension,

            Path levelFolder,

            CallbackInfoReturnable<Path> cir
    ) {

        // Every other dimension returns without touching the callback, keeping vanilla storage.
        if (!dimension.location().toString().equals("cyberspace:cyberspace_dimension")) {
            return;
        }

        Path pendingFile =
                ContinuumSelection.getPendingSelectionFile();

        // A pending file written by /continuum initialize is applied here against levelFolder, the
        // world now being loaded, which is why the command says to reopen the same save.
        if (Files.exists(pendingFile)) {
            ContinuumLock.acquireOrThrow();
            ContinuumMigration.applyPendingSelection(
                    levelFolder
            );
        }

        if (!ContinuumSelection.hasActiveSelection()) {
            System.out.println(
                    "[Continuum] Not initialized yet. Using local Private Cyberspace."
            );
            return;
        }

        ContinuumLock.acquireOrThrow();

        Path globalPath =
                ContinuumPaths.getPrivateCyberspacePath();

        try {
            Files.createDirectories(globalPath);
        } catch (Exception exception) {
            throw new IllegalStateException(
                    "Continuum could not create the global Private Cyberspace directory.",
                    exception
            );
        }

        System.out.println(
                "[Continuum] Private Cyberspace storage: "
                        + globalPath
        );

        // Setting a return value on this cancellable HEAD injection skips the vanilla method body
        // entirely.
        cir.setReturnValue(globalPath);
    }
}
