// Stand-in for Minecraft's Bootstrap, not the real game: fills the built-in registries with the vanilla blocks and items.
package net.minecraft.server;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.item.Items;

public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {
    }

    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        if (Blocks.AIR == null || Items.AIR == null) throw new IllegalStateException("Registries failed to load");
    }
}
