/* Stand-in for Minecraft 1.18.2: DamageSource, with only the members the mod uses. */
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TranslatableComponent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSource {
    public static final DamageSource f_19318_ = new DamageSource("generic", null);
    public static final DamageSource f_19317_ = new DamageSource("outOfWorld", null);
    private final String msgId;
    private final Entity entity;

    public DamageSource(String msgId, @Nullable Entity entity) {
        this.msgId = msgId;
        this.entity = entity;
    }

    public static DamageSource m_19370_(LivingEntity mob) { return new DamageSource("mob", mob); }
    public static DamageSource m_19344_(Player player) { return new DamageSource("player", player); }

    public String m_19385_() { return msgId; }
    /** getEntity: who is to blame. */
    @Nullable public Entity m_7639_() { return entity; }
    @Nullable public Entity m_7640_() { return entity; }

    /** getLocalizedDeathMessage. */
    public Component m_6157_(LivingEntity victim) {
        // The message never uses the victim's kill credit or the attacker's named held item,
        // unlike the game, so it names at most the victim and this source's entity.
        return entity == null ? new TranslatableComponent("death.attack." + msgId, victim.m_5446_())
                : new TranslatableComponent("death.attack." + msgId, victim.m_5446_(), entity.m_5446_());
    }
}
