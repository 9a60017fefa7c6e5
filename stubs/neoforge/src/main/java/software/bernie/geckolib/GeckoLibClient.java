// Stand-in for GeckoLib 4's GeckoLibClient (NeoForge build), not the real library: only what this mod calls.
package software.bernie.geckolib;

public final class GeckoLibClient {
    private static boolean initialized;

    private GeckoLibClient() {
    }

    /** Client setup; here it only records that it ran. */
    public static void init() {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
