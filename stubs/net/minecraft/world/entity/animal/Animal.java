/* Stand-in for Minecraft 1.18.2: Animal, with only the members the mod uses. */
package net.minecraft.world.entity.animal;

import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;

public abstract class Animal extends AgeableMob {
    private int inLove;
    private UUID loveCause;
    /** The partner it is after in love, and for how many ticks. */
    @Nullable private Animal partner;
    private int loveTime;

    protected Animal(EntityType<? extends Animal> type, Level level) { super(type, level); }

    public boolean m_27593_() { return inLove > 0; }
    public void m_27594_() { inLove = 0; }
    public void m_27601_(int ticks) { inLove = ticks; }
    public int m_27591_() { return inLove; }
    public boolean m_5957_() { return inLove <= 0; }
    public boolean m_6898_(ItemStack stack) { return false; }
    @Nullable public UUID loveCause() { return loveCause; }

    /** setInLove. */
    public void m_27595_(@Nullable Player player) {
        inLove = 600;
        loveCause = player == null ? null : player.m_142081_();
    }

    /** mobInteract: its food puts a grown animal that may breed in love. */
    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!m_6898_(stack) || m_146764_() != 0 || !m_5957_()) return super.m_6071_(player, hand);
        stack.m_41774_(1);
        m_27595_(player);
        return InteractionResult.SUCCESS;
    }

    /** canMate. */
    public boolean m_7848_(Animal other) {
        return other != this && other.getClass() == getClass() && m_27593_() && other.m_27593_();
    }

    /** aiStep: love counts down; an animal in love keeps to one partner in love, walks to it, and after 60 ticks they breed when close. */
    @Override
    public void m_8107_() {
        super.m_8107_();
        if (m_146764_() != 0) inLove = 0;
        if (inLove <= 0) {
            loveTime = 0;
            return;
        }
        inLove--;
        if (!(f_19853_ instanceof ServerLevel level) || m_21525_()) return;
        if (partner == null || !partner.m_6084_() || !m_7848_(partner)) {
            // A new partner: the nearest in love within 8 blocks.
            List<Animal> partners = level.m_6443_(Animal.class, m_142469_().m_82400_(8.0), this::m_7848_);
            partners.sort((a, b) -> Double.compare(a.m_20280_(this), b.m_20280_(this)));
            partner = partners.isEmpty() ? null : partners.get(0);
            loveTime = 0;
            if (partner == null) return;
        }
        m_21573_().m_26519_(partner.m_20185_(), partner.m_20186_(), partner.m_20189_(), 1.0);
        if (++loveTime >= 60 && partner.m_20280_(this) < 9.0) m_27563_(level, partner);
    }

    /** spawnChildFromBreeding: BabyEntitySpawnEvent comes before the child is placed; cancelled, no child. */
    public void m_27563_(ServerLevel level, Animal partner) {
        AgeableMob child = m_142606_(level, partner);
        BabyEntitySpawnEvent event = new BabyEntitySpawnEvent(this, partner, child);
        boolean cancelled = MinecraftForge.EVENT_BUS.post(event);
        child = event.getChild();
        m_146762_(6000);
        partner.m_146762_(6000);
        m_27594_();
        partner.m_27594_();
        if (cancelled || child == null) return;
        child.m_6863_(true);
        child.m_7678_(m_20185_(), m_20186_(), m_20189_(), 0.0F, 0.0F);
        level.m_47205_(child);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("InLove", inLove);
        if (loveCause != null) tag.m_128362_("LoveCause", loveCause);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        inLove = tag.m_128451_("InLove");
        loveCause = tag.m_128403_("LoveCause") ? tag.m_128342_("LoveCause") : null;
    }
}
