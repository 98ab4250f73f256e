/* Stand-in for Minecraft Forge 1.18.2's event bus interface. */
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Registers the @SubscribeEvent methods of a class (static ones) or of an object (instance ones). */
    void register(Object target);

    /** Adds one listener; the event type is taken from the consumer's parameter. */
    <T extends Event> void addListener(Consumer<T> listener);

    /** Adds one listener for the given event type. */
    <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> listener);

    /** Hands the event to its listeners by priority; true when the event ended up cancelled. */
    boolean post(Event event);
}
