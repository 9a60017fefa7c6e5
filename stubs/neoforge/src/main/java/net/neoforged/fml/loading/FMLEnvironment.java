// Stand-in for FML's FMLEnvironment, not the real loader: which side this JVM is (settable by the host).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /** Set before constructing the mod; the host picks CLIENT or DEDICATED_SERVER. */
    public static Dist dist = Dist.DEDICATED_SERVER;

    private FMLEnvironment() {
    }
}
