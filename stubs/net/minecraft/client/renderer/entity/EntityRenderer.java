/* Stand-in for Minecraft 1.18.2: EntityRenderer, with only the members the mod uses. */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** Draws one kind of entity; here drawing does nothing, but the texture it would use is known. */
public abstract class EntityRenderer<T extends Entity> {
    protected EntityRenderer() {}

    public abstract ResourceLocation m_5478_(T entity);

    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {}
}
