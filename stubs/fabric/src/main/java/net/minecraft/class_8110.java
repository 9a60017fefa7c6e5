// Stand-in for Minecraft's DamageType (class_8110), not the real game: only used as a registry key's type.
package net.minecraft;

public final class class_8110 {
    private class_8110() {
    }
}
