// Stand-in for authlib's MinecraftProfileTextures, not the real library: a profile's skin, or none.
package com.mojang.authlib.minecraft;

public record MinecraftProfileTextures(MinecraftProfileTexture skin) {
    public static final MinecraftProfileTextures EMPTY = new MinecraftProfileTextures(null);
}
