/* Stand-in for Minecraft 1.18.2: TamableAnimal, with only the members the mod uses. */
package net.minecraft.world.entity;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends net.minecraft.world.entity.animal.Animal implements OwnableEntity {
    private UUID owner;
    private boolean tame;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) { super(type, level); }

    public boolean m_21824_() { return tame; }
    public void m_7105_(boolean tame) { this.tame = tame; }
    @Override @Nullable public UUID m_142504_() { return owner; }
    public void m_21816_(@Nullable UUID owner) { this.owner = owner; }

    /** tame. */
    public void m_21828_(Player player) {
        m_7105_(true);
        m_21816_(player.m_142081_());
    }

    /** getOwner: the owning player, when in this level. */
    @Override @Nullable
    public LivingEntity m_142480_() { return owner == null ? null : f_19853_.m_46003_(owner); }

    public boolean m_21830_(LivingEntity entity) { return entity == m_142480_(); }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Unlike Minecraft, no "Sitting" flag is saved or loaded.
        super.m_7380_(tag);
        if (owner != null) tag.m_128362_("Owner", owner);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        m_7105_(owner != null);
    }
}
