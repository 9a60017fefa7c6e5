// Stand-in for Minecraft's ServerPlayer, not the real game: a player on the server with its connection, game mode and chat log.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;
    public AbstractContainerMenu containerMenu;
    private Component containerTitle;
    private final PlayerAdvancements advancements;
    private final List<Component> chat = new ArrayList<>();
    private int containerCounter;

    /** A player standing in level; not on the player list until PlayerList.placeNewPlayer. */
    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
        this.connection = new ServerGamePacketListenerImpl(this);
        this.advancements = new PlayerAdvancements(this);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level; }
    @Override public MinecraftServer getServer() { return server; }
    public PlayerAdvancements getAdvancements() { return advancements; }

    @Override public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }
    @Override public boolean isCreative() { return gameMode.getGameModeForPlayer() == GameType.CREATIVE; }
    @Override public boolean isAttackable() { return !isSpectator(); }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        chat.add(message);
    }

    public void sendSystemMessage(Component message) { chat.add(message); }
    public void sendSystemMessage(Component message, boolean overlay) { chat.add(message); }

    /** Stand-in only: every chat / action-bar line this player's client was sent, oldest first. */
    public List<Component> getChatLines() { return chat; }

    /** Moves to level (leaving the old one) and sets position and rotation. */
    public void teleportTo(ServerLevel target, double x, double y, double z, float yRot, float xRot) {
        stopRiding();
        if (target != level) {
            ((ServerLevel) level).removeEntity(this);
            level = target;
            target.addFreshEntity(this);
        }
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    /**
     * Opens the menu the provider builds; the menu stays in containerMenu until closeContainer, and its
     * title (what the open-screen packet carries to the client) in getContainerTitle.
     */
    public OptionalInt openMenu(MenuProvider provider) {
        containerCounter = containerCounter % 100 + 1;
        containerMenu = provider.createMenu(containerCounter, getInventory(), this);
        containerTitle = provider.getDisplayName();
        return containerMenu == null ? OptionalInt.empty() : OptionalInt.of(containerCounter);
    }

    /** Stand-in only: the title of the open menu's screen on the client. */
    public Component getContainerTitle() { return containerTitle; }

    /** Commands this player types run with its operator level. */
    public net.minecraft.commands.CommandSourceStack createCommandSourceStack() {
        return new net.minecraft.commands.CommandSourceStack(server, this, server.getOperatorLevel(this));
    }

    public void closeContainer() { containerMenu = null; }
}
