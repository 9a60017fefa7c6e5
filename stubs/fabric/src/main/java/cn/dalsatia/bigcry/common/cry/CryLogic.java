// Stand-in for the Big Cry mod's CryLogic, not the real mod: the passive-cry rescue switch and stopping a cry.
package cn.dalsatia.bigcry.common.cry;

public final class CryLogic {
    /** Host side: whether a fatal blow turns into a passive cry. */
    public static boolean passiveCryRescue = true;

    private CryLogic() {
    }

    public static boolean canUsePassiveCryRescue() {
        return passiveCryRescue;
    }

    public static void stopCry(CryData data, long worldTime) {
        data.crying = false;
        data.passiveCry = false;
    }
}
