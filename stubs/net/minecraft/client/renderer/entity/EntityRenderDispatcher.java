/* Stand-in for Minecraft 1.18.2: EntityRenderDispatcher, with only the members the mod uses. */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Quaternion;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** Finds each entity's renderer; a type without a registered one gets a plain renderer whose
 *  texture is textures/entity/<path>.png in the type's namespace. */
public class EntityRenderDispatcher {
    /** Renderers by entity type; the dragon mod's stand-in may put its own here. */
    public final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        return (EntityRenderer<? super T>) renderers.computeIfAbsent(entity.m_6095_(), type -> new EntityRenderer<Entity>() {
            @Override
            public ResourceLocation m_5478_(Entity e) {
                ResourceLocation id = e.m_6095_().getRegistryName();
                return new ResourceLocation(id.m_135827_(), "textures/entity/" + id.m_135815_() + ".png");
            }
        });
    }

    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yaw, float partialTick,
            PoseStack pose, MultiBufferSource buffers, int light) {
        pose.m_85836_();
        pose.m_85837_(x, y, z);
        m_114382_(entity).m_7392_(entity, yaw, partialTick, pose, buffers, light);
        pose.m_85849_();
    }

    public void m_114412_(Quaternion camera) {}

    public void m_114468_(boolean shadows) {}
}
