// Stand-in for Minecraft's TextureManager, not the real game: a map of registered textures.
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new ConcurrentHashMap<>();

    /** An unknown location gets a SimpleTexture for it, as the game loads one from the resources. */
    public AbstractTexture getTexture(ResourceLocation location) {
        return textures.computeIfAbsent(location, SimpleTexture::new);
    }

    public void register(ResourceLocation location, AbstractTexture texture) {
        textures.put(location, texture);
    }
}
