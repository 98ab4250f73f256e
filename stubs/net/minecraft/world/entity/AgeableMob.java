/* Stand-in for Minecraft 1.18.2: AgeableMob, with only the members the mod uses. */
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public abstract class AgeableMob extends Mob {
    private int age;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) { super(type, level); }

    /** getBreedOffspring: another of the same type unless a subclass says otherwise. */
    @Nullable
    public AgeableMob m_142606_(ServerLevel level, AgeableMob partner) {
        return m_6095_().m_20615_(level) instanceof AgeableMob child ? child : null;
    }

    public int m_146764_() { return age; }

    /** setAge: negative is a baby; crossing zero refreshes the size. */
    public void m_146762_(int age) {
        int old = this.age;
        this.age = age;
        if ((old < 0) != (age < 0)) m_6210_();
    }

    @Override public boolean m_6162_() { return age < 0; }
    public void m_6863_(boolean baby) { m_146762_(baby ? -24000 : 0); }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (f_19853_.f_46443_ || !m_6084_()) return;
        if (age < 0) m_146762_(age + 1);
        else if (age > 0) m_146762_(age - 1);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Age", age);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        m_146762_(tag.m_128451_("Age"));
    }
}
