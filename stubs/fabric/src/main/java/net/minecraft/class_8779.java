// Stand-in for Minecraft's AdvancementEntry (class_8779), not the real game: an advancement by its id.
package net.minecraft;

public record class_8779(class_2960 id) {
}
