/* Stand-in for Minecraft 1.18.2: LivingEntity, with only the members the mod uses. */
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    public float f_20883_, f_20884_, f_20885_, f_20886_, f_20923_, f_20924_, f_20925_;
    /** zza and jumping: a player's forward and jump input (the server's from what the client reports). */
    public float f_20902_;
    public boolean f_20899_;
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Random random = new Random();
    private float health;
    private boolean dead;
    private ItemStack mainHand = ItemStack.f_41583_, offHand = ItemStack.f_41583_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        health = m_21233_();
    }

    // ---- attributes and health
    /** getAttribute: made on first use with the attribute's default. */
    public AttributeInstance m_21051_(Attribute attribute) { return attributes.computeIfAbsent(attribute, AttributeInstance::new); }
    /**
     * Any attribute gets an instance at its default here. In Minecraft, an attribute not given to
     * the entity's type makes getAttribute return null and getAttributeValue throw.
     */
    public double m_21133_(Attribute attribute) { return m_21051_(attribute).m_22135_(); }
    public float m_21223_() { return health; }
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    public void m_21153_(float health) { this.health = Math.max(0, Math.min(m_21233_(), health)); }
    /**
     * No LivingHealEvent is posted here, unlike Forge, where the event can change or cancel the
     * heal.
     */
    public void m_5634_(float amount) { if (health > 0) m_21153_(health + amount); }
    public boolean m_21224_() { return health <= 0; }
    @Override public boolean m_6084_() { return super.m_6084_() && health > 0; }
    public boolean m_6162_() { return false; }
    public float m_6134_() { return m_6162_() ? 0.5F : 1.0F; }
    public Random m_21187_() { return random; }
    @Override protected EntityDimensions baseDimensions() { return super.baseDimensions().m_20388_(m_6134_()); }

    // ---- hands and head
    public ItemStack m_21120_(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? mainHand : offHand; }
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack;
        else offHand = stack;
    }
    public ItemStack m_21205_() { return mainHand; }
    public ItemStack m_21206_() { return offHand; }
    public void m_5616_(float yHeadRot) { f_20885_ = yHeadRot; }
    public float m_6080_() { return f_20885_; }

    // ---- damage and death
    /** hurt: LivingHurtEvent then LivingDamageEvent may change or cancel the amount; death follows at zero health. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (f_19853_.f_46443_ || m_146910_() || m_21224_()) return false;
        // Unlike Minecraft, no LivingAttackEvent comes first. Nothing between the two events
        // reduces the damage: no hurt cooldown, armor, enchantments or absorption. The whole
        // amount comes off health.
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt) || hurt.getAmount() <= 0) return false;
        LivingDamageEvent damage = new LivingDamageEvent(this, source, hurt.getAmount());
        if (MinecraftForge.EVENT_BUS.post(damage) || damage.getAmount() <= 0) return false;
        m_21153_(health - damage.getAmount());
        if (m_21224_()) m_6667_(source);
        return true;
    }

    /** die: LivingDeathEvent, then the body is removed. */
    public void m_6667_(DamageSource source) {
        if (dead || MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        dead = true;
        // The body goes at once and drops nothing. In Minecraft, loot drops, and the entity is
        // removed only after its death animation has run for some ticks.
        m_142687_(RemovalReason.KILLED);
    }

    @Override
    public void m_6074_() { m_6469_(DamageSource.f_19317_, Float.MAX_VALUE); }

    // ---- ticking
    /** tick: Forge's LivingUpdateEvent first (cancelled skips the tick), then movement and aiStep. */
    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingUpdateEvent(this)) || m_146910_()) return;
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        f_20923_ = f_20924_;
        super.m_8119_();
        if (m_146910_()) return;
        double moved = Math.sqrt(Math.pow(m_20185_() - f_19854_, 2) + Math.pow(m_20189_() - f_19856_, 2));
        f_20924_ += (Math.min(1.0F, (float) moved * 4.0F) - f_20924_) * 0.4F;
        f_20925_ += f_20924_;
        if (moved > 0.01) f_20883_ = m_146908_();
        m_8107_();
    }

    /** aiStep. */
    public void m_8107_() {}

    // ---- saving
    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", health);
        ListTag list = new ListTag();
        for (AttributeInstance a : attributes.values()) list.add(a.m_22136_());
        tag.m_128365_("Attributes", list);
        // Every living entity saves its hands here. In Minecraft, Mob writes HandItems, and a
        // player's items go in its inventory.
        ListTag hands = new ListTag();
        hands.add(mainHand.m_41739_(new CompoundTag()));
        hands.add(offHand.m_41739_(new CompoundTag()));
        tag.m_128365_("HandItems", hands);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        ListTag list = tag.m_128437_("Attributes", 10);
        for (int i = 0; i < list.size(); i++) {
            Attribute a = Attribute.byId(list.m_128728_(i).m_128461_("Name"));
            if (a != null) m_21051_(a).m_22113_(list.m_128728_(i));
        }
        if (tag.m_128441_("Health")) health = tag.m_128457_("Health");
        ListTag hands = tag.m_128437_("HandItems", 10);
        if (hands.size() == 2) {
            mainHand = ItemStack.m_41712_(hands.m_128728_(0));
            offHand = ItemStack.m_41712_(hands.m_128728_(1));
        }
    }
}
