/* Stand-in for Minecraft 1.18.2: LocalPlayer, with only the members the mod uses. */
package net.minecraft.client.player;

import net.minecraft.client.Options;
import net.minecraft.client.multiplayer.ClientLevel;

/** The client's own player: the server's player as the client sees it, with the movement keys' input. */
public class LocalPlayer extends net.minecraft.world.entity.player.Player {
    public Input f_108618_;

    public LocalPlayer(ClientLevel level, String name, Options keys) {
        super(level, name);
        this.f_108618_ = new KeyboardInput(keys);
    }

    @Override
    public boolean m_7578_() { return true; }
}
