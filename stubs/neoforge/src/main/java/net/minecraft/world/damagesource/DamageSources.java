// Stand-in for Minecraft's DamageSources, not the real game: ready-made damage sources.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    /**
     * Builds a new source on every call, where Minecraft's DamageSources keeps one shared instance
     * of each fixed source.
     */
    public DamageSource generic() { return new DamageSource(DamageTypes.GENERIC); }
    public DamageSource fall() { return new DamageSource(DamageTypes.FALL); }
    public DamageSource fellOutOfWorld() { return new DamageSource(DamageTypes.FELL_OUT_OF_WORLD); }
    public DamageSource playerAttack(Player attacker) { return new DamageSource(DamageTypes.PLAYER_ATTACK, attacker); }
    public DamageSource source(Entity attacker) { return new DamageSource(DamageTypes.GENERIC, attacker); }
}
