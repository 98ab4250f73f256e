/*
 * Runs before and after each geckolib bone is rendered. At the head, a bone may be drawn entirely
 * by HybridGraft or redrawn by ShapeRender into a prosthetic buffer, and either one cancels the
 * normal draw. Otherwise ShapeRender.begin saves state, which the return hook hands back to
 * ShapeRender.end. The two hooks share a per-renderer stack and a redraw flag, and rely on head
 * and return calls pairing up per bone. Around each entity the renderer draws, a ShapeRender
 * drawing is opened at the head of its render method and closed at its return.
 */
package com.solvilor.mixin;

import com.solvilor.client.HybridGraft;
import com.solvilor.client.ShapeRender;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayDeque;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks geckolib's bone traversal: bones are handed to {@link HybridGraft} first, then to
 * {@link ShapeRender} for a redraw with a prosthetic buffer or for a reshape around the
 * bone's own drawing.
 */
@Pseudo
@Mixin(targets = "software.bernie.geckolib3.renderers.geo.GeoEntityRenderer", remap = false)
public class ShapeMixin {
    /**
     * Full method descriptor; because both hooks use require = 0, they are skipped rather than
     * failing when it does not match.
     */
    private static final String BONE =
        "renderRecursively(Lsoftware/bernie/geckolib3/geo/render/built/GeoBone;Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;IIFFFF)V";

    /**
     * What each bone's HEAD saved for its RETURN. The traversal nests, so this is a stack:
     * an inner bone's RETURN pops its own entry before the outer one's.
     */
    private final ArrayDeque<Object> solvilor$scales = new ArrayDeque<>();
    /**
     * Set only while a redraw runs. While it is set, bones reaching the head hook skip the graft
     * and prosthetic checks and take the reshape path, so a redraw cannot start another.
     */
    private boolean solvilor$redrawing;

    /** The renderer's render(entity, yaw, partialTick, pose, buffers, light): one drawing of an entity. */
    private static final String ENTITY =
        "m_7392_(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V";

    @Inject(method = ENTITY, at = @At("HEAD"), remap = false, require = 0)
    private void solvilor$begin(LivingEntity entity, float yaw, float partialTick, PoseStack pose,
                                MultiBufferSource buffers, int light, CallbackInfo info) {
        ShapeRender.beginDrawing(entity, buffers, partialTick);
    }

    @Inject(method = ENTITY, at = @At("RETURN"), remap = false, require = 0)
    private void solvilor$end(LivingEntity entity, float yaw, float partialTick, PoseStack pose,
                              MultiBufferSource buffers, int light, CallbackInfo info) {
        ShapeRender.endDrawing();
    }

    @Inject(method = BONE, at = @At("HEAD"), remap = false, require = 0, cancellable = true)
    private void solvilor$shape(@Coerce Object bone, PoseStack pose, VertexConsumer buffer,
                                   int light, int overlay, float red, float green, float blue, float alpha,
                                   CallbackInfo info) {
        if (!solvilor$redrawing && HybridGraft.draw(this, bone, pose, light, overlay, red, green, blue, alpha)) {
            // A cancelled call returns from the head, so its RETURN hook does not run and nothing
            // is pushed for it.
            info.cancel();
            return;
        }
        if (!solvilor$redrawing) {
            VertexConsumer prosthetic = ShapeRender.prostheticBuffer(bone);
            if (prosthetic != null) {
                info.cancel();
                solvilor$redrawing = true;
                try {
                    ShapeRender.redraw(this, bone, pose, prosthetic, light, overlay, red, green, blue, alpha);
                } finally {
                    // Reset in finally so a redraw that throws does not leave later bones stuck on
                    // the reshape path.
                    solvilor$redrawing = false;
                }
                return;
            }
        }
        // Every bone drawn normally pushes one entry, even with nothing to restore, so the
        // stack stays balanced with the RETURN pops.
        float[] before = ShapeRender.begin(bone);
        // Boolean.FALSE marks nothing to restore, since ArrayDeque does not accept null.
        solvilor$scales.push(before == null ? Boolean.FALSE : before);
    }

    @Inject(method = BONE, at = @At("RETURN"), remap = false, require = 0)
    private void solvilor$unshape(@Coerce Object bone, PoseStack pose, VertexConsumer buffer,
                                     int light, int overlay, float red, float green, float blue, float alpha,
                                     CallbackInfo info) {
        // poll returns null on an empty stack instead of throwing, and the instanceof test skips
        // the FALSE marker, so end runs only for bones whose begin returned scales.
        Object before = solvilor$scales.poll();
        if (before instanceof float[] scale) ShapeRender.end(bone, scale);
    }

}
