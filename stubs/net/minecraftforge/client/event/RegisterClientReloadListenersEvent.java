/* Stand-in for Minecraft Forge 1.18.2: RegisterClientReloadListenersEvent, with only the members the mod uses. */
package net.minecraftforge.client.event;

import java.util.List;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

/** Posted on each mod's bus while the client starts, to collect what runs when resources reload. */
public class RegisterClientReloadListenersEvent extends net.minecraftforge.eventbus.api.Event {
    private final List<ResourceManagerReloadListener> listeners;

    public RegisterClientReloadListenersEvent(List<ResourceManagerReloadListener> listeners) { this.listeners = listeners; }

    public void registerReloadListener(ResourceManagerReloadListener listener) { listeners.add(listener); }
}
