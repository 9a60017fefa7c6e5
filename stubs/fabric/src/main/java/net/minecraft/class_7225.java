// Stand-in for Minecraft's RegistryWrapper (class_7225), not the real game: only the lookup type NBT methods take.
package net.minecraft;

public interface class_7225 {
    /** WrapperLookup */
    interface class_7874 {
    }
}
