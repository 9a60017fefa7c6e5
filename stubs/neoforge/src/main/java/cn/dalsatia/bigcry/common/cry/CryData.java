// Stand-in for the Big Cry mod's CryData (reached by reflection), not the real mod: one player's crying state.
package cn.dalsatia.bigcry.common.cry;

public class CryData {
    private boolean crying;
    private boolean passiveCry;
    private int fatalCryCooldownTicks;

    public boolean isCrying() { return crying; }
    public boolean isPassiveCry() { return passiveCry; }
    public int getFatalCryCooldownTicks() { return fatalCryCooldownTicks; }

    /** Stand-in only: starts a cry (passive: the rescue cry on a fatal hit). */
    public void startCry(boolean passive) {
        crying = true;
        passiveCry = passive;
    }

    void stop(long gameTime) {
        crying = false;
        passiveCry = false;
    }
}
