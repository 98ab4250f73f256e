/* Stand-in for Minecraft Forge 1.18.2: EntityJoinWorldEvent, with only the members the mod uses. */
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Posted before an entity is added to a level; cancelled, it is not added. */
public class EntityJoinWorldEvent extends EntityEvent {
    private final Level world;

    public EntityJoinWorldEvent(Entity entity, Level world) {
        super(entity);
        this.world = world;
    }

    public Level getWorld() { return world; }
}
