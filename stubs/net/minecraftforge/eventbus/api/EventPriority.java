/* Stand-in for Minecraft Forge 1.18.2: EventPriority, with only the members the mod uses. */
package net.minecraftforge.eventbus.api;

/** Listener order on a bus: HIGHEST runs first. */
public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
