// Stand-in for Minecraft's ParticleFactory (class_707), not the real game: makes the client particle for an effect.
package net.minecraft;

@FunctionalInterface
public interface class_707<T extends class_2394> {
    /** createParticle */
    class_703 method_3090(T parameters, class_638 world, double x, double y, double z, double vx, double vy, double vz);
}
