// Stand-in for GeckoLib 4's FileLoader, not the real library: reads an animation json's names and lengths.
package software.bernie.geckolib.loading;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.loading.object.BakedAnimations;

public final class FileLoader {
    private FileLoader() {
    }

    /** Each entry of the file's "animations" object becomes an Animation (animation_length seconds as ticks). */
    public static BakedAnimations loadAnimationsFile(ResourceLocation location, ResourceManager manager) {
        var resource = manager.getResource(location)
            .orElseThrow(() -> new IllegalArgumentException("Missing animation file " + location));
        try (InputStream in = resource.open()) {
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            Map<String, Animation> out = new LinkedHashMap<>();
            JsonObject animations = root.getAsJsonObject("animations");
            if (animations != null) {
                // Only names and lengths are kept; GeckoLib also bakes the bone keyframes, loop
                // type and events from the file.
                for (var entry : animations.entrySet()) {
                    JsonObject body = entry.getValue().getAsJsonObject();
                    // A missing animation_length gives length 0 here; GeckoLib works the length
                    // out from the keyframes instead.
                    double seconds = body.has("animation_length") ? body.get("animation_length").getAsDouble() : 0;
                    out.put(entry.getKey(), new Animation(entry.getKey(), seconds * 20));
                }
            }
            return new BakedAnimations(out);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + location, e);
        }
    }
}
