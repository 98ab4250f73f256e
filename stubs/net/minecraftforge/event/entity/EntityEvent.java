/* Stand-in for Minecraft Forge 1.18.2: EntityEvent, with only the members the mod uses. */
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;

public class EntityEvent extends net.minecraftforge.eventbus.api.Event {
    private final Entity entity;

    public EntityEvent(Entity entity) { this.entity = entity; }

    public Entity getEntity() { return entity; }

    /** Posted when an entity's size is worked out; listeners may set another. */
    public static class Size extends EntityEvent {
        private final EntityDimensions oldSize;
        private EntityDimensions newSize;

        public Size(Entity entity, EntityDimensions oldSize, EntityDimensions newSize) {
            super(entity);
            this.oldSize = oldSize;
            this.newSize = newSize;
        }

        public EntityDimensions getOldSize() { return oldSize; }
        public EntityDimensions getNewSize() { return newSize; }
        public void setNewSize(EntityDimensions size) { newSize = size; }
    }
}
