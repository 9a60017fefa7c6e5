// Stand-in for Minecraft's CommandRegistryAccess (class_7157), not the real game: passed to command registration, unused here.
package net.minecraft;

public class class_7157 {
}
