// Stand-in for Minecraft's ParticleTypes, not the real game: the vanilla particles this mod sends.
package net.minecraft.core.particles;

/**
 * Unlike the game, none of these types is registered in BuiltInRegistries.PARTICLE_TYPE.
 */
public final class ParticleTypes {
    public static final SimpleParticleType END_ROD = new SimpleParticleType(false);
    public static final SimpleParticleType PORTAL = new SimpleParticleType(false);
    public static final SimpleParticleType WITCH = new SimpleParticleType(false);
    public static final SimpleParticleType CLOUD = new SimpleParticleType(false);
    public static final SimpleParticleType POOF = new SimpleParticleType(true);
    public static final SimpleParticleType CRIT = new SimpleParticleType(false);
    public static final ParticleType<ItemParticleOption> ITEM = new ParticleType<>(false) { };

    private ParticleTypes() {
    }
}
