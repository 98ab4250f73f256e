/* Stand-in for Minecraft 1.18.2: EntityArgument, with only the members the mod uses. */
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.world.entity.Entity;

/** One entity: a UUID, @s, or @e[type=<id>] (the nearest of that type; @e alone: the nearest other entity). */
public class EntityArgument implements com.mojang.brigadier.arguments.ArgumentType<EntitySelector> {
    private EntityArgument() {
    }

    /** entity */
    public static EntityArgument m_91449_() {
        return new EntityArgument();
    }

    /** getEntity */
    public static Entity m_91452_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).m_121139_(context.getSource());
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        EntitySelector selector = EntitySelector.of(reader.getString().substring(start, reader.getCursor()));
        if (selector == null) throw new CommandSyntaxException("Invalid entity selector or UUID", reader.getString(), start);
        return selector;
    }
}
