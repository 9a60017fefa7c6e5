// Stand-in for Minecraft's World (class_1937), not the real game: its entities, block states, block entities and time.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class class_1937 implements class_1922 {
    /** isClient */
    public final boolean field_9236;
    protected final List<class_1297> entities = new ArrayList<>();
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new HashMap<>();
    private long time;
    private long timeOfDay;

    private final class_5321<class_1937> key;

    protected class_1937(class_5321<class_1937> key, boolean isClient) {
        this.key = key;
        this.field_9236 = isClient;
    }

    public class_5321<class_1937> key() {
        return key;
    }

    /** getRegistryKey */
    public class_5321<class_1937> method_27983() {
        return key;
    }

    /** getTime: ticks since the world started */
    public long method_8510() {
        return time;
    }

    /** getTimeOfDay: 24000 per day */
    public long method_8532() {
        return timeOfDay;
    }

    /** Sets the world's tick count (a server loading its level.dat). */
    public void setTime(long t) {
        time = t;
    }

    /** Host side: sets the time of day (day N is N * 24000). */
    public void setTimeOfDay(long t) {
        timeOfDay = t;
    }

    /** One tick: both clocks advance and every entity ticks. */
    public void tick() {
        time++;
        timeOfDay++;
        for (class_1297 e : List.copyOf(entities)) e.tick();
    }

    public void addEntity(class_1297 e) {
        if (!entities.contains(e)) entities.add(e);
    }

    public void removeEntity(class_1297 e) {
        entities.remove(e);
    }

    public List<class_1297> entities() {
        return entities;
    }

    /** getOtherEntities(except, box, filter) */
    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> filter) {
        List<class_1297> out = new ArrayList<>();
        for (class_1297 e : entities) {
            if (e != except && e.method_5829().intersects(box) && filter.test(e)) out.add(e);
        }
        return out;
    }

    /** getOtherEntities(except, box) */
    public List<class_1297> method_8335(class_1297 except, class_238 box) {
        return method_8333(except, box, e -> true);
    }

    /** isSpaceEmpty(entity, box): no solid block overlaps the box */
    public boolean method_8587(class_1297 entity, class_238 box) {
        for (Map.Entry<class_2338, class_2680> b : blocks.entrySet()) {
            class_2338 p = b.getKey();
            if (!b.getValue().isAir() && box.intersects(new class_238(p.method_10263(), p.method_10264(), p.method_10260(),
                    p.method_10263() + 1, p.method_10264() + 1, p.method_10260() + 1))) return false;
        }
        return true;
    }

    /** Every placed block by position (a server saving its level reads it). */
    public Map<class_2338, class_2680> blocks() {
        return blocks;
    }

    public class_2680 blockStateAt(class_2338 pos) {
        return blocks.getOrDefault(pos, class_2680.AIR);
    }

    /** Places a block; a block that provides a block entity gets a fresh one. */
    public void setBlockState(class_2338 pos, class_2680 state) {
        blockEntities.remove(pos);
        if (state.isAir()) {
            blocks.remove(pos);
            return;
        }
        blocks.put(pos, state);
        if (state.method_26204() instanceof class_2343 provider) {
            class_2586 be = provider.method_10123(pos, state);
            if (be != null) {
                be.setWorld(this);
                blockEntities.put(pos, be);
            }
        }
    }

    /** getBlockEntity */
    public class_2586 method_8321(class_2338 pos) {
        return blockEntities.get(pos);
    }

    /** updateListeners: tells renderers and clients a block changed (nothing to do here) */
    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
    }

    /** addBlockBreakParticles (client): nothing to render here */
    public void method_31595(class_2338 pos, class_2680 state) {
    }

    /** addParticle: nothing is drawn */
    public void method_8406(class_2394 effect, double x, double y, double z, double vx, double vy, double vz) {
    }

    /** playSound: no sound here */
    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
    }
}
