// Stand-in for Minecraft's SimpleSoundInstance, not the real game: sound does nothing.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    private SimpleSoundInstance() {
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) {
        return new SimpleSoundInstance();
    }
}
