/*
 * Turns a dragon's stored gene profile into live effects. applyStats() layers multiply-total
 * attribute modifiers for genes, alpha or legendary status, recessive disorders and personality,
 * keeps health consistent, then asks for a size refresh. onSize() answers that refresh from the
 * Size gene, youth, hybrid factor and wild bonus. onHatch() numbers each hatchling in LineageData
 * and tells players within the configured range about special genes, recording discoveries for
 * each of them.
 */
package com.solvilor;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Carries the genes a dragon actually looks and feels like in the world. */
@Mod.EventBusSubscriber(modid = "solvilor")
public final class Traits {

    private Traits() {}

    /** Carries a dragon's genetic toughness, speed and strength into its stats, and refreshes its size. */
    public static void applyStats(LivingEntity entity) {
        CompoundTag profile = Genes.allelesOf(entity);
        // Applied before the Health check, so every entity gets it; a multiplier of 0 becomes a
        // modifier of -1 and brings speed to nothing when the dragon can't walk.
        modify(entity, Attributes.f_22279_, "6d1a0f4e-3f0a-4c55-9a57-0b5f9f6c1a0c",
                Maiming.canWalk(entity) ? 1f : 0f);
        // Without a Health entry in the profile, only the walking modifier above is applied.
        if (!profile.m_128441_("Health")) return;

        // Read before max health changes; the 0.01 tolerance absorbs float rounding so a full
        // dragon still counts as full.
        boolean unhurt = entity.m_21223_() >= entity.m_21233_() - 0.01f;
        // Multiply-total modifiers stack by product: an alpha (1.5) with a Health gene of 1.2 and
        // FRAIL (0.75) ends at 1.35 times the base.
        modify(entity, Attributes.f_22276_, "6d1a0f4e-3f0a-4c55-9a57-0b5f9f6c1a01", profile.m_128457_("Health"));
        modify(entity, Attributes.f_22281_, "6d1a0f4e-3f0a-4c55-9a57-0b5f9f6c1a02", profile.m_128457_("Damage"));
        modify(entity, Attributes.f_22279_, "6d1a0f4e-3f0a-4c55-9a57-0b5f9f6c1a03", profile.m_128457_("Speed"));
        modify(entity, Attributes.f_22280_, "6d1a0f4e-3f0a-4c55-9a57-0b5f9f6c1a04", profile.m_128457_("Speed"));

        // Alphas and legends are simply more dangerous, whatever their genes.
        float health = Wild.isLegendary(entity) ? 1.6f : Wild.isAlpha(entity) ? 1.5f : 1f;
        float damage = Wild.isLegendary(entity) ? 1.3f : Wild.isAlpha(entity) ? 1.25f : 1f;
        // A legendary that is also an alpha gets only the legendary factors, because that test
        // comes first.
        modify(entity, Attributes.f_22276_, "6d1a0f4e-3f0a-4c55-9a57-0b5f9f6c1a06", health);
        modify(entity, Attributes.f_22281_, "6d1a0f4e-3f0a-4c55-9a57-0b5f9f6c1a07", damage);

        boolean frail = Alleles.shows(profile, Recessive.FRAIL);
        boolean brittle = Alleles.shows(profile, Recessive.BRITTLE_WINGS);
        boolean clouded = Alleles.shows(profile, Recessive.CLOUDED_EYES);
        modify(entity, Attributes.f_22276_, "6d1a0f4e-3f0a-4c55-9a57-0b5f9f6c1a08", frail ? 0.75f : 1f);
        modify(entity, Attributes.f_22279_, "6d1a0f4e-3f0a-4c55-9a57-0b5f9f6c1a09", brittle ? 0.8f : 1f);
        modify(entity, Attributes.f_22280_, "6d1a0f4e-3f0a-4c55-9a57-0b5f9f6c1a0a", brittle ? 0.8f : 1f);
        modify(entity, Attributes.f_22277_, "6d1a0f4e-3f0a-4c55-9a57-0b5f9f6c1a0b", clouded ? 0.5f : 1f);

        // Personality: brave dragons resist knockback.
        AttributeInstance knockback = entity.m_21051_(Attributes.f_22278_);
        if (knockback != null) {
            UUID uuid = UUID.fromString("6d1a0f4e-3f0a-4c55-9a57-0b5f9f6c1a05");
            // The modifier is removed every time, so a dragon whose Nature is no longer brave
            // loses the bonus.
            knockback.m_22120_(uuid);
            if (profile.m_128461_("Nature").equals("brave")) {
                knockback.m_22125_(new AttributeModifier(uuid, "Berk Lineage personality", 0.5,
                        AttributeModifier.Operation.ADDITION));
            }
        }

        // A dragon that was at full health stays full at the new maximum; a hurt one keeps its
        // health, clamped only when above the new maximum.
        if (unhurt) entity.m_21153_(entity.m_21233_());
        else if (entity.m_21223_() > entity.m_21233_()) entity.m_21153_(entity.m_21233_());
        // The size refresh this requests is answered by onSize().
        entity.m_6210_();
    }

    private static void modify(LivingEntity entity, Attribute attribute, String id, float multiplier) {
        AttributeInstance instance = entity.m_21051_(attribute);
        if (instance == null) return;
        UUID uuid = UUID.fromString(id);
        // Each modifier has its own fixed UUID and is removed before being added again, so
        // repeated calls replace it instead of stacking.
        instance.m_22120_(uuid);
        // A multiplier becomes an offset, so 1.25 adds 0.25 and 1.0 adds a modifier that changes
        // nothing.
        instance.m_22125_(new AttributeModifier(uuid, "Berk Lineage genes", multiplier - 1,
                AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    @SubscribeEvent
    public static void onSize(EntityEvent.Size event) {
        if (!(event.getEntity() instanceof LivingEntity living) || Kinds.isEggEntity(living)) return;
        float size = Genes.allelesOf(living).m_128457_("Size");
        // A missing or non-positive Size gene counts as 1; a juvenile with a Size of 1.2 becomes
        // 0.84 before the hybrid and wild factors.
        if (size <= 0f) size = 1f;
        if (DragonLife.isJuvenile(living)) size *= 0.7f;
        size *= Hybrid.sizeFactor(living, Genes.of(living));
        size *= Wild.sizeBonus(Wild.isAlpha(living), Wild.isLegendary(living));
        // Only a factor other than exactly 1 changes the size the event returns.
        if (size != 1f) event.setNewSize(event.getNewSize().m_20388_(size));
    }

    /** Records a hatchling and tells nearby players what it carries. */
    public static void onHatch(ServerLevel level, LivingEntity baby) {
        CompoundTag genome = Genes.of(baby);
        if (genome == null) return;
        LineageData ledger = LineageData.get(level.m_142572_());
        LineageData.Record record = ledger.remember(baby);

        // A hatchling whose recorded generation is five or more is announced as an heir to every
        // player in range.
        if (ledger.generation(record) >= Nature.FOUNDER_GENERATION) {
            for (ServerPlayer player : level.m_6907_()) {
                if (inRange(player, baby)) player.m_6352_(
                        Text.of("founders_heir").m_130940_(ChatFormatting.GOLD), Util.f_137441_);
            }
        }

        List<String> discoveries = new ArrayList<>();
        List<String> rare = new ArrayList<>();
        List<Component> blackboard = new ArrayList<>();
        if (genome.m_128471_("Chimera")) { discoveries.add("special_chimera"); blackboard.add(Text.of("chimera")); }
        if (genome.m_128441_("Throwback")) {
            discoveries.add("special_throwback");
            blackboard.add(Text.of("throwback", genome.m_128461_("Throwback"), genome.m_128451_("ThrowbackGen")));
        }
        // A GlowBoost of 0.3 or more counts as a bright glow, and each spark flagged New counts as
        // a mutation discovery.
        if (genome.m_128457_("GlowBoost") >= 0.3f) discoveries.add("special_bright_glow");
        ListTag sparks = genome.m_128437_("Sparks", 10);
        for (int i = 0; i < sparks.size(); i++) {
            if (sparks.m_128728_(i).m_128471_("New")) discoveries.add("special_mutation");
        }

        List<String> disorders = new ArrayList<>();
        // Every shown recessive is recorded as a discovery; disorders go into the red line, and
        // all other traits go into the gold rare line.
        for (Recessive hidden : Genes.shownTraits(genome)) {
            discoveries.add(hidden.key);
            if (hidden.isDisorder()) disorders.add(hidden.label);
            else rare.add(hidden.label);
        }

        List<String> born = Genome.mutations(genome.m_128469_("Alleles"));
        if (!born.isEmpty()) {
            discoveries.add("special_new_gene");
            List<String> described = new ArrayList<>();
            for (String gene : born) described.add(Genome.describeMutation(gene));
            blackboard.add(Text.of("mutation", String.join(", ", described)));
        }
        String eyes = genome.m_128469_("Alleles").m_128461_("Eyes");
        if (!eyes.isEmpty()) discoveries.add("eyes_" + eyes);

        LineageData ledgerData = LineageData.get(level.m_142572_());
        for (ServerPlayer player : level.m_6907_()) {
            if (!inRange(player, baby)) continue;
            // Discoveries are collected for each player within range, keyed by that player's UUID.
            discoveries.forEach(key -> ledgerData.collect(player.m_142081_(), key));
            for (Component line : blackboard) {
                player.m_6352_(line.m_6881_().m_130940_(ChatFormatting.LIGHT_PURPLE), Util.f_137441_);
            }
            if (!disorders.isEmpty()) player.m_6352_(Text.of("disorder", String.join(", ", disorders))
                    .m_130940_(ChatFormatting.RED), Util.f_137441_);
            if (!rare.isEmpty()) player.m_6352_(Text.of("rare_hatch", String.join(" ", rare), baby.m_6095_().m_20676_())
                    .m_130940_(ChatFormatting.GOLD), Util.f_137441_);
        }
        // The rarer the genes, the bigger the moment
        if (!rare.isEmpty() || !blackboard.isEmpty()) {
            // Particles and sound come only for rare traits or blackboard lines; a hatchling with
            // nothing but disorders gets neither.
            level.m_8767_(ParticleTypes.f_123810_, baby.m_20185_(), baby.m_20186_() + 0.8, baby.m_20189_(),
                    60, 0.6, 0.6, 0.6, 0.08);
            level.m_6263_(null, baby.m_20185_(), baby.m_20186_(), baby.m_20189_(),
                    SoundEvents.f_12275_, SoundSource.NEUTRAL, 1f, 1f);
        }
    }

    private static boolean inRange(ServerPlayer player, Entity baby) {
        double range = Config.announceRange();
        // Squared distance is compared with the squared range, so a range of 16 allows a squared
        // distance of up to 256.
        return player.m_20280_(baby) <= range * range;
    }
}
