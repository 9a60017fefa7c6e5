// Stand-in for Minecraft's ServerAdvancementManager, not the real game: advancements are the data/<ns>/advancement/<path>.json files on the classpath.
package net.minecraft.server;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    public AdvancementHolder get(ResourceLocation id) {
        String file = "data/" + id.getNamespace() + "/advancement/" + id.getPath() + ".json";
        return ServerAdvancementManager.class.getClassLoader().getResource(file) == null ? null : new AdvancementHolder(id);
    }
}
