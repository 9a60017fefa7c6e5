// Stand-in for authlib's Property, not the real library: a named (e.g. "textures") Base64 value.
package com.mojang.authlib.properties;

public record Property(String name, String value) {
}
