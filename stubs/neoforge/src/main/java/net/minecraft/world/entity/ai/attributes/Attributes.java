// Stand-in for Minecraft's Attributes, not the real game: only what this mod reads.
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    public static final Attribute MAX_HEALTH = new Attribute("attribute.name.generic.max_health", 20.0);

    private Attributes() {
    }
}
