/* Stand-in for Minecraft 1.18.2: ClientPacketListener, with only the members the mod uses. */
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * The client's end of the connection to the integrated server. Each client tick, {@link #receive}
 * brings the client level up to what the server would send: a copy of every entity of the
 * player's level (state from its save data, riding, removal), persistent data staying on each side;
 * {@link #send} reports back what the client owns: the player's view direction, its input while it
 * rides, and the movement of a mount the player steers.
 */
public class ClientPacketListener {
    private static final List<String> LOOK = List.of("Rotation"),
            STEERED = List.of("Pos", "Motion", "Rotation", "OnGround", "FallDistance");
    private final Minecraft minecraft;
    private final ServerPlayer player;
    /** The view direction the client last reported. */
    private float reportedYaw = Float.NaN, reportedPitch = Float.NaN;

    public ClientPacketListener(Minecraft minecraft, ServerPlayer player) {
        this.minecraft = minecraft;
        this.player = player;
    }

    /** The player on the server's side of this connection. */
    public ServerPlayer serverPlayer() { return player; }

    public void receive() {
        Level from = player.f_19853_;
        if (minecraft.f_91073_ == null || minecraft.f_91073_.shown() != from) join(from);
        ClientLevel level = minecraft.f_91073_;
        Map<Entity, Entity> copies = new HashMap<>();
        for (Entity e : from.entityList()) {
            Entity c = e == player ? minecraft.f_91074_ : level.m_6815_(e.m_142049_());
            if (c == null) {
                if (e instanceof Player) continue;
                c = e.m_6095_().m_20615_(level);
                if (c == null) continue;
                c.m_20234_(e.m_142049_());
                c.m_20258_(state(e, null));
                if (!level.m_7967_(c)) continue;
            } else {
                c.m_20258_(state(e, c));
            }
            copies.put(e, c);
        }
        copies.forEach((e, c) -> {
            Entity vehicle = e.m_20202_() == null ? null : copies.get(e.m_20202_());
            if (c.m_20202_() == vehicle) return;
            c.m_8127_();
            if (vehicle != null) c.m_7998_(vehicle, true);
        });
        Set<Entity> kept = new HashSet<>(copies.values());
        for (Entity c : level.entityList()) if (!kept.contains(c)) c.m_142687_(Entity.RemovalReason.DISCARDED);
    }

    /** A new level for the client: the player joined or changed dimension. */
    private void join(Level from) {
        ClientLevel level = new ClientLevel(from);
        LocalPlayer me = new LocalPlayer(level, player.m_6302_(), minecraft.f_91066_);
        me.m_20234_(player.m_142049_());
        me.m_20258_(state(player, null));
        minecraft.f_91073_ = level;
        minecraft.f_91074_ = me;
        level.m_7967_(me);
    }

    /** The server entity's state for its client copy. Persistent data stays on each side; the client
     *  keeps the movement of a mount the player steers, and the player's view direction unless the
     *  server turned the player since the client's last report. */
    private CompoundTag state(Entity e, @Nullable Entity copy) {
        CompoundTag tag = e.m_20240_(new CompoundTag());
        tag.m_128473_("ForgeData");
        if (copy == null) return tag;
        tag.m_128365_("ForgeData", copy.getPersistentData());
        List<String> owned = copy.m_6109_() ? STEERED
                : copy == minecraft.f_91074_ && e.m_146908_() == reportedYaw && e.m_146909_() == reportedPitch ? LOOK : List.of();
        CompoundTag mine = copy.m_20240_(new CompoundTag());
        for (String key : owned) if (mine.m_128441_(key)) tag.m_128365_(key, mine.m_128423_(key));
        return tag;
    }

    public void send() {
        LocalPlayer me = minecraft.f_91074_;
        if (me == null) return;
        player.m_146922_(reportedYaw = me.m_146908_());
        player.m_146926_(reportedPitch = me.m_146909_());
        Entity mount = me.m_20202_();
        // A passenger reports its input too, as the game does for a rider.
        if (mount != null) {
            player.f_20902_ = me.f_20902_;
            player.f_20899_ = me.f_20899_;
        }
        Entity served = mount == null ? null : player.f_19853_.m_6815_(mount.m_142049_());
        if (served == null || !mount.m_6109_()) return;
        served.m_7678_(mount.m_20185_(), mount.m_20186_(), mount.m_20189_(), mount.m_146908_(), mount.m_146909_());
        served.m_6853_(mount.m_20096_());
    }
}
