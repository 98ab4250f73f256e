/* Stand-in for Minecraft Forge 1.18.2: ClientPlayerNetworkEvent, with only the members the mod uses. */
package net.minecraftforge.client.event;

import javax.annotation.Nullable;
import net.minecraft.client.player.LocalPlayer;

/** Posted on the game bus when the client's player joins or leaves a world. */
public class ClientPlayerNetworkEvent extends net.minecraftforge.eventbus.api.Event {
    @Nullable private final LocalPlayer player;

    public ClientPlayerNetworkEvent(@Nullable LocalPlayer player) { this.player = player; }

    @Nullable
    public LocalPlayer getPlayer() { return player; }

    public static class LoggedInEvent extends ClientPlayerNetworkEvent {
        public LoggedInEvent(LocalPlayer player) { super(player); }
    }

    public static class LoggedOutEvent extends ClientPlayerNetworkEvent {
        public LoggedOutEvent(@Nullable LocalPlayer player) { super(player); }
    }
}
