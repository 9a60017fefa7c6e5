// Stand-in for Fabric API's FabricSpriteProvider, not the real library: the sprites of one particle type (none are loaded).
package net.fabricmc.fabric.api.client.particle.v1;

import net.minecraft.class_4002;

public interface FabricSpriteProvider extends class_4002 {
}
