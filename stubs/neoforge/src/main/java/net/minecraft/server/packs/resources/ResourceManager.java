// Stand-in for Minecraft's ResourceManager, not the real game: finds a resource by location.
package net.minecraft.server.packs.resources;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ResourceManager {
    Optional<Resource> getResource(ResourceLocation location);

    /** The client's assets: assets/NAMESPACE/PATH on the class path (the mod jar's resources). */
    static ResourceManager classpathAssets() {
        return location -> {
            var url = ResourceManager.class.getClassLoader()
                .getResource("assets/" + location.getNamespace() + "/" + location.getPath());
            return url == null ? Optional.empty() : Optional.of(new Resource(url::openStream));
        };
    }
}
