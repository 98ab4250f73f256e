/* Stand-in for Minecraft 1.18.2: ItemEntity, with only the members the mod uses. */
package net.minecraft.world.entity.item;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends net.minecraft.world.entity.Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int age, pickupDelay;
    private UUID thrower;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.f_20461_, level);
        m_6034_(x, y, z);
        m_146922_((float) (Math.random() * 360.0));
        m_20334_(Math.random() * 0.2 - 0.1, 0.2, Math.random() * 0.2 - 0.1);
        item = stack;
    }

    public ItemStack m_32055_() { return item; }
    public void m_32045_(ItemStack stack) { item = stack; }
    @Nullable public UUID m_32057_() { return thrower; }
    public void m_32052_(@Nullable UUID thrower) { this.thrower = thrower; }
    public void m_32060_() { pickupDelay = 10; }
    public void m_32010_(int delay) { pickupDelay = delay; }
    public boolean m_32063_() { return pickupDelay > 0; }

    /** tick: the pickup delay runs down and the item despawns after 6000 ticks. */
    @Override
    public void m_8119_() {
        if (item.m_41619_()) {
            m_146870_();
            return;
        }
        super.m_8119_();
        // The game holds a delay of 32767 as endless and stops counting it, but here that value
        // counts down too.
        if (pickupDelay > 0) pickupDelay--;
        if (++age >= 6000 && !f_19853_.f_46443_) m_146870_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
        // Age and PickupDelay go in as ints here, while the game writes both as shorts.
        tag.m_128405_("Age", age);
        tag.m_128405_("PickupDelay", pickupDelay);
        if (thrower != null) tag.m_128362_("Thrower", thrower);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        item = ItemStack.m_41712_(tag.m_128469_("Item"));
        age = tag.m_128451_("Age");
        pickupDelay = tag.m_128451_("PickupDelay");
        thrower = tag.m_128403_("Thrower") ? tag.m_128342_("Thrower") : null;
    }
}
