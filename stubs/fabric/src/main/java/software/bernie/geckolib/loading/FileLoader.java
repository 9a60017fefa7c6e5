// Stand-in for GeckoLib's FileLoader, not the real library: reads an animation json's names and lengths through the resource manager.
package software.bernie.geckolib.loading;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.loading.object.BakedAnimations;

public final class FileLoader {
    private FileLoader() {
    }

    /** Each entry of "animations" becomes an Animation; its "animation_length" (seconds) is kept in ticks. */
    public static BakedAnimations loadAnimationsFile(class_2960 location, class_3300 manager) throws IOException {
        class_3298 resource = manager.method_14486(location).orElseThrow(() -> new FileNotFoundException(location.toString()));
        JsonObject root;
        try (Reader r = new InputStreamReader(resource.method_14482(), StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(r).getAsJsonObject();
        }
        Map<String, Animation> animations = new LinkedHashMap<>();
        JsonObject all = root.getAsJsonObject("animations");
        if (all != null) {
            for (String name : all.keySet()) {
                JsonObject a = all.getAsJsonObject(name);
                double seconds = a.has("animation_length") ? a.get("animation_length").getAsDouble() : 0;
                animations.put(name, new Animation(name, seconds * 20));
            }
        }
        return new BakedAnimations(animations);
    }
}
