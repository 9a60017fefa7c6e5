// Stand-in for authlib's MinecraftSessionService, not the real library: reads the skin out of a profile's textures.
package com.mojang.authlib.minecraft;

import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collection;

public class MinecraftSessionService {
    /**
     * The skin named by the profile's first textures property (Base64 of {"textures":{"SKIN":{"url":…}}}).
     * None when the property is missing or unreadable, or its url is not on a texture server's domain.
     */
    public MinecraftProfileTextures getTextures(GameProfile profile) {
        Collection<Property> textures = profile.getProperties().get("textures");
        if (textures.isEmpty()) return MinecraftProfileTextures.EMPTY;
        try {
            String json = new String(Base64.getDecoder().decode(textures.iterator().next().value()), StandardCharsets.UTF_8);
            String url = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("textures")
                    .getAsJsonObject("SKIN").get("url").getAsString();
            String host = URI.create(url).getHost();
            if (host == null || !(host.endsWith(".minecraft.net") || host.endsWith(".mojang.com"))) {
                return MinecraftProfileTextures.EMPTY;
            }
            return new MinecraftProfileTextures(new MinecraftProfileTexture(url));
        } catch (RuntimeException e) {
            return MinecraftProfileTextures.EMPTY;
        }
    }
}
