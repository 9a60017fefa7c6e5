// Stand-in for the Big Cry mod's CryData, not the real mod: one player's crying state (BigCryIntegration reads it by reflection).
package cn.dalsatia.bigcry.common.cry;

public class CryData {
    public boolean crying;
    public boolean passiveCry;
    public int fatalCryCooldownTicks;

    public boolean isCrying() {
        return crying;
    }

    public boolean isPassiveCry() {
        return passiveCry;
    }

    public int getFatalCryCooldownTicks() {
        return fatalCryCooldownTicks;
    }
}
