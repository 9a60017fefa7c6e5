// Stand-in for Minecraft's EntityModelSet, not the real game: no models are baked.
package net.minecraft.client.model.geom;

public class EntityModelSet {
}
