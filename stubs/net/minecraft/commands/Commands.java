/* Stand-in for Minecraft 1.18.2: Commands, with only the members the mod uses. */
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.TextComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;

/** The server's command tree; building it lets every mod add its commands (RegisterCommandsEvent). */
public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        gameMode();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    /** The game's own /gamemode <mode>, for the player running it (op level 2). */
    private void gameMode() {
        LiteralArgumentBuilder<CommandSourceStack> command = m_82127_("gamemode").requires(source -> source.m_6761_(2));
        for (GameType mode : GameType.values()) {
            String name = mode.name().toLowerCase(java.util.Locale.ROOT);
            command.then(m_82127_(name).executes(context -> {
                if (!(context.getSource().m_81373_() instanceof ServerPlayer player)) return 0;
                player.m_143403_(mode);
                context.getSource().m_81354_(new TextComponent("Set own game mode to " + name), true);
                return 1;
            }));
        }
        dispatcher.register(command);
    }

    /** literal */
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /** argument */
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** getDispatcher */
    public CommandDispatcher<CommandSourceStack> m_82094_() {
        return dispatcher;
    }

    /** performCommand: runs one line (a leading slash is dropped); errors go back to the source. */
    public int m_82117_(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(new TextComponent(e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            source.m_81352_(new TextComponent("An unexpected error occurred trying to execute that command: " + e));
        }
        return 0;
    }
}
