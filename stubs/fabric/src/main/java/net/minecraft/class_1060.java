// Stand-in for Minecraft's TextureManager (class_1060), not the real game: textures registered by id (nothing is uploaded).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1060 {
    private final Map<class_2960, class_1044> textures = new HashMap<>();
    private final Map<String, Integer> dynamicCounts = new HashMap<>();

    /** getTexture: the registered texture, or null */
    public class_1044 method_4619(class_2960 id) {
        return textures.get(id);
    }

    /** Host: register a texture under an id (e.g. a player's skin). */
    public void register(class_2960 id, class_1044 texture) {
        textures.put(id, texture);
    }

    /** registerDynamicTexture: stored under minecraft:dynamic/<prefix>_<n>, n counting from 1 per prefix */
    public class_2960 method_4617(String prefix, class_1043 texture) {
        int n = dynamicCounts.merge(prefix, 1, Integer::sum);
        class_2960 id = class_2960.method_60655("minecraft", "dynamic/" + prefix + "_" + n);
        textures.put(id, texture);
        return id;
    }
}
