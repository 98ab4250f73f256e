/* Stand-in for Minecraft 1.18.2: ClientLevel, with only the members the mod uses. */
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** The client's copy of a level: its own entities (copies of the server's), and the server level's
 *  blocks and time, which in one process it reads directly rather than over the network. */
public class ClientLevel extends Level {
    private final Level shown;

    public ClientLevel(Level shown) {
        super(shown.m_46472_(), true, shown.m_141937_(), shown.m_141928_(), shown.m_46469_());
        this.shown = shown;
    }

    /** The server level this one shows. */
    public Level shown() { return shown; }

    @Override public BlockState m_8055_(BlockPos pos) { return shown.m_8055_(pos); }
    @Override public long m_46467_() { return shown.m_46467_(); }
    @Override public long m_46468_() { return shown.m_46468_(); }

    /** entitiesForRendering. */
    public Iterable<Entity> m_104735_() { return entityList(); }
}
