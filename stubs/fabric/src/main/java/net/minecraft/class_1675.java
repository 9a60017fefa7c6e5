// Stand-in for Minecraft's ProjectileUtil (class_1675), not the real game: the nearest entity a line segment passes through.
package net.minecraft;

import java.util.function.Predicate;

public final class class_1675 {
    private class_1675() {
    }

    /**
     * raycast: of the entities (not source) in box that pass filter, the one whose box the segment
     * from→to enters first, walked in small steps; null if none is entered closer than maxDistanceSqr.
     */
    public static class_3966 method_18075(class_1297 source, class_243 from, class_243 to, class_238 box,
                                          Predicate<class_1297> filter, double maxDistanceSqr) {
        class_3966 best = null;
        double bestSqr = maxDistanceSqr;
        class_243 step = to.method_1020(from).method_1029().method_1021(0.05);
        double length = from.method_1022(to);
        for (class_1297 e : source.method_37908().method_8333(source, box, filter)) {
            class_238 target = e.method_5829();
            class_243 p = from;
            for (double d = 0; d <= length; d += 0.05, p = p.method_1019(step)) {
                if (target.method_1006(p)) {
                    if (from.method_1025(p) < bestSqr) {
                        best = new class_3966(e, p);
                        bestSqr = from.method_1025(p);
                    }
                    break;
                }
            }
        }
        return best;
    }
}
