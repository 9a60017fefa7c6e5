// Stand-in for Minecraft's MobEffect, not the real game.
package net.minecraft.world.effect;

public class MobEffect {
    private final String id;

    public MobEffect(String id) {
        this.id = id;
    }

    public String getDescriptionId() { return id; }
    @Override public String toString() { return id; }
}
