// Stand-in for Minecraft's EntityArgument, not the real game: a player named on the command line (or @s / @p).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    private EntityArgument() {
    }

    public static EntityArgument player() {
        return new EntityArgument();
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        String name = reader.readUnquotedString();
        if (name.isEmpty()) throw new CommandSyntaxException("Expected a player name");
        return new Selector(name);
    }

    /** Resolves the parsed name against the source's online players. */
    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        return ctx.getArgument(name, Selector.class).findSinglePlayer(ctx.getSource());
    }

    /** A parsed player reference, resolved when the command runs. */
    public record Selector(String name) {
        public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
            ServerPlayer p = name.equals("@s") || name.equals("@p") ? source.getPlayer()
                    : source.getServer().getPlayerList().getPlayerByName(name);
            if (p == null) throw new CommandSyntaxException("No player was found");
            return p;
        }
    }
}
