// Stand-in for NeoForge's RegisterEvent, not the real loader: posted on the mod bus once per registry.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterEvent extends Event implements IModBusEvent {
    private final ResourceKey<? extends Registry<?>> registryKey;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey) {
        this.registryKey = registryKey;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() { return registryKey; }

    /** Adds the supplied value to the registry if this event is for that registry. */
    public <T> void register(ResourceKey<? extends Registry<T>> key, ResourceLocation id, Supplier<T> value) {
        if (key.equals(registryKey)) {
            BuiltInRegistries.byKey(key).register(id, value.get());
        }
    }

    /** Stand-in only: posts the event for blocks, items, block entity types and particle types, in that order. */
    public static void postAll(IEventBus modBus) {
        modBus.post(new RegisterEvent(Registries.BLOCK));
        modBus.post(new RegisterEvent(Registries.ITEM));
        modBus.post(new RegisterEvent(Registries.BLOCK_ENTITY_TYPE));
        modBus.post(new RegisterEvent(Registries.PARTICLE_TYPE));
    }
}
