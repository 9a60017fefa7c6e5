// Stand-in for Minecraft's Attribute, not the real game.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String id;
    private final double defaultValue;

    public Attribute(String id, double defaultValue) {
        this.id = id;
        this.defaultValue = defaultValue;
    }

    public String getDescriptionId() { return id; }
    public double getDefaultValue() { return defaultValue; }
}
