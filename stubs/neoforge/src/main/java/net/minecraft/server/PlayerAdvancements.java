// Stand-in for Minecraft's PlayerAdvancements, not the real game: the criteria a player has been awarded.
package net.minecraft.server;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.server.level.ServerPlayer;

public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Set<String> done = new LinkedHashSet<>();

    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
    }

    /** True if the criterion was newly granted. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        return done.add(advancement.id() + "#" + criterion);
    }

    /** Stand-in only: granted "id#criterion" entries in order. */
    public Set<String> getAwarded() { return done; }
}
