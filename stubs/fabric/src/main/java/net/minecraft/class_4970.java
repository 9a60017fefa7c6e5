// Stand-in for Minecraft's AbstractBlock (class_4970), not the real game: block settings and the hooks blocks override.
package net.minecraft;

public abstract class class_4970 {
    protected final class_2251 settings;

    protected class_4970(class_2251 settings) {
        this.settings = settings;
    }

    /** onUse(state, world, pos, player, hit) */
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        return class_1269.field_5811;
    }

    /** getOutlineShape */
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return class_265.FULL;
    }

    /** Host/stand-in side: calls the protected use hook. */
    public class_1269 onUse(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        return method_55766(state, world, pos, player, hit);
    }

    /** AbstractBlock.Settings */
    public static class class_2251 {
        public float hardness, resistance;
        public boolean requiresTool, opaque = true;
        /** the pickaxe tier that harvests it (0 wood, 3 diamond); vanilla keeps this in block tags */
        public int toolTier;

        /** create */
        public static class_2251 method_9637() {
            return new class_2251();
        }

        /** strength(hardness, resistance) */
        public class_2251 method_9629(float hardness, float resistance) {
            this.hardness = hardness;
            this.resistance = resistance;
            return this;
        }

        /** requiresTool */
        public class_2251 method_29292() {
            requiresTool = true;
            return this;
        }

        /** Host side: the pickaxe tier needed for drops. */
        public class_2251 toolTier(int tier) {
            toolTier = tier;
            return this;
        }

        /** nonOpaque */
        public class_2251 method_22488() {
            opaque = false;
            return this;
        }
    }
}
