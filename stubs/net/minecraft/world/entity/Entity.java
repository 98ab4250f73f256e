/* Stand-in for Minecraft 1.18.2: Entity, with only the members the mod uses. */
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.entity.EntityEvent;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    public Level f_19853_;
    public int f_19797_;
    public double f_19854_, f_19855_, f_19856_;
    public float f_19859_, f_19860_, f_19789_;
    private final EntityType<?> type;
    private int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 motion = Vec3.f_82478_;
    private boolean onGround, noGravity, silent, nameVisible, shiftDown, addedToWorld;
    private Component customName;
    private CompoundTag persistentData;
    private EntityDimensions dimensions;
    private AABB box;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private RemovalReason removalReason;

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.f_19853_ = level;
        this.dimensions = type.m_20680_();
        m_6034_(0, 0, 0);
    }

    // ---- identity and naming
    public EntityType<?> m_6095_() { return type; }
    public int m_142049_() { return id; }
    public void m_20234_(int id) { this.id = id; }
    public UUID m_142081_() { return uuid; }
    public void m_20084_(UUID uuid) { this.uuid = uuid; }
    public String m_20149_() { return uuid.toString(); }
    public Component m_7755_() { return customName != null ? customName : type.m_20676_(); }
    public Component m_5446_() { return m_7755_(); }
    @Nullable public Component m_7770_() { return customName; }
    public boolean m_8077_() { return customName != null; }
    public void m_6593_(@Nullable Component name) { customName = name; }
    public void m_20340_(boolean visible) { nameVisible = visible; }
    public boolean m_20151_() { return nameVisible; }
    public boolean m_20067_() { return silent; }
    public void m_20225_(boolean silent) { this.silent = silent; }
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // ---- position, rotation, motion
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public double m_20227_(double scale) { return y + m_20206_() * scale; }
    public double m_20188_() { return y + m_20206_() * 0.85; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public BlockPos m_142538_() { return new BlockPos(x, y, z); }
    public int m_146903_() { return (int) Math.floor(x); }
    public int m_146904_() { return (int) Math.floor(y); }
    public int m_146907_() { return (int) Math.floor(z); }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yRot) { this.yRot = yRot; }
    public void m_146926_(float xRot) { this.xRot = xRot; }
    public AABB m_142469_() { return box; }
    public float m_20205_() { return dimensions.f_20377_; }
    public float m_20206_() { return dimensions.f_20378_; }
    public Vec3 m_20184_() { return motion; }
    public void m_20256_(Vec3 motion) { this.motion = motion; }
    public void m_20334_(double x, double y, double z) { motion = new Vec3(x, y, z); }
    public boolean m_20096_() { return onGround; }
    public void m_6853_(boolean onGround) { this.onGround = onGround; }
    public boolean m_20068_() { return noGravity; }
    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }
    /**
     * Crouching is the shift flag itself in this stub, whereas in the game it is true only while
     * the pose is crouching.
     */
    public boolean m_6047_() { return shiftDown; }
    public boolean m_20161_() { return shiftDown; }
    public void m_20260_(boolean down) { shiftDown = down; }
    public boolean m_5833_() { return false; }

    /** setPos. */
    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        box = dimensions.m_20393_(x, y, z);
    }

    /** moveTo: position and rotation, with the previous-tick values reset too. */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
        this.yRot = f_19859_ = yRot;
        this.xRot = f_19860_ = xRot;
    }

    /** teleportTo. */
    public void m_6021_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }

    public float m_20270_(Entity e) { return (float) Math.sqrt(m_20280_(e)); }
    public double m_20280_(Entity e) { return m_20275_(e.x, e.y, e.z); }
    public double m_20238_(Vec3 v) { return m_20275_(v.f_82479_, v.f_82480_, v.f_82481_); }
    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** Size from the type; LivingEntity scales it. */
    protected EntityDimensions baseDimensions() { return type.m_20680_(); }

    /** refreshDimensions: Forge lets EntityEvent.Size change the new size. */
    public void m_6210_() {
        EntityEvent.Size event = new EntityEvent.Size(this, dimensions, baseDimensions());
        MinecraftForge.EVENT_BUS.post(event);
        dimensions = event.getNewSize();
        m_6034_(x, y, z);
    }

    // ---- riding
    @Nullable public Entity m_20202_() { return vehicle; }
    public boolean m_20159_() { return vehicle != null; }
    public boolean m_20160_() { return !passengers.isEmpty(); }
    public List<Entity> m_20197_() { return passengers; }
    @Nullable public Entity m_146895_() { return passengers.isEmpty() ? null : passengers.get(0); }
    /** getControllingPassenger: the first rider. */
    @Nullable public Entity m_6688_() { return m_146895_(); }

    /**
     * The force flag is ignored and no riding checks are made here, whereas the game refuses an
     * unforced mount that fails canRide or canAddPassenger.
     */
    public boolean m_7998_(Entity mount, boolean force) {
        if (mount == this || mount == vehicle) return false;
        m_8127_();
        vehicle = mount;
        mount.passengers.add(this);
        m_6034_(mount.x, mount.y + mount.m_20206_(), mount.z);
        return true;
    }

    public boolean m_20329_(Entity mount) { return m_7998_(mount, false); }

    public void m_8127_() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    public void m_20153_() {
        for (Entity p : new ArrayList<>(passengers)) p.m_8127_();
    }

    /** isControlledByLocalInstance. */
    public boolean m_6109_() {
        return m_6688_() instanceof Player p ? p.m_7578_() : !f_19853_.f_46443_;
    }

    // ---- life
    public boolean m_6084_() { return removalReason == null; }
    public boolean m_146910_() { return removalReason != null; }
    @Nullable public RemovalReason m_146911_() { return removalReason; }

    /** remove: out of its level at once, which posts EntityLeaveWorldEvent. */
    public void m_142687_(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        m_20153_();
        m_8127_();
        if (f_19853_ != null) f_19853_.removeEntity(this);
    }

    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    public void m_6074_() { m_142687_(RemovalReason.KILLED); }
    public boolean m_6469_(DamageSource source, float amount) { return false; }
    public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    public void m_6352_(Component message, UUID sender) {}
    /**
     * This plays nothing in this stub, whereas the game plays the sound at the entity unless it is
     * silent.
     */
    public void m_5496_(SoundEvent sound, float volume, float pitch) {}

    public boolean isAddedToWorld() { return addedToWorld; }
    public void onAddedToWorld() { addedToWorld = true; }
    public void onRemovedFromWorld() { addedToWorld = false; }

    // ---- ticking
    public void m_8119_() { m_6075_(); }

    /** baseTick: remember last position, follow the vehicle, or move with gravity and simple block collisions. */
    public void m_6075_() {
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
        f_19859_ = yRot;
        f_19860_ = xRot;
        f_19797_++;
        if (vehicle != null) {
            if (vehicle.m_146910_()) m_8127_();
            else {
                m_6034_(vehicle.x, vehicle.y + vehicle.m_20206_() * 0.75, vehicle.z);
                return;
            }
        }
        // Movement is part of the base tick for every entity here, whereas in the game the base
        // tick applies no motion and subclasses move themselves.
        move();
    }

    protected boolean hasGravity() { return !noGravity; }

    private boolean solid(double x, double y, double z) {
        return f_19853_.m_8055_(new BlockPos(x, y, z)).m_60767_().m_76334_();
    }

    /**
     * Collision only samples single block cells along the entity's centre column: two heights for
     * a sideways move and its top when rising. The game instead tests the bounding box against
     * block shapes. A sideways hit here stops both horizontal axes.
     */
    private void move() {
        double mx = motion.f_82479_, my = motion.f_82480_, mz = motion.f_82481_;
        if (hasGravity()) my -= 0.08;
        if (mx == 0 && my == 0 && mz == 0) return;
        double nx = x + mx, ny = y + my, nz = z + mz;
        if ((mx != 0 || mz != 0) && (solid(nx, y + 0.01, nz) || solid(nx, y + Math.min(1.0, m_20206_() - 0.01), nz))) {
            nx = x;
            nz = z;
            mx = mz = 0;
        }
        onGround = false;
        if (my < 0) {
            for (int by = (int) Math.floor(y - 0.001); by >= (int) Math.floor(ny); by--) {
                if (solid(nx, by, nz)) {
                    ny = by + 1;
                    my = 0;
                    onGround = true;
                    break;
                }
            }
        } else if (my > 0 && solid(nx, ny + m_20206_(), nz)) {
            ny = y;
            my = 0;
        }
        f_19789_ = onGround ? 0 : f_19789_ - (float) Math.min(0, my);
        m_6034_(nx, ny, nz);
        double drag = onGround ? 0.546 : 0.91;
        mx *= drag;
        mz *= drag;
        my *= 0.98;
        motion = new Vec3(Math.abs(mx) < 0.003 ? 0 : mx, Math.abs(my) < 0.003 ? 0 : my, Math.abs(mz) < 0.003 ? 0 : mz);
    }

    // ---- saving
    protected void m_7380_(CompoundTag tag) {}
    protected void m_7378_(CompoundTag tag) {}

    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double v : values) list.add(DoubleTag.m_128500_(v));
        return list;
    }

    /** saveWithoutId. */
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128365_("Pos", doubles(x, y, z));
        tag.m_128365_("Motion", doubles(motion.f_82479_, motion.f_82480_, motion.f_82481_));
        tag.m_128365_("Rotation", doubles(yRot, xRot));
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128379_("OnGround", onGround);
        tag.m_128362_("UUID", uuid);
        // The name is stored as plain text here, whereas the game stores it as component JSON, so
        // styling is lost on reload in this stub.
        if (customName != null) tag.m_128359_("CustomName", customName.getString());
        if (nameVisible) tag.m_128379_("CustomNameVisible", true);
        if (silent) tag.m_128379_("Silent", true);
        if (noGravity) tag.m_128379_("NoGravity", true);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        m_7380_(tag);
        return tag;
    }

    /** save: with the type id in front, as chunks store entities; false for removed ones. */
    public boolean m_20223_(CompoundTag tag) {
        // Any removal reason blocks saving here, and passengers save on their own. The game still
        // saves entities unloaded to a chunk and skips passengers, which their vehicle saves.
        if (removalReason != null || type.getRegistryName() == null) return false;
        tag.m_128359_("id", type.getRegistryName().toString());
        m_20240_(tag);
        return true;
    }

    public void m_20258_(CompoundTag tag) {
        ListTag pos = tag.m_128437_("Pos", 6), mot = tag.m_128437_("Motion", 6), rot = tag.m_128437_("Rotation", 6);
        if (pos.size() == 3) m_6034_(pos.m_128772_(0), pos.m_128772_(1), pos.m_128772_(2));
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
        if (mot.size() == 3) motion = new Vec3(mot.m_128772_(0), mot.m_128772_(1), mot.m_128772_(2));
        if (rot.size() == 2) {
            yRot = f_19859_ = (float) rot.m_128772_(0);
            xRot = f_19860_ = (float) rot.m_128772_(1);
        }
        f_19789_ = tag.m_128457_("FallDistance");
        onGround = tag.m_128471_("OnGround");
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        customName = tag.m_128441_("CustomName") ? new TextComponent(tag.m_128461_("CustomName")) : null;
        nameVisible = tag.m_128471_("CustomNameVisible");
        silent = tag.m_128471_("Silent");
        noGravity = tag.m_128471_("NoGravity");
        persistentData = tag.m_128441_("ForgeData") ? tag.m_128469_("ForgeData").m_6426_() : null;
        m_7378_(tag);
    }

    /** restoreFrom: everything the save holds, the UUID included. */
    public void m_20361_(Entity other) { m_20258_(other.m_20240_(new CompoundTag())); }

    /** Forge: move into another level through the teleporter; the copy keeps this entity's UUID. */
    @Nullable
    public Entity changeDimension(ServerLevel to, ITeleporter teleporter) {
        // No EntityTravelToDimensionEvent is posted here, whereas Forge posts it first and drops
        // the move when the event is cancelled.
        if (!(f_19853_ instanceof ServerLevel from) || m_146910_()) return null;
        PortalInfo info = teleporter.getPortalInfo(this, to,
                l -> new PortalInfo(m_20182_(), Vec3.f_82478_, yRot, xRot));
        if (info == null) return null;
        Function<Boolean, Entity> reposition = spawnPortal -> {
            Entity copy = type.m_20615_(to);
            if (copy == null) return null;
            copy.m_20361_(this);
            copy.m_7678_(info.f_77676_.f_82479_, info.f_77676_.f_82480_, info.f_77676_.f_82481_, info.f_77678_, copy.m_146909_());
            copy.m_20256_(info.f_77677_);
            to.addDuringTeleport(copy);
            return copy;
        };
        Entity moved = teleporter.placeEntity(this, from, to, yRot, reposition);
        m_142687_(RemovalReason.CHANGED_DIMENSION);
        return moved;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + m_7755_().getString() + "'/" + id + ", " + String.format("%.2f, %.2f, %.2f", x, y, z) + "]";
    }
}
