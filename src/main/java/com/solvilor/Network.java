/*
 * Defines the mod's single SimpleChannel and its four messages: the server sends book pages (Tree)
 * and dragon looks (GeneSync), and the client sends page requests (Request) and renames (Rename).
 * Handlers defer their work to the main thread; client-only handlers run through DistExecutor, and
 * server handlers first check that the sender holds the lineage book. Pages are built by gathering
 * a record's family from LineageData, refreshing loaded living entities, and saving each record to
 * NBT under a shared budget for model size. register must run before any send, since it binds the
 * message classes to their ids.
 */
package com.solvilor;

import com.solvilor.client.BookPreview;
import com.solvilor.client.ClientHooks;
import com.solvilor.client.GeneTextures;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class Network {
    /**
     * Client and server accept each other only when both report exactly this string, so any change
     * to the messages below needs a new value.
     */
    private static final String VERSION = "9";

    /** The most records one tree page carries. */
    private static final int MAX_CARDS = 60;
    /** Generations of ancestors gathered above the root. */
    private static final int ANCESTOR_ROWS = 5;
    /** Generations of descendants gathered below the root. */
    private static final int DESCENDANT_ROWS = 3;
    /**
     * A budget, in characters, on embedded models; records past it are sent with an empty
     * model.
     */
    private static final int MODEL_BUDGET = 300_000;
    /** The longest text a rename may carry. */
    private static final int MAX_NAME = 32;

    /**
     * The three lambdas give this side's version and accept the other side's, both by exact match
     * with VERSION.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("solvilor", "main"),
            () -> VERSION, VERSION::equals, VERSION::equals);

    private Network() {
    }

    /** A book page sent to the client as NBT. */
    public record Tree(CompoundTag data) {
        static void encode(Tree msg, FriendlyByteBuf buf) {
            buf.m_130079_(msg.data);
        }

        static Tree decode(FriendlyByteBuf buf) {
            return new Tree(buf.m_130261_());
        }

        static void handle(Tree msg, Supplier<NetworkEvent.Context> context) {
            // DistExecutor keeps ClientHooks from being touched on a dedicated server.
            context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ClientHooks.open(msg.data)));
            context.get().setPacketHandled(true);
        }
    }

    /** What a page of the book asks the server for. */
    public enum Ask { TREE, MEMORIAL, COLLECTION, PREDICT, BLOODLINES }

    /** A page request from the client; the server answers only while the player holds the book. */
    public record Request(Ask ask, UUID id, UUID other) {
        static void encode(Request msg, FriendlyByteBuf buf) {
            buf.m_130068_(msg.ask);
            buf.m_130077_(msg.id);
            buf.m_130077_(msg.other);
        }

        static Request decode(FriendlyByteBuf buf) {
            // Fields are read back in the order encode wrote them: ask, id, then other.
            return new Request(buf.m_130066_(Ask.class), buf.m_130259_(), buf.m_130259_());
        }

        static void handle(Request msg, Supplier<NetworkEvent.Context> context) {
            context.get().enqueueWork(() -> {
                ServerPlayer player = context.get().getSender();
                // Requests from a player holding the book in neither hand are dropped without
                // reply.
                if (player == null || !holdsBook(player)) return;
                LineageData data = LineageData.get(player.f_8924_);
                LineageData.Record r = data.find(msg.id);
                LineageData.Record other = data.find(msg.other);
                switch (msg.ask) {
                    // TREE and PREDICT are answered only when their records exist; the other asks
                    // ignore the ids and always produce a page.
                    case TREE -> { if (r != null) send(player, data, r); }
                    case MEMORIAL -> page(player, Pages.memorial(data));
                    case COLLECTION -> page(player, Pages.collection(data, player.m_142081_()));
                    case BLOODLINES -> page(player, Pages.bloodlines(data));
                    case PREDICT -> { if (r != null && other != null) page(player, Pages.predict(data, r, other)); }
                }
            });
            context.get().setPacketHandled(true);
        }
    }

    /** Sends a page to the player. */
    private static void page(ServerPlayer player, CompoundTag page) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Tree(page));
    }

    /** A rename from the book, of an entity's name or its bloodline. */
    public record Rename(UUID id, boolean bloodline, String text) {
        static void encode(Rename msg, FriendlyByteBuf buf) {
            buf.m_130077_(msg.id);
            buf.writeBoolean(msg.bloodline);
            // The same MAX_NAME limit is passed to both the write here and the read in decode.
            buf.m_130072_(msg.text, MAX_NAME);
        }

        static Rename decode(FriendlyByteBuf buf) {
            return new Rename(buf.m_130259_(), buf.readBoolean(), buf.m_130136_(MAX_NAME));
        }

        static void handle(Rename msg, Supplier<NetworkEvent.Context> context) {
            context.get().enqueueWork(() -> {
                ServerPlayer player = context.get().getSender();
                if (player != null && holdsBook(player)) rename(player, msg);
            });
            context.get().setPacketHandled(true);
        }
    }

    private static void rename(ServerPlayer player, Rename msg) {
        // Every level is searched and the first match is kept.
        Entity entity = null;
        for (ServerLevel level : player.f_8924_.m_129785_()) {
            if (entity == null) entity = level.m_8791_(msg.id);
        }
        // A missing entity, or one that fails m_6084_(), cannot be renamed, and the player is
        // told.
        if (entity == null || !entity.m_6084_()) {
            player.m_6352_(Text.of("rename.not_here"), Util.f_137441_);
            return;
        }
        // Only the owner, or a player in creative mode, may rename.
        boolean owner = entity instanceof OwnableEntity pet
                && player.m_142081_().equals(pet.m_142504_());
        if (!owner && !player.m_7500_()) {
            player.m_6352_(Text.of("rename.not_yours"), Util.f_137441_);
            return;
        }
        // Surrounding spaces are dropped; for the entity name an empty result clears the custom
        // name rather than setting a blank one, while a bloodline takes the trimmed text even when
        // empty.
        String text = msg.text.trim();
        if (msg.bloodline) Genes.setBloodline(entity, text);
        else entity.m_6593_(text.isEmpty() ? null : new TextComponent(text));
        LineageData data = LineageData.get(player.f_8924_);
        // The entity is remembered again and the player gets a fresh tree rooted at it, so the
        // open page shows the new name.
        send(player, data, data.remember(entity));
    }

    /** A dragon's look, sent to clients for rendering. */
    public record GeneSync(int entityId, CompoundTag genes) {
        static void encode(GeneSync msg, FriendlyByteBuf buf) {
            buf.m_130130_(msg.entityId);
            buf.m_130079_(msg.genes);
        }

        static GeneSync decode(FriendlyByteBuf buf) {
            return new GeneSync(buf.m_130242_(), buf.m_130260_());
        }

        static void handle(GeneSync msg, Supplier<NetworkEvent.Context> context) {
            context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> GeneTextures.receive(msg.entityId, msg.genes)));
            context.get().setPacketHandled(true);
        }
    }

    /** Sends an entity's look to one player. */
    public static void sendGenes(ServerPlayer player, int entityId, CompoundTag genes) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new GeneSync(entityId, genes));
    }

    /** Sends an entity's look to every player tracking it. */
    public static void sendGenesToWatchers(Entity entity, CompoundTag genes) {
        // Only players tracking the entity receive it; sendGenes covers a single player.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> entity),
                new GeneSync(entity.m_142049_(), genes));
    }

    private static boolean holdsBook(ServerPlayer player) {
        for (InteractionHand hand : InteractionHand.values()) {
            // Both hands are checked, so the book counts in either hand.
            if (player.m_21120_(hand).m_150930_(SolviLor.LINEAGE_BOOK.get())) return true;
        }
        return false;
    }

    /**
     * Ids 0 to 3 must match on client and server, so a new message needs a new id.
     */
    public static void register() {
        CHANNEL.registerMessage(0, Tree.class, Tree::encode, Tree::decode, Tree::handle);
        CHANNEL.registerMessage(1, Request.class, Request::encode, Request::decode, Request::handle);
        CHANNEL.registerMessage(2, GeneSync.class, GeneSync::encode, GeneSync::decode, GeneSync::handle);
        CHANNEL.registerMessage(3, Rename.class, Rename::encode, Rename::decode, Rename::handle);
    }

    /** Client side: asks the server for a page, unless the book preview answers it. */
    public static void request(Ask ask, UUID id, UUID other) {
        // On a dedicated server unsafeCallWhenOn yields null, so null and false both fall through
        // to a real request; only TRUE from BookPreview stops it.
        if (DistExecutor.unsafeCallWhenOn(Dist.CLIENT,
                () -> () -> BookPreview.answer(ask, id, other)) == Boolean.TRUE) return;
        CHANNEL.sendToServer(new Request(ask, id, other));
    }

    /** Client side: sends a rename, unless the book preview handles it. */
    public static void rename(UUID id, boolean bloodline, String text) {
        // The preview is asked with a null ask and the entity id for both ids; anything but TRUE
        // sends the rename.
        if (DistExecutor.unsafeCallWhenOn(Dist.CLIENT,
                () -> () -> BookPreview.answer(null, id, id)) == Boolean.TRUE) return;
        CHANNEL.sendToServer(new Rename(id, bloodline, text));
    }

    /** Opens the book on the given entity's lineage. */
    public static void openFor(ServerPlayer player, Entity target) {
        LineageData data = LineageData.get(player.f_8924_);
        LineageData.Record r;
        // Egg records are built and filled in memory but never stored, so eggs never enter the
        // lineage data.
        if (Kinds.isEggEntity(target)) {
            // Eggs are shown without being remembered.
            r = new LineageData.Record();
            r.id = target.m_142081_();
            LineageData.fill(r, target);
        } else {
            if (Genes.isDragon(target) && target instanceof LivingEntity living) {
                // Genes are settled and stats applied before remembering, so the stored record
                // shows the final genes.
                Genes.decide(target, new Random());
                Traits.applyStats(living);
            }
            r = data.remember(target);
        }
        send(player, data, r);
    }

    /** Sends the tree page for a record, refreshing living records first. */
    private static void send(ServerPlayer player, LineageData data, LineageData.Record root) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Tree(treePacket(data, root, player)));
    }

    /**
     * The root with its family as NBT. Once the model budget is used up, the remaining
     * records are sent with an empty model.
     */
    public static CompoundTag treePacket(LineageData data, LineageData.Record root, @Nullable ServerPlayer player) {
        ListTag list = new ListTag();
        int modelBudget = MODEL_BUDGET;
        for (LineageData.Record r : family(data, root)) {
            // With a player given, each living record is refreshed from its loaded entity before
            // saving; a null player uses the records as stored.
            if (player != null) refresh(player, data, r);
            CompoundTag tag = r.save();
            tag.m_128405_("Generation", data.generation(r));
            // Model text length is taken from the budget in family order; the record that takes it
            // below zero and every later one get an empty Model. With 120,000-character models,
            // the first two keep theirs and the third onward are emptied.
            modelBudget -= r.model.toString().length();
            if (modelBudget < 0) tag.m_128365_("Model", new CompoundTag());
            list.add(tag);
        }
        CompoundTag packet = new CompoundTag();
        packet.m_128362_("Root", root.id);
        packet.m_128365_("Nodes", list);
        return packet;
    }

    /**
     * The root, its ancestors over ANCESTOR_ROWS generations and its descendants over
     * DESCENDANT_ROWS generations together with their other parents, at most MAX_CARDS
     * records.
     */
    private static Collection<LineageData.Record> family(LineageData data, LineageData.Record root) {
        // A LinkedHashMap keeps ids unique and keeps insertion order: root, then ancestors row by
        // row, then descendants, which is the order treePacket spends its budget in.
        Map<UUID, LineageData.Record> found = new LinkedHashMap<>();
        found.put(root.id, root);

        List<LineageData.Record> row = List.of(root);
        // Breadth-first up the tree: each pass turns a row into the next row of parents; a parent
        // already found is not queued again, so shared ancestors appear once and cannot loop.
        for (int depth = 0; depth < ANCESTOR_ROWS; depth++) {
            List<LineageData.Record> next = new ArrayList<>();
            for (LineageData.Record r : row) {
                for (UUID id : new UUID[] {r.parentA, r.parentB}) {
                    LineageData.Record parent = data.find(id);
                    // Once MAX_CARDS records are found nothing more is added, so the outer rows of
                    // a large tree are cut off.
                    if (parent != null && found.size() < MAX_CARDS && found.putIfAbsent(id, parent) == null) {
                        next.add(parent);
                    }
                }
            }
            row = next;
        }

        row = List.of(root);
        // Descent restarts from the root and shares only the found map and its card cap with the
        // ancestor pass.
        for (int depth = 0; depth < DESCENDANT_ROWS; depth++) {
            List<LineageData.Record> next = new ArrayList<>();
            for (LineageData.Record r : row) {
                for (LineageData.Record child : data.childrenOf(r.id)) {
                    if (found.size() < MAX_CARDS && found.putIfAbsent(child.id, child) == null) {
                        next.add(child);
                        // Also include the child's other parent.
                        for (UUID id : new UUID[] {child.parentA, child.parentB}) {
                            LineageData.Record partner = data.find(id);
                            // Partners go into the result but not into next, so the search never
                            // follows a partner's other children.
                            if (partner != null && found.size() < MAX_CARDS) found.putIfAbsent(id, partner);
                        }
                    }
                }
            }
            row = next;
        }
        return found.values();
    }

    /** Updates a living record from its entity, if that entity is loaded. */
    private static void refresh(ServerPlayer player, LineageData data, LineageData.Record r) {
        // Dead records are never refreshed; a live one is updated from the first level where its
        // entity is loaded, alive and not an egg, and left as stored when none is found.
        if (r.dead) return;
        for (ServerLevel level : player.f_8924_.m_129785_()) {
            Entity entity = level.m_8791_(r.id);
            if (entity != null && entity.m_6084_() && !Kinds.isEggEntity(entity)) {
                data.remember(entity);
                return;
            }
        }
    }
}
