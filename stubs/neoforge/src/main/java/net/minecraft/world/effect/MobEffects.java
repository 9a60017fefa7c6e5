// Stand-in for Minecraft's MobEffects, not the real game: only the effects this mod applies.
package net.minecraft.world.effect;

public final class MobEffects {
    public static final MobEffect REGENERATION = new MobEffect("effect.minecraft.regeneration");
    public static final MobEffect ABSORPTION = new MobEffect("effect.minecraft.absorption");

    private MobEffects() {
    }
}
