// Stand-in for Minecraft's EntityArgumentType (class_2186), not the real game: a player name, resolved against the
// server's online players when the command runs.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2186 implements ArgumentType<String> {
    private class_2186() {
    }

    /** player(): one player by name */
    public static class_2186 method_9305() {
        return new class_2186();
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        String name = reader.readUnquotedString();
        if (name.isEmpty()) throw new CommandSyntaxException("Expected a player name");
        return name;
    }

    /** getPlayer(ctx, name) */
    public static class_3222 method_9315(CommandContext<class_2168> ctx, String name) throws CommandSyntaxException {
        String typed = ctx.getArgument(name, String.class);
        class_3222 p = ctx.getSource().getServer().method_3760().byName(typed);
        if (p == null) throw new CommandSyntaxException("No player was found");
        return p;
    }
}
