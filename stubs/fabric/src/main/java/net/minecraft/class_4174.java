// Stand-in for Minecraft's FoodComponent (class_4174), not the real game: what eating gives.
package net.minecraft;

public record class_4174(int nutrition, float saturation) {
}
