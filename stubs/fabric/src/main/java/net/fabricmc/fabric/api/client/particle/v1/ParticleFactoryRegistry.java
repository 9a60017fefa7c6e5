// Stand-in for Fabric API's ParticleFactoryRegistry, not the real library: the client factory for each particle type.
package net.fabricmc.fabric.api.client.particle.v1;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_2394;
import net.minecraft.class_2396;
import net.minecraft.class_707;

public final class ParticleFactoryRegistry {
    private static final ParticleFactoryRegistry INSTANCE = new ParticleFactoryRegistry();

    private final Map<class_2396<?>, class_707<?>> factories = new LinkedHashMap<>();

    private ParticleFactoryRegistry() {
    }

    public static ParticleFactoryRegistry getInstance() {
        return INSTANCE;
    }

    /** The factory is built at once with the type's sprite set. */
    public <T extends class_2394> void register(class_2396<T> type, PendingParticleFactory<T> factory) {
        FabricSpriteProvider sprites = new FabricSpriteProvider() {
        };
        factories.put(type, factory.create(sprites));
    }

    /** The factory for a type, or null. */
    @SuppressWarnings("unchecked")
    public <T extends class_2394> class_707<T> get(class_2396<?> type) {
        return (class_707<T>) factories.get(type);
    }

    @FunctionalInterface
    public interface PendingParticleFactory<T extends class_2394> {
        class_707<T> create(FabricSpriteProvider provider);
    }
}
