// Stand-in for Minecraft's SoundInstance, not the real game: only what this mod calls.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
}
