// Stand-in for GeckoLib 4's GeckoLibClient (NeoForge build), not the real library: only what this mod calls.
package software.bernie.geckolib;

public final class GeckoLibClient {
    private GeckoLibClient() {
    }

    /** Client setup; nothing to set up here. */
    public static void init() {
    }
}
