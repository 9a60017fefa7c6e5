// Stand-in for GeckoLib 4's GeoReplacedEntity, not the real library: only what this mod implements.
package software.bernie.geckolib.animatable;

import net.minecraft.world.entity.EntityType;

/** An animatable that stands in for the model of an existing entity type. */
public interface GeoReplacedEntity extends GeoAnimatable {
    EntityType<?> getReplacingEntityType();
}
