// Stand-in for Minecraft's EntityAttribute (class_1320), not the real game: an attribute with its default value.
package net.minecraft;

public record class_1320(String name, double defaultValue) {
}
