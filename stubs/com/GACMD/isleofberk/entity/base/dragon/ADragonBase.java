/* Stand-in for the isleofberk dragon mod: the base of every dragon (walking ones use it as it is). */
package com.GACMD.isleofberk.entity.base.dragon;

import java.util.Set;

import javax.annotation.Nullable;

import com.GACMD.isleofberk.IsleOfBerk;
import com.GACMD.isleofberk.entity.ai.goal.DragonWanderGoal;
import com.GACMD.isleofberk.entity.eggs.DragonEggEntity;
import com.GACMD.isleofberk.util.Util;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A dragon: its species (from its type's id), its variant, its body states, its taming by food,
 * and its breeding, which lays an egg rather than a baby.
 *
 * Taming: an untamed grown dragon eats fish (the fishes tag) from a player's hand; each fish
 * fills the food bar and counts toward taming, and the third tames it to that player. The bar
 * empties by one a second, and an untamed dragon whose bar runs out forgets its progress.
 * A tamed grown dragon not waiting to breed goes into love when its owner feeds it a fish. The
 * owner sitting down with an empty hand makes it sit or stand.
 */
public abstract class ADragonBase extends TamableAnimal {
    /** Fish it takes to tame a dragon. */
    public static final int TAME_FEEDS = 3;
    /** How much one fish fills the food bar. */
    public static final int FOOD_PER_FEED = 25;
    /** Night fury with light fury lays the egg of this species. */
    private static final Set<String> FURIES = Set.of("night_fury", "light_fury");

    private String variantName = "";
    private boolean sitting, sleeping, incapacitated, onGround, roaring, usingAbility, usingSecondAbility, saddled;
    private int foodTameLimiterBar, phase1Progress;
    @Nullable private ResourceLocation textureCache, glowLayerCache, wingLayerCache, wingGlowLayerCache;
    private boolean preventGlowLayer = true, preventWingGlowLayer = true;

    protected ADragonBase(EntityType<? extends ADragonBase> type, Level level) {
        super(type, level);
        m_21051_(Attributes.f_22276_).m_22100_(40.0);
        m_21051_(Attributes.f_22279_).m_22100_(0.25);
        m_21051_(Attributes.f_22280_).m_22100_(0.5);
        m_21153_(m_21233_());
    }

    // ---- goals

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(6, new DragonWanderGoal(this));
    }

    /** Whether the dragon is in the air (never, for one that walks). */
    public boolean airborne() {
        return false;
    }

    // ---- species and variant

    /** The species: its id path ("night_fury") when asked for the id, else its name in words. */
    public String getSpecies(boolean id) {
        ResourceLocation type = m_6095_().getRegistryName();
        String path = type == null ? "" : type.m_135815_();
        return id ? path : words(path);
    }

    static String words(String path) {
        StringBuilder out = new StringBuilder();
        for (String word : path.split("_")) {
            if (word.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }

    /** The variant's name, empty for the species' own look. */
    public String getVariantName() {
        return variantName;
    }

    public void setVariantName(String variantName) {
        this.variantName = variantName == null ? "" : variantName;
    }

    // ---- states

    public boolean isDragonSitting() { return sitting; }
    public void setIsDragonSitting(boolean sitting) { this.sitting = sitting; }
    public boolean isDragonSleeping() { return sleeping; }
    public void setIsDragonSleeping(boolean sleeping) { this.sleeping = sleeping; }
    public boolean isDragonIncapacitated() { return incapacitated; }
    public void setIsDragonIncapacitated(boolean incapacitated) { this.incapacitated = incapacitated; }
    public boolean isDragonOnGround() { return onGround; }
    public void setIsDragonOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean isDragonRoaring() { return roaring; }
    public void setIsDragonRoaring(boolean roaring) { this.roaring = roaring; }
    public boolean isUsingAbility() { return usingAbility; }
    public void setIsUsingAbility(boolean using) { usingAbility = using; }
    public boolean isUsingSECONDAbility() { return usingSecondAbility; }
    public void setIsUsingSECONDAbility(boolean using) { usingSecondAbility = using; }

    /** Whether something holds it still: sitting, sleeping or incapacitated. */
    public boolean shouldStopMovingIndependently() {
        return sitting || sleeping || incapacitated;
    }

    public void setSaddle(boolean saddled) { this.saddled = saddled; }

    // ---- taming

    public int getFoodTameLimiterBar() { return foodTameLimiterBar; }
    public int getPhase1Progress() { return phase1Progress; }

    /** isFood: fish. */
    @Override
    public boolean m_6898_(ItemStack stack) {
        return stack.m_204117_(ItemTags.f_13156_);
    }

    /** mobInteract: feeding (taming, love, healing) and making a tamed dragon sit. */
    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        boolean client = f_19853_.f_46443_;
        if (m_6898_(stack) && !m_6162_()) {
            if (!m_21824_()) {
                if (!client) {
                    eat(player, stack);
                    foodTameLimiterBar = Math.min(100, foodTameLimiterBar + FOOD_PER_FEED);
                    if (++phase1Progress >= TAME_FEEDS) {
                        m_21828_(player);
                        phase1Progress = 0;
                        foodTameLimiterBar = 0;
                    }
                }
                return InteractionResult.m_19078_(client);
            }
            if (m_21830_(player) && m_146764_() == 0 && !m_27593_()) {
                if (!client) {
                    eat(player, stack);
                    m_27595_(player);
                }
                return InteractionResult.m_19078_(client);
            }
            if (m_21223_() < m_21233_()) {
                if (!client) {
                    eat(player, stack);
                    m_5634_(4.0F);
                }
                return InteractionResult.m_19078_(client);
            }
        }
        if (stack.m_41619_() && m_21824_() && m_21830_(player) && player.m_6047_()) {
            if (!client) {
                sitting = !sitting;
                m_21573_().m_26573_();
            }
            return InteractionResult.m_19078_(client);
        }
        return super.m_6071_(player, hand);
    }

    private static void eat(Player player, ItemStack stack) {
        if (!player.m_7500_()) stack.m_41774_(1);
    }

    // ---- breeding

    /** Two in-love dragons of one species (or a night fury and a light fury) may breed. */
    @Override
    public boolean m_7848_(Animal other) {
        if (other == this || !(other instanceof ADragonBase dragon) || !m_27593_() || !other.m_27593_()) return false;
        return other.m_6095_() == m_6095_()
                || FURIES.contains(getSpecies(true)) && FURIES.contains(dragon.getSpecies(true));
    }

    /**
     * spawnChildFromBreeding: the pair lays an egg where this one stands (BabyEntitySpawnEvent first,
     * with the egg as the child; cancelled, no egg), and both wait out the cooldown.
     */
    @Override
    public void m_27563_(ServerLevel level, Animal partner) {
        BabyEntitySpawnEvent event = new BabyEntitySpawnEvent(this, partner, getBreedEggResult(level, partner));
        boolean cancelled = MinecraftForge.EVENT_BUS.post(event);
        int cooldown = Util.mcDaysToMinutes(getInLoveCoolDownInMCDays());
        m_146762_(cooldown);
        partner.m_146762_(cooldown);
        m_27594_();
        partner.m_27594_();
        if (!cancelled && event.getChild() != null) level.m_47205_(event.getChild());
    }

    /**
     * The egg this dragon lays with that partner, not yet in the level: of its own species (a
     * fury pair lays a night light's), with its variant, owned by its owner, where it stands.
     */
    @Nullable
    public DragonEggEntity getBreedEggResult(ServerLevel level, AgeableMob partner) {
        String species = getSpecies(true);
        boolean same = partner != null && partner.m_6095_() == m_6095_();
        if (!same && partner instanceof ADragonBase other
                && FURIES.contains(species) && FURIES.contains(other.getSpecies(true))) {
            species = "night_light";
        }
        EntityType<?> type = ForgeRegistries.ENTITIES.getValue(new ResourceLocation(IsleOfBerk.MODID, species + "_egg"));
        Entity made = type == null ? null : type.m_20615_(level);
        if (!(made instanceof DragonEggEntity egg)) return null;
        if (species.equals(getSpecies(true))) egg.setVariantName(variantName);
        if (m_21824_()) egg.setOwner(m_142504_());
        egg.m_7678_(m_20185_(), m_20186_(), m_20189_(), m_146908_(), 0.0F);
        return egg;
    }

    /** Days a dragon waits after breeding before it can breed again. */
    public int getInLoveCoolDownInMCDays() {
        return 1;
    }

    // ---- looks (what the renderer draws it with)

    /** The geo model it is drawn with. */
    public ResourceLocation getModelLocationCache() {
        return new ResourceLocation(IsleOfBerk.MODID, "geo/dragons/" + getSpecies(true) + ".geo.json");
    }

    /** The texture it is drawn with: the one last set, else its species' own. */
    public ResourceLocation getTextureLocationCache() {
        if (textureCache != null) return textureCache;
        String species = getSpecies(true);
        String folder = species.equals("speed_stinger_leader") ? "speed_stinger" : species;
        return new ResourceLocation(IsleOfBerk.MODID, "textures/dragons/" + folder + "/" + species + ".png");
    }

    public void setTextureLocationCache(ResourceLocation texture) { textureCache = texture; }
    public void setGlowLayerLocationCache(ResourceLocation texture) { glowLayerCache = texture; }
    public void setPreventGlowLayer(boolean prevent) { preventGlowLayer = prevent; }
    public void setWingLayerLocationCache(ResourceLocation texture) { wingLayerCache = texture; }
    public void setWingGlowLayerLocationCache(ResourceLocation texture) { wingGlowLayerCache = texture; }
    public void setPreventWingGlowLayer(boolean prevent) { preventWingGlowLayer = prevent; }

    // ---- living

    /** aiStep: the food bar empties, and a dragon held still stops walking. */
    @Override
    public void m_8107_() {
        super.m_8107_();
        if (f_19853_.f_46443_) return;
        onGround = m_20096_();
        if (foodTameLimiterBar > 0 && f_19797_ % 20 == 0 && --foodTameLimiterBar == 0 && !m_21824_()) {
            phase1Progress = 0;
        }
        if (shouldStopMovingIndependently()) m_21573_().m_26573_();
    }

    // ---- saving

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("VariantName", variantName);
        tag.m_128379_("Sitting", sitting);
        tag.m_128379_("Sleeping", sleeping);
        tag.m_128379_("Incapacitated", incapacitated);
        tag.m_128379_("Roaring", roaring);
        tag.m_128379_("UsingAbility", usingAbility);
        tag.m_128379_("UsingSECONDAbility", usingSecondAbility);
        tag.m_128379_("Saddle", saddled);
        tag.m_128405_("FoodTameLimiterBar", foodTameLimiterBar);
        tag.m_128405_("Phase1Progress", phase1Progress);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        variantName = tag.m_128461_("VariantName");
        sitting = tag.m_128471_("Sitting");
        sleeping = tag.m_128471_("Sleeping");
        incapacitated = tag.m_128471_("Incapacitated");
        roaring = tag.m_128471_("Roaring");
        usingAbility = tag.m_128471_("UsingAbility");
        usingSecondAbility = tag.m_128471_("UsingSECONDAbility");
        saddled = tag.m_128471_("Saddle");
        foodTameLimiterBar = tag.m_128451_("FoodTameLimiterBar");
        phase1Progress = tag.m_128451_("Phase1Progress");
    }
}
