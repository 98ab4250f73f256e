/* Stand-in for Minecraft 1.18.2: ServerPlayer, with only the members the mod uses. */
package net.minecraft.server.level;

import java.util.UUID;
import net.minecraft.Util;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ChatType;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;

/** The player on the server; what it is told goes to standard output, as a chat line. */
public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public final MinecraftServer f_8924_;
    private GameType gameMode = GameType.SURVIVAL;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.f_8924_ = server;
        m_20084_(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8)));
    }

    public ServerLevel m_183503_() { return (ServerLevel) f_19853_; }
    public GameType gameType() { return gameMode; }
    @Override public boolean m_7500_() { return gameMode == GameType.CREATIVE; }
    @Override public boolean m_5833_() { return gameMode == GameType.SPECTATOR; }

    /** setGameMode: creative may fly and builds instantly. */
    public boolean m_143403_(GameType mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        boolean creative = mode == GameType.CREATIVE;
        m_150110_().f_35936_ = creative || mode == GameType.SPECTATOR;
        m_150110_().f_35937_ = creative;
        m_150110_().f_35934_ = creative;
        if (!m_150110_().f_35936_) m_150110_().f_35935_ = false;
        m_6885_();
        return true;
    }

    /**
     * Chat goes to standard output here, whereas the game sends it to the player's client over the
     * network.
     */
    @Override public void m_6352_(Component message, UUID sender) { System.out.println(message.getString()); }
    @Override public void m_5661_(Component message, boolean actionBar) { System.out.println((actionBar ? "[action bar] " : "") + message.getString()); }
    /**
     * This does nothing in this stub, whereas the game sends the sound to this player's client.
     */
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {}

    /** createCommandSourceStack: the local player is an operator. */
    public CommandSourceStack m_20203_() { return new CommandSourceStack(this, m_20182_(), m_183503_(), 4, f_8924_); }

    /** teleportTo: another level means leaving this one (EntityLeaveWorldEvent) and joining that one (EntityJoinWorldEvent). */
    public void m_8999_(ServerLevel to, double x, double y, double z, float yRot, float xRot) {
        m_8127_();
        if (to == f_19853_) {
            m_7678_(x, y, z, yRot, xRot);
            return;
        }
        m_183503_().removeEntity(this);
        f_19853_ = to;
        m_7678_(x, y, z, yRot, xRot);
        to.addDuringTeleport(this);
    }

    /** die: after LivingDeathEvent the player is back at the world spawn, whole again. */
    @Override
    public void m_6667_(DamageSource source) {
        // After the event, this stub restores full health and moves the player to the world spawn
        // at once, whereas in the game the player stays dead until its client asks to respawn.
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        f_8924_.m_6846_().m_11264_(source.m_6157_(this), ChatType.SYSTEM, Util.f_137441_);
        m_21153_(m_21233_());
        BlockPos spawn = f_8924_.m_129783_().m_8900_();
        m_8999_(f_8924_.m_129783_(), spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, 0.0F, 0.0F);
    }

    @Override
    public Entity changeDimension(ServerLevel to, ITeleporter teleporter) {
        PortalInfo info = teleporter.getPortalInfo(this, to, l -> new PortalInfo(m_20182_(), Vec3.f_82478_, m_146908_(), m_146909_()));
        if (info == null) return null;
        m_8999_(to, info.f_77676_.f_82479_, info.f_77676_.f_82480_, info.f_77676_.f_82481_, info.f_77678_, info.f_77679_);
        return this;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("Dimension", m_183503_().m_46472_().m_135782_().toString());
        tag.m_128405_("playerGameType", gameMode.ordinal());
        tag.m_128379_("flying", m_150110_().f_35935_);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        m_143403_(GameType.values()[tag.m_128451_("playerGameType")]);
        m_150110_().f_35935_ = tag.m_128471_("flying") && m_150110_().f_35936_;
    }
}
