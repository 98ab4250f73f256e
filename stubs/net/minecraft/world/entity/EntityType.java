/* Stand-in for Minecraft 1.18.2: EntityType, with only the members the mod uses. */
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TranslatableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    /** Every named type, by its registry name (Forge's ENTITIES registry reads the same names). */
    private static final Map<ResourceLocation, EntityType<?>> BY_NAME = new LinkedHashMap<>();
    public static final EntityType<ItemEntity> f_20461_ = vanilla("item", ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F);
    public static final EntityType<net.minecraft.world.entity.animal.Pig> f_20510_ = vanilla("pig", net.minecraft.world.entity.animal.Pig::new, MobCategory.CREATURE, 0.9F, 0.9F);
    /**
     * The wolf type has no factory here, so m_20615_ gives null for it, unlike Minecraft, where it
     * makes a wolf.
     */
    public static final EntityType<Entity> f_20499_ = vanilla("wolf", null, MobCategory.CREATURE, 0.6F, 0.85F);
    public static final EntityType<Player> f_20532_ = vanilla("player", null, MobCategory.MISC, 0.6F, 1.8F);

    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private ResourceLocation name;

    public EntityType(@Nullable EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
    }

    private static <T extends Entity> EntityType<T> vanilla(String id, EntityFactory<T> f, MobCategory c, float w, float h) {
        return new EntityType<>(f, c, EntityDimensions.m_20395_(w, h)).setRegistryName(new ResourceLocation("minecraft", id));
    }

    /**
     * Setting the name here also makes the type findable through m_20632_ and all() at once.
     * Forge's setRegistryName only records the name, throws if one is already set, and lookup
     * works only after registration.
     */
    public EntityType<T> setRegistryName(ResourceLocation name) {
        this.name = name;
        BY_NAME.put(name, this);
        return this;
    }

    public EntityType<T> setRegistryName(String name) { return setRegistryName(new ResourceLocation(name)); }
    @Nullable public ResourceLocation getRegistryName() { return name; }
    public static Collection<EntityType<?>> all() { return BY_NAME.values(); }

    /** create: a new entity of this type, not yet in the level. */
    @Nullable public T m_20615_(Level level) { return factory == null ? null : factory.m_20721_(this, level); }

    /** getKey. */
    public static ResourceLocation m_20613_(EntityType<?> type) { return type.name; }

    /** byString. */
    public static Optional<EntityType<?>> m_20632_(String id) {
        ResourceLocation key = ResourceLocation.m_135820_(id);
        return Optional.ofNullable(key == null ? null : BY_NAME.get(key));
    }

    /** create(CompoundTag, Level): an entity of the saved "id", loaded from the tag. */
    public static Optional<Entity> m_20642_(CompoundTag tag, Level level) {
        return m_20632_(tag.m_128461_("id")).map(t -> t.m_20615_(level)).map(e -> {
            e.m_20258_(tag);
            return e;
        });
    }

    public String m_20675_() { return name == null ? "entity.unknown" : "entity." + name.m_135827_() + "." + name.m_135815_(); }
    public Component m_20676_() { return new TranslatableComponent(m_20675_()); }
    public MobCategory m_20674_() { return category; }
    public EntityDimensions m_20680_() { return dimensions; }
    public float m_20678_() { return dimensions.f_20377_; }
    public float m_20679_() { return dimensions.f_20378_; }

    @Override public String toString() { return m_20675_(); }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> m_20699_(float width, float height) {
            dimensions = EntityDimensions.m_20395_(width, height);
            return this;
        }

        public EntityType<T> m_20712_(String id) { return new EntityType<>(factory, category, dimensions); }
    }
}
