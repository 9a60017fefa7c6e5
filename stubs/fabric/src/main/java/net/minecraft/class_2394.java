// Stand-in for Minecraft's ParticleEffect (class_2394), not the real game: something a world can show as particles.
package net.minecraft;

public interface class_2394 {
    /** getType */
    class_2396<?> method_10295();
}
