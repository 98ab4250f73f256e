/* Stand-in for Minecraft 1.18.2: PlayerList, with only the members the mod uses. */
package net.minecraft.server.players;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** The players on the server; each one's data is kept in <world>/playerdata/<uuid>.dat. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayer> m_11314_() { return players; }

    @Nullable
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_142081_().equals(id)) return p;
        return null;
    }

    @Nullable
    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer p : players) if (p.m_6302_().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** broadcastMessage: every player is told; with none, the console. */
    public void m_11264_(Component message, ChatType type, UUID sender) {
        // The console gets the message only when no player is online, whereas the game logs every
        // broadcast to the server console and also sends it to each player.
        if (players.isEmpty()) System.out.println(message.getString());
        for (ServerPlayer p : players) p.m_6352_(message, sender);
    }

    private File file(UUID id) { return new File(server.getWorldFolder(), "playerdata/" + id + ".dat"); }

    /** A player logs in: back where it was saved, else at the overworld spawn; then it joins its level. */
    public ServerPlayer placeNewPlayer(String name) {
        ServerPlayer player = new ServerPlayer(server, server.m_129783_(), name);
        player.m_143403_(server.defaultGameType());
        File saved = file(player.m_142081_());
        if (saved.exists()) {
            try {
                CompoundTag tag = NbtIo.m_128937_(saved);
                ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registry.f_122819_, new ResourceLocation(tag.m_128461_("Dimension"))));
                player.f_19853_ = level != null ? level : server.m_129783_();
                player.m_20258_(tag);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        } else {
            BlockPos spawn = server.m_129783_().m_8900_();
            player.m_7678_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, 0.0F, 0.0F);
        }
        players.add(player);
        player.f_19853_.m_7967_(player);
        ((ServerLevel) player.f_19853_).updateChunks();
        return player;
    }

    public void save(ServerPlayer player) {
        try {
            file(player.m_142081_()).getParentFile().mkdirs();
            NbtIo.m_128944_(player.m_20240_(new CompoundTag()), file(player.m_142081_()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** saveAll. */
    public void m_11302_() { players.forEach(this::save); }

    /** remove: saved, then out of its level. */
    public void m_11286_(ServerPlayer player) {
        save(player);
        players.remove(player);
        player.m_183503_().removeEntity(player);
    }
}
