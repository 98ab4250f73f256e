/* Stand-in for Minecraft Forge 1.18.2: PacketDistributor, with only the members the mod uses. */
package net.minecraftforge.network;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Who a server message goes to. The one client of this process plays the server's player. */
public class PacketDistributor<T> {
    /** One player. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(player -> player != null);
    /** The players that can see the entity: here, a player in the entity's level. */
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>(entity -> {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return false;
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (p != entity && p.f_19853_ == entity.f_19853_) return true;
        }
        return false;
    });

    private final Predicate<T> reachesClient;

    private PacketDistributor(Predicate<T> reachesClient) {
        this.reachesClient = reachesClient;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> reachesClient.test(input.get()));
    }

    public static class PacketTarget {
        private final Supplier<Boolean> reachesClient;

        PacketTarget(Supplier<Boolean> reachesClient) {
            this.reachesClient = reachesClient;
        }

        /** Whether the client of this process is among the receivers. */
        public boolean reachesClient() {
            return reachesClient.get();
        }
    }
}
