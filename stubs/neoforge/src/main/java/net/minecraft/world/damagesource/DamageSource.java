// Stand-in for Minecraft's DamageSource, not the real game: a damage type and who caused it.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    /**
     * Holds the key itself, where Minecraft's DamageSource holds a registry Holder of the type.
     */
    private final ResourceKey<DamageType> type;
    private final Entity causingEntity;
    private final Entity directEntity;

    public DamageSource(ResourceKey<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(ResourceKey<DamageType> type, Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(ResourceKey<DamageType> type) {
        this(type, null, null);
    }

    public boolean is(ResourceKey<DamageType> key) { return type.equals(key); }
    public Entity getEntity() { return causingEntity; }
}
