/*
 * Forge event handlers that keep lineage data in step with the world. When a server player starts
 * tracking an entity that has a look, the look is sent to that player. When a living entity dies
 * on the server, its record is marked dead with the day and cause. This happens only for a dragon
 * already on record or a bred one that is not an egg.
 */
package com.solvilor;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "solvilor")
public final class RecordKeeping {
    private RecordKeeping() {}

    /** Sends an entity's look to a player who starts tracking it. */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        Entity target = event.getTarget();
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        // Entities with no look send nothing.
        CompoundTag genes = Looks.of(target);
        if (genes != null) {
            Network.sendGenes(player, target.m_142049_(), genes);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntityLiving();
        if (!(entity.f_19853_ instanceof ServerLevel level)) {
            return;
        }
        LineageData data = LineageData.get(level.m_142572_());
        data.forget(entity.m_142081_());
        // Only dragons already on record, or bred ones that aren't eggs, are remembered.
        LineageData.Record known = data.find(entity.m_142081_());
        if (known == null && (Parents.of(entity) == null || Kinds.isEggEntity(entity))) {
            return;
        }
        // Keep the record, marked dead with the day it died.
        LineageData.Record record = data.remember(entity);
        record.dead = true;
        // The value divided by 24000, the ticks in a Minecraft day, gives the whole day number;
        // 50000 gives day 2.
        record.deathDay = (int) (level.m_142572_().m_129783_().m_46468_() / 24000L);
        // The game's own death message for the damage source.
        record.deathMessage = event.getSource().m_6157_(entity).getString();
        data.m_77762_();
    }
}
