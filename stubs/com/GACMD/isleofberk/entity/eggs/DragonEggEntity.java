/* Stand-in for the isleofberk dragon mod: a dragon egg lying in the world, which hatches after its time. */
package com.GACMD.isleofberk.entity.eggs;

import java.util.UUID;

import javax.annotation.Nullable;

import com.GACMD.isleofberk.IsleOfBerk;
import com.GACMD.isleofberk.entity.base.dragon.ADragonBase;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The egg of the dragon whose id is this type's id without "_egg". After {@link #HATCH_TICKS}
 * ticks in a level it hatches: a baby of its dragon, with the egg's variant and owner, is added to
 * the level beside it, and then the egg is gone. A player who hits it breaks it loose: the egg item
 * drops where it lay.
 */
public class DragonEggEntity extends AgeableMob {
    /** Ticks from laying to hatching (two minutes). */
    public static final int HATCH_TICKS = 2400;

    private int hatchTicks = HATCH_TICKS;
    private String variantName = "";
    @Nullable private UUID owner;
    @Nullable private ResourceLocation textureCache;

    public DragonEggEntity(EntityType<? extends DragonEggEntity> type, Level level) {
        super(type, level);
    }

    private String path() {
        ResourceLocation id = m_6095_().getRegistryName();
        return id == null ? "" : id.m_135815_();
    }

    /** The species that hatches from it ("night_fury"), or its name in words. */
    public String getSpecies(boolean id) {
        String species = path().replaceAll("_egg$", "");
        if (id) return species;
        StringBuilder out = new StringBuilder();
        for (String word : species.split("_")) {
            if (word.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }

    public String getVariantName() { return variantName; }

    public void setVariantName(String variantName) { this.variantName = variantName == null ? "" : variantName; }

    public void setOwner(@Nullable UUID owner) { this.owner = owner; }

    public ResourceLocation getModelLocationCache() {
        // Every egg of the stand-in shares one plain model and one blank texture.
        return new ResourceLocation(IsleOfBerk.MODID, "geo/eggs/dragon_egg.geo.json");
    }

    public ResourceLocation getTextureLocationCache() {
        return textureCache != null ? textureCache : new ResourceLocation(IsleOfBerk.MODID, "textures/eggs/dragon_egg.png");
    }

    public void setTextureLocationCache(ResourceLocation texture) { textureCache = texture; }

    /** aiStep: counts down to hatching. */
    @Override
    public void m_8107_() {
        super.m_8107_();
        if (f_19853_.f_46443_ || m_146910_()) return;
        if (--hatchTicks <= 0) hatch();
    }

    private void hatch() {
        EntityType<?> type = ForgeRegistries.ENTITIES.getValue(new ResourceLocation(IsleOfBerk.MODID, getSpecies(true)));
        Entity made = type == null ? null : type.m_20615_(f_19853_);
        if (made != null) {
            if (made instanceof AgeableMob baby) baby.m_6863_(true);
            if (made instanceof ADragonBase dragon) dragon.setVariantName(variantName);
            if (owner != null && made instanceof TamableAnimal tame) {
                tame.m_21816_(owner);
                tame.m_7105_(true);
            }
            made.m_7678_(m_20185_() + 0.5, m_20186_(), m_20189_(), f_19853_.f_46441_.nextFloat() * 360.0F, 0.0F);
            f_19853_.m_7967_(made);
        }
        m_146870_();
    }

    /** hurt: a player's blow breaks it loose as an item; the void takes it; nothing else harms it. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (f_19853_.f_46443_ || m_146910_()) return false;
        if (source == DamageSource.f_19317_) {
            m_146870_();
            return true;
        }
        if (!(source.m_7639_() instanceof Player)) return false;
        Item item = ForgeRegistries.ITEMS.getValue(m_6095_().getRegistryName());
        if (item != null) {
            f_19853_.m_7967_(new ItemEntity(f_19853_, m_20185_(), m_20186_(), m_20189_(), new ItemStack(item)));
        }
        m_146870_();
        return true;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("HatchTime", hatchTicks);
        tag.m_128359_("VariantName", variantName);
        if (owner != null) tag.m_128362_("Owner", owner);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("HatchTime")) hatchTicks = tag.m_128451_("HatchTime");
        variantName = tag.m_128461_("VariantName");
        owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
    }
}
