/*
 * When the solvilor.preview system property is set, builds a seeded family of wolf records in
 * memory and opens the lineage screen on it once the title screen shows. After that, answer
 * intercepts the book's requests while no server is connected. It serves tree, memorial,
 * collection, bloodline and prediction pages from the same LineageData through Pages and
 * Network.treePacket. All state is static: build fills data and start, and opened keeps the
 * preview from opening twice.
 */
package com.solvilor.client;

import com.solvilor.Genome;
import com.solvilor.LineageData;
import com.solvilor.Nature;
import com.solvilor.Network;
import com.solvilor.Pages;
import com.solvilor.Recessive;

import java.util.Random;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Shows the book without a world: with {@code -Dsolvilor.preview} set, the
 *  lineage screen opens from the title screen on a made-up family of wolves,
 *  and the book's requests are answered from that data. */
@Mod.EventBusSubscriber(modid = "solvilor", value = Dist.CLIENT)
public final class BookPreview {
    private BookPreview() {}

    private static final boolean ON = Boolean.getBoolean("solvilor.preview");
    @Nullable
    private static LineageData data;
    @Nullable
    private static UUID start;
    private static boolean opened;

    /** Answers a book request from the preview data while no server is connected;
     *  returns false when the preview is not in charge. */
    public static boolean answer(@Nullable Network.Ask ask, UUID id, UUID other) {
        if (!ON || data == null) return false;
        // With a connection present, the request is left to the normal network path, so the
        // preview never stands in for a real server.
        if (Minecraft.m_91087_().m_91403_() != null) return false;
        // A null request still returns true: the preview is in charge but has nothing to open.
        if (ask == null) return true;
        CompoundTag tag = switch (ask) {
            case TREE -> {
                var t = data.find(id);
                yield t == null ? null : Network.treePacket(data, t, null);
            }
            case MEMORIAL -> Pages.memorial(data);
            case COLLECTION -> Pages.collection(data, new UUID(0, 1));
            case BLOODLINES -> Pages.bloodlines(data);
            // Both ids must resolve. Otherwise the tag is null and no screen opens, though the
            // request is still reported as handled.
            case PREDICT -> data.find(id) != null && data.find(other) != null
                    ? Pages.predict(data, data.find(id), data.find(other)) : null;
        };
        if (tag != null) ClientHooks.open(tag);
        return true;
    }

    private static final String[] NAMES = { "Toothless", "Stormfly", "Meatlug", "Hookfang", "Barf",
            "Belch", "Skullcrusher", "Cloudjumper", "Windshear", "Grump", "Torch", "Sleuther",
            "Fanghook", "Ember", "Ash", "Cinder", "Gale", "Thornado", "Scauldy", "Brightwing" };

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        if (!ON || opened || event.phase != TickEvent.Phase.END) return;
        if (!(Minecraft.m_91087_().f_91080_ instanceof TitleScreen)) return;
        // Set before building, so the preview opens only on the first end-phase tick that finds
        // the title screen.
        opened = true;
        build();
        ClientHooks.open(Network.treePacket(data, data.find(start), null));
    }

    private static void build() {
        // The fixed seed gives the same alleles, natures and death days on every launch, as long
        // as the calls to record stay in this order.
        Random rng = new Random(7);
        data = new LineageData();
        // A one-element array, so record can advance the shared counter that yields each id and
        // name.
        int[] n = { 0 };
        // grandparents
        var g1 = record(rng, n, null, null, "Stormborn", false);
        var g2 = record(rng, n, null, null, "", true);
        var g3 = record(rng, n, null, null, "", false);
        var g4 = record(rng, n, null, null, "", true);
        g1.extra = "Brave | Legend | Elder";
        var dam = record(rng, n, g1, g2, "Stormborn", false);
        var sire = record(rng, n, g3, g4, "", false);
        sire.extra = "Alpha | Greedy";
        var focus = record(rng, n, dam, sire, "Stormborn", false);
        var sister = record(rng, n, dam, sire, "Stormborn", false);
        var mate = record(rng, n, null, null, "", false);       // unrelated wild mate
        record(rng, n, focus, mate, "Stormborn", false);
        var pup = record(rng, n, focus, mate, "Stormborn", false);
        var inbred = record(rng, n, focus, sister, "Stormborn", false); // brother x sister
        // record breeds every child with kinship 0; this one's alleles are bred again from copies
        // of both parents with their real kinship.
        inbred.alleles = Genome.child(focus.alleles.m_6426_(), sister.alleles.m_6426_(),
                data.kinship(focus.id, sister.id), rng); // bred with the siblings' kinship
        // Written after breeding, so the forced value is not replaced by the result of
        // Genome.child.
        inbred.alleles.m_128405_(Recessive.ALBINO.key, 2);
        inbred.alleles.m_128359_("Nature", "shy");
        // Hand-placed recessives so the pages have traits to show.
        pup.alleles.m_128405_(Recessive.GOLD.key, 2);
        pup.alleles.m_128405_(Recessive.FRECKLES.key, 2);
        sister.alleles.m_128405_(Recessive.LEUCISTIC.key, 1);
        inbred.alleles.m_128405_(Recessive.FRAIL.key, 2);
        sister.alleles.m_128405_(Recessive.FRAIL.key, 1);
        focus.alleles.m_128405_(Recessive.FRAIL.key, 1);
        g1.alleles.m_128405_(Recessive.SILVERING.key, 2);
        g2.deathMessage = "Grump was slain by Skeleton";
        start = focus.id;
    }

    private static LineageData.Record record(Random rng, int[] n,
            @Nullable LineageData.Record a, @Nullable LineageData.Record b,
            String bloodline, boolean dead) {
        var r = new LineageData.Record();
        // Ids share one high half and count up from 0, so each of the twelve records gets a
        // distinct id.
        r.id = new UUID(42, n[0]);
        // Names cycle through NAMES by the counter; with twelve records and twenty names, none
        // repeats.
        r.name = NAMES[n[0]++ % NAMES.length];
        r.type = "minecraft:wolf";
        r.bloodline = bloodline;
        r.dead = dead;
        // Dead records get a day from 40 to 99; living ones use -1.
        r.deathDay = dead ? 40 + rng.nextInt(60) : -1;
        if (a != null) { // parents are always passed as a pair
            r.parentA = a.id;
            r.parentB = b.id;
            // The parents' allele tags are copied before breeding, so Genome.child works on copies
            // rather than on the parents' own tags.
            r.alleles = Genome.child(a.alleles.m_6426_(), b.alleles.m_6426_(), 0, rng);
        } else {
            r.alleles = Genome.wild(rng);
        }
        r.alleles.m_128359_("Nature", Nature.wildPersonality(rng));
        return data.put(r);
    }
}
