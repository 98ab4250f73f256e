/* Stand-in for Minecraft 1.18.2: Player, with only the members the mod uses. */
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public abstract class Player extends net.minecraft.world.entity.LivingEntity {
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final String name;

    protected Player(Level level, String name) {
        super(EntityType.f_20532_, level);
        this.name = name;
    }

    @Override public Component m_7755_() { return new TextComponent(name); }
    public String m_6302_() { return name; }
    public Abilities m_150110_() { return abilities; }
    public ItemCooldowns m_36335_() { return cooldowns; }
    public boolean m_7500_() { return false; }
    /** isLocalPlayer. */
    public boolean m_7578_() { return false; }
    /** onUpdateAbilities: nothing to sync in one process. */
    public void m_6885_() {}
    /** displayClientMessage. */
    public void m_5661_(Component message, boolean actionBar) {}

    /** hurt: an invulnerable (creative) player only from the void. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return (!abilities.f_35934_ || source == DamageSource.f_19317_) && super.m_6469_(source, amount);
    }

    @Override protected boolean hasGravity() { return super.hasGravity() && !abilities.f_35935_; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        cooldowns.m_41518_();
    }

    /** interactOn: Forge's EntityInteractSpecific and EntityInteract first (cancelled ends it), then the entity, then the held item. */
    public InteractionResult m_36157_(Entity target, InteractionHand hand) {
        PlayerInteractEvent.EntityInteractSpecific specific = new PlayerInteractEvent.EntityInteractSpecific(this, hand, target, Vec3.f_82478_);
        if (MinecraftForge.EVENT_BUS.post(specific)) return specific.getCancellationResult();
        PlayerInteractEvent.EntityInteract plain = new PlayerInteractEvent.EntityInteract(this, hand, target);
        if (MinecraftForge.EVENT_BUS.post(plain)) return plain.getCancellationResult();
        InteractionResult result = target.m_6096_(this, hand);
        if (result.m_19077_()) return result;
        ItemStack stack = m_21120_(hand);
        if (!stack.m_41619_() && target instanceof LivingEntity living) return stack.m_41647_(this, living, hand);
        return InteractionResult.PASS;
    }

    /** Using the held item on a block: Forge's RightClickBlock (cancelled ends it); the block and item doing nothing there, the item is then used as in the air. */
    public InteractionResult useItemOn(InteractionHand hand, BlockPos pos) {
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(this, hand, pos);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        return useItem(hand);
    }

    /** Using the held item in the air: Forge's RightClickItem, then Item.use, whose stack goes back in the hand. */
    public InteractionResult useItem(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || cooldowns.m_41519_(stack.m_41720_())) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(this, hand);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        var result = stack.m_41682_(f_19853_, this, hand);
        m_21008_(hand, result.m_19095_());
        return result.m_19089_();
    }
}
