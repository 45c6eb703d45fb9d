// Stand-in for Minecraft's DimensionType; it runs the HEAD handlers of the mod's mixins on it.
package net.minecraft.world.level.dimension;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.spongepowered.asm.util.Annotations;

public class DimensionType {

    private static final List<Method> HANDLERS = findHandlers();

    public static Path getStorageFolder(ResourceKey<Level> dimension, Path levelFolder) {
        CallbackInfoReturnable<Path> callback = new CallbackInfoReturnable<>("getStorageFolder", true);
        for (Method handler : HANDLERS) {
            try {
                handler.invoke(null, dimension, levelFolder, callback);
            } catch (ReflectiveOperationException exception) {
                // Injected code throws as this method.
                throw exception.getCause() instanceof RuntimeException cause ? cause : new IllegalStateException(exception);
            }
            // The first handler that cancels decides the folder and the rest are skipped;
            // otherwise the default path below is used.
            if (callback.isCancelled()) {
                return callback.getReturnValue();
            }
        }
        // Minecraft returns the level folder itself for the overworld and DIM-1 or DIM1 for the
        // nether and end; here every dimension gets dimensions/<namespace>/<path>.
        return levelFolder.resolve("dimensions/" + dimension.location().toString().replace(':', '/'));
    }

    private static List<Method> findHandlers() {
        List<Method> handlers = new ArrayList<>();
        try {
            Matcher config = Pattern.compile("config *= *\"(.+)\"").matcher(new String(read("META-INF/neoforge.mods.toml")));
            while (config.find()) {
                JsonObject json = new JsonParser().parse(new String(read(config.group(1)))).getAsJsonObject();
                for (var mixin : json.getAsJsonArray("mixins")) {
                    String className = json.get("package").getAsString() + "." + mixin.getAsString();
                    // @Mixin is kept in the class file only.
                    ClassNode node = new ClassNode();
                    new ClassReader(read(className.replace('.', '/') + ".class")).accept(node, 0);
                    if (!Annotations.getValue(Annotations.getInvisible(node, Mixin.class), "value", false)
                            .contains(Type.getType(DimensionType.class))) {
                        continue;
                    }
                    for (Method method : Class.forName(className).getDeclaredMethods()) {
                        Inject inject = method.getAnnotation(Inject.class);
                        if (inject != null && List.of(inject.method()).contains("getStorageFolder")
                                && inject.at()[0].value().equals("HEAD")) {
                            method.setAccessible(true);
                            handlers.add(method);
                        }
                    }
                }
            }
        } catch (IOException | ClassNotFoundException exception) {
            throw new IllegalStateException(exception);
        }
        return handlers;
    }

    private static byte[] read(String resource) throws IOException {
        try (InputStream input = DimensionType.class.getClassLoader().getResourceAsStream(resource)) {
            return input.readAllBytes();
        }
    }
}
