/* Stand-in for Minecraft 1.18.2: Item, with only the members the mod uses. */
package net.minecraft.world.item;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TranslatableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Item {
    /** Every named item, by its registry name (Forge's ITEMS registry reads the same names). */
    private static final Map<ResourceLocation, Item> BY_NAME = new LinkedHashMap<>();
    private final int maxStackSize;
    private final CreativeModeTab tab;
    private final Rarity rarity;
    private ResourceLocation name;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.tab = properties.tab;
        this.rarity = properties.rarity;
    }

    /**
     * Forge throws when a name is already set, but here a second call renames, and a name already
     * taken maps to the newer item.
     */
    public Item setRegistryName(ResourceLocation name) {
        this.name = name;
        BY_NAME.put(name, this);
        return this;
    }

    @Nullable public ResourceLocation getRegistryName() { return name; }
    @Nullable public static Item byName(ResourceLocation name) { return BY_NAME.get(name); }
    public static Collection<Item> all() { return BY_NAME.values(); }

    /** use: right-click in the air. */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Always passes here, while the game's Item.use starts eating when the item is food.
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    /** interactLivingEntity. */
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** appendHoverText. */
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {}

    public String m_5524_() { return name == null ? "item.unknown" : "item." + name.m_135827_() + "." + name.m_135815_(); }
    public String m_5671_(ItemStack stack) { return m_5524_(); }
    public Component m_7626_(ItemStack stack) { return new TranslatableComponent(m_5671_(stack)); }
    public Component m_41466_() { return new TranslatableComponent(m_5524_()); }
    /** isFoil: the enchantment glint. */
    public boolean m_5812_(ItemStack stack) { return false; }
    public int m_41459_() { return maxStackSize; }
    public Rarity m_41460_(ItemStack stack) { return rarity; }
    @Nullable public CreativeModeTab m_41471_() { return tab; }

    /**
     * Gives namespace and path, while the game's Item.toString gives the path alone.
     */
    @Override public String toString() { return name == null ? super.toString() : name.toString(); }

    public static class Properties {
        int maxStackSize = 64;
        CreativeModeTab tab;
        Rarity rarity = Rarity.COMMON;

        public Properties m_41487_(int size) {
            maxStackSize = size;
            return this;
        }

        public Properties m_41491_(CreativeModeTab tab) {
            this.tab = tab;
            return this;
        }

        public Properties m_41497_(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }
    }
}
