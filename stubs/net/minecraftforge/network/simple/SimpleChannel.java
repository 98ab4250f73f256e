/* Stand-in for Minecraft Forge 1.18.2: SimpleChannel, with only the members the mod uses. */
package net.minecraftforge.network.simple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Messages by index. A message is written by its encoder into bytes, read back by its decoder as the
 * other side would, and handed to its handler there; both sides live in this process. Messages for a
 * client that has no player yet wait for the next client tick with one, as a login's packets do.
 */
public class SimpleChannel {
    private record Message<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    private static final List<Runnable> WAITING = new ArrayList<>();

    static {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, TickEvent.ClientTickEvent.class, event -> {
            if (event.phase != TickEvent.Phase.START || !clientReady()) return;
            List<Runnable> now = new ArrayList<>(WAITING);
            WAITING.clear();
            now.forEach(Runnable::run);
        });
    }

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        Message<M> message = new Message<>(index, encoder, decoder, handler);
        if (byIndex.putIfAbsent(index, message) != null) throw new IllegalArgumentException("Index " + index + " taken on " + name);
        byType.put(type, message);
    }

    /** From the client to the server, as the server's player. Nothing happens without a server. */
    public <M> void sendToServer(M message) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        List<ServerPlayer> players = server.m_6846_().m_11314_();
        if (players.isEmpty()) return;
        deliver(message, new NetworkEvent.Context(players.get(0))).run();
    }

    /** From the server to the receivers of the target; only the client of this process can be one. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        if (FMLEnvironment.dist != Dist.CLIENT || !target.reachesClient()) return;
        Runnable delivery = deliver(message, new NetworkEvent.Context(null));
        if (clientReady() && WAITING.isEmpty()) delivery.run();
        else WAITING.add(delivery);
    }

    private static boolean clientReady() {
        return Minecraft.m_91087_() != null && Minecraft.m_91087_().f_91074_ != null;
    }

    /** Encodes now; the returned delivery decodes and handles on the other side. */
    @SuppressWarnings("unchecked")
    private <M> Runnable deliver(M message, NetworkEvent.Context context) {
        Message<M> out = (Message<M>) byType.get(message.getClass());
        if (out == null) throw new IllegalArgumentException("Unregistered message " + message.getClass() + " on " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.m_130130_(out.index());
        out.encoder().accept(message, buf);
        FriendlyByteBuf wire = new FriendlyByteBuf(buf.array());
        return () -> receive((Message<Object>) byIndex.get(wire.m_130242_()), wire, context);
    }

    private static <M> void receive(Message<M> in, FriendlyByteBuf wire, NetworkEvent.Context context) {
        M message = in.decoder().apply(wire);
        in.handler().accept(message, () -> context);
    }
}
