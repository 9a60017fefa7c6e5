/*
 * Creates five simple particle types through FabricParticleTypes.simple() when the class loads,
 * and register() puts each into the class_7923.field_41180 registry under the friendship
 * namespace, using a path that is its field name in lower case.
 */
package cn.dalsatia.friendship.registry;

import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.minecraft.class_2378;
import net.minecraft.class_2400;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class ModParticles {
    public static final class_2400 FRIENDSHIP_HEAD = FabricParticleTypes.simple();
    public static final class_2400 FRIENDSHIP_GREENHART = FabricParticleTypes.simple();
    public static final class_2400 FRIENDSHIP_STAR = FabricParticleTypes.simple();
    public static final class_2400 FRIENDSHIP_WARMLIGHT = FabricParticleTypes.simple();
    public static final class_2400 FRIENDSHIP_AURA = FabricParticleTypes.simple();

    /**
     * Each new particle field needs its own line here with an unused path; a field left out is
     * never given an id by this class.
     */
    public static void register() {
        class_2378.method_10230(class_7923.field_41180, class_2960.method_60655("friendship", "friendship_head"), FRIENDSHIP_HEAD);
        class_2378.method_10230(class_7923.field_41180, class_2960.method_60655("friendship", "friendship_greenhart"), FRIENDSHIP_GREENHART);
        class_2378.method_10230(class_7923.field_41180, class_2960.method_60655("friendship", "friendship_star"), FRIENDSHIP_STAR);
        class_2378.method_10230(class_7923.field_41180, class_2960.method_60655("friendship", "friendship_warmlight"), FRIENDSHIP_WARMLIGHT);
        class_2378.method_10230(class_7923.field_41180, class_2960.method_60655("friendship", "friendship_aura"), FRIENDSHIP_AURA);
    }
}
