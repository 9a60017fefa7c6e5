// Stand-in for the Big Cry mod's CryLogic (reached by reflection), not the real mod.
package cn.dalsatia.bigcry.common.cry;

public final class CryLogic {
    /** Stand-in only: the mod's "passive cry rescue" option. */
    public static boolean passiveCryRescue = true;

    private CryLogic() {
    }

    public static boolean canUsePassiveCryRescue() { return passiveCryRescue; }

    public static void stopCry(CryData data, long gameTime) { data.stop(gameTime); }
}
