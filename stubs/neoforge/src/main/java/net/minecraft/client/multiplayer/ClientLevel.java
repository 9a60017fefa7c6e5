// Stand-in for Minecraft's ClientLevel, not the real game: the world as the local client sees it.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;

/** Holds the entities the client knows about; the host adds and removes them as players come and go. */
public class ClientLevel extends net.minecraft.world.level.Level {
    public ClientLevel() {
        super(true);
    }

    @Override
    public MinecraftServer getServer() {
        return null;
    }

    @Override
    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof AbstractClientPlayer p) out.add(p);
        return out;
    }
}
