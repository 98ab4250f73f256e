/* Stand-in for the isleofberk dragon mod: the dragon entity types, an egg entity type per dragon, and the egg items. */
package com.GACMD.isleofberk.registry;

import com.GACMD.isleofberk.IsleOfBerk;
import com.GACMD.isleofberk.entity.dragons.FlyingDragon;
import com.GACMD.isleofberk.entity.dragons.GroundDragon;
import com.GACMD.isleofberk.entity.eggs.DragonEggEntity;
import com.GACMD.isleofberk.items.DragonEggItem;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

/** Filled when the mod is built; the registry events then create and name every entry. */
public final class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITIES, IsleOfBerk.MODID);
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, IsleOfBerk.MODID);

    static {
        // id, width, height (a grown dragon; babies are drawn and boxed at half size)
        flier("night_fury", 1.8F, 1.4F);
        flier("light_fury", 1.75F, 1.35F);
        flier("night_light", 1.8F, 1.4F);
        flier("deadly_nadder", 1.7F, 1.6F);
        flier("gronckle", 2.4F, 1.5F);
        flier("monstrous_nightmare", 3.2F, 2.0F);
        flier("zippleback", 3.2F, 2.0F);
        flier("triple_stryke", 1.75F, 1.5F);
        flier("skrill", 1.75F, 1.3F);
        flier("terrible_terror", 0.7F, 0.5F);
        walker("speed_stinger", 1.3F, 1.0F);
        walker("speed_stinger_leader", 1.4F, 1.1F);
        walker("stinger", 2.5F, 1.6F);
    }

    private ModEntities() {}

    private static void flier(String id, float width, float height) {
        dragon(id, FlyingDragon::new, width, height);
    }

    private static void walker(String id, float width, float height) {
        dragon(id, GroundDragon::new, width, height);
    }

    /** The dragon's type, then its egg. */
    private static <T extends Entity> void dragon(String id, EntityType.EntityFactory<T> factory, float width, float height) {
        ENTITIES.register(id, () -> EntityType.Builder.m_20704_(factory, MobCategory.CREATURE)
                .m_20699_(width, height).m_20712_(id));
        egg(id);
    }

    /** The dragon's egg, as an entity (<id>_egg) and as an item of the same id. */
    private static void egg(String dragon) {
        String id = dragon + "_egg";
        ENTITIES.register(id, () -> EntityType.Builder.m_20704_(DragonEggEntity::new, MobCategory.MISC)
                .m_20699_(0.6F, 0.8F).m_20712_(id));
        ITEMS.register(id, () -> new DragonEggItem(new Item.Properties().m_41487_(1)));
    }
}
