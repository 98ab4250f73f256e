/* Stand-in for Minecraft Forge 1.18.2: FMLClientSetupEvent, with only the members the mod uses. */
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends net.minecraftforge.eventbus.api.Event {
}
