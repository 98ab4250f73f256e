/*
 * Builds a throwaway client entity from one lineage record's saved data and draws it into a GUI
 * area. The constructor copies the record's genes, adds alleles, scars, elder and excited flags
 * from the record, then creates and loads the entity in the client level. render applies gene
 * textures and shape from those genes each time it is called and draws through the entity render
 * dispatcher. If building or drawing fails, the entity is dropped and available() reports false.
 */
package com.solvilor.client;

import com.solvilor.SolviLor;
import com.solvilor.LineageData;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Quaternion;
import com.mojang.math.Vector3f;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/**
 * A live model for one record, drawn into a screen the way the inventory draws the
 * player: the vanilla entity render path, with gene textures and the kind's shape
 * applied. The entity is built from the record's saved data, with scars and the
 * elder flag taken from the record's extras.
 */
final class ModelPreview {
    /**
     * Counts down from -1,000,000 so that every preview entity gets its own negative id.
     */
    private static int nextId = -1_000_000;

    @Nullable
    private Entity entity;
    /**
     * A copy of the record's genes with the preview flags added; the record's own tag is not
     * written to.
     */
    private final CompoundTag genes;

    ModelPreview(LineageData.Record record) {
        this.genes = record.genes.m_6426_();
        // copy the record's alleles into the genes unless they already carry some
        if (!genes.m_128441_("Alleles") && !record.alleles.m_128456_()) {
            genes.m_128365_("Alleles", record.alleles.m_6426_());
        }
        if (record.extra.contains("Scarred")) {
            // The scar seed comes from the record id, so the same record shows the same scars each
            // time it is previewed.
            genes.m_128405_("Scars", 2);
            genes.m_128356_("ScarSeed", record.id.getLeastSignificantBits());
        }
        if (record.extra.contains("Elder")) {
            genes.m_128379_("Elder", true);
        }
        genes.m_128379_("Excited", true);

        Minecraft minecraft = Minecraft.m_91087_();
        // Without a client level and player there is nothing to build in, and the preview stays
        // unavailable.
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            return;
        }
        try {
            EntityType<?> type = EntityType.m_20632_(record.type).orElse(null);
            if (type == null) {
                return;
            }
            Entity built = type.m_20615_(minecraft.f_91073_);
            if (built == null) {
                return;
            }
            CompoundTag model = record.model.m_6426_();
            // Health is forced to 1000 in a copy of the saved model before loading; the record's
            // model tag is left as it was.
            model.m_128350_("Health", 1000f);
            built.m_20258_(model);
            // Each build takes the next id and stands at the player's position.
            built.m_20234_(nextId--);
            built.m_6034_(minecraft.f_91074_.m_20185_(), minecraft.f_91074_.m_20186_(),
                minecraft.f_91074_.m_20189_());
            built.m_20340_(false);
            this.entity = built;
        } catch (Exception e) {
            SolviLor.LOG.warn("Could not build a preview of {}", record.type, e);
        }
    }

    boolean available() {
        return this.entity != null;
    }

    /**
     * Draws the model into the box at x, y, scaled to fit and turned by angle degrees. It does
     * nothing once the entity is null.
     */
    void render(int x, int y, int width, int height, float angle) {
        if (this.entity == null) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ != null) {
            // Uses the player's tick count so the model's animations advance with the game.
            this.entity.f_19797_ = minecraft.f_91074_.f_19797_;
        }
        // Fits height with a 1.2 margin and width with 1.7, taking the smaller scale; for example,
        // a 2-high, 3-wide entity in a 150 by 100 box gives min(100 / 2.4, 150 / 5.1) = 29.4. The
        // 0.5 floor keeps tiny boxes from producing huge scales.
        float s = Math.min(height / Math.max(0.5F, this.entity.m_20206_() * 1.2F),
            width / Math.max(0.5F, this.entity.m_20205_() * 1.7F));

        GeneTextures.apply(this.entity, this.genes);
        // the kind's shape, so the preview matches the dragon it becomes
        ShapeRender.preview(this.entity.m_142049_(), this.genes);

        // Current and previous rotations are set alike, so a partial tick of 1 draws exactly this
        // angle.
        float facing = 180f + angle;
        this.entity.m_146922_(facing);
        this.entity.f_19859_ = facing;
        this.entity.m_146926_(0f);
        this.entity.f_19860_ = 0f;
        if (this.entity instanceof LivingEntity living) {
            living.f_20886_ = facing;
            living.f_20885_ = facing;
            living.f_20884_ = facing;
            living.f_20883_ = facing;
        }

        // Pushes the shared model-view stack at depth 1050 with z flipped; the finally block pops
        // it and reapplies it on every path.
        PoseStack viewMatrix = RenderSystem.m_157191_();
        viewMatrix.m_85836_();
        viewMatrix.m_85837_(x, y, 1050.0);
        viewMatrix.m_85841_(1f, 1f, -1f);
        RenderSystem.m_157182_();

        PoseStack modelview = new PoseStack();
        modelview.m_85837_(0.0, 0.0, 1000.0);
        modelview.m_85841_(s, s, s);
        // Turned 180 degrees about Z and tilted 10 degrees about X, and the dispatcher's camera is
        // then given the inverted tilt.
        Quaternion rotation = Vector3f.f_122227_.m_122240_(180f);
        Quaternion pitch = Vector3f.f_122223_.m_122240_(-10f);
        rotation.m_80148_(pitch);
        modelview.m_85845_(rotation);

        Lighting.m_166384_();
        EntityRenderDispatcher dispatcher = minecraft.m_91290_();
        pitch.m_80157_();
        dispatcher.m_114412_(pitch);
        // Shadows are off while drawing and are turned back on in the finally block.
        dispatcher.m_114468_(false);
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();

        try {
            RenderSystem.m_69890_(() -> {
                // Drawn at full brightness, 15728880 being the packed maximum light value.
                dispatcher.m_114384_(this.entity, 0.0, 0.0, 0.0, 0f, 1f, modelview, buffers, 15728880);
            });
        } catch (Exception e) {
            // stop drawing a model that failed to render
            SolviLor.LOG.warn("Could not draw {}", this.entity.m_6095_().getRegistryName(), e);
            // Dropping the entity makes every later render return at once and available() report
            // false.
            this.entity = null;
            return;
        } finally {
            buffers.m_109911_();
            dispatcher.m_114468_(true);
            viewMatrix.m_85849_();
            RenderSystem.m_157182_();
            Lighting.m_84931_();
        }
    }
}
