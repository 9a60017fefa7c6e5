// Stand-in for Minecraft's PickaxeItem (class_1810), not the real game: a pickaxe of a tier (0 wood, 3 diamond).
package net.minecraft;

public class class_1810 extends class_1792 {
    private final int tier;

    public class_1810(int tier, class_1793 settings) {
        super(settings.method_7889(1));
        this.tier = tier;
    }

    @Override
    public boolean isSuitableFor(class_2680 state) {
        return state.method_26204() != null && tier >= state.method_26204().settings.toolTier;
    }
}
