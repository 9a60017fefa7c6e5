// Stand-in for Minecraft's ClientPlayerEntity (class_746), not the real game: the local player.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_742 {
    public class_746(class_638 world, GameProfile profile) {
        super(world, profile);
    }

    /** playSound: nothing is heard */
    public void method_5783(class_3414 sound, float volume, float pitch) {
    }
}
