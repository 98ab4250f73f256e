/*
 * Builds the tags for a lineage book's pages from LineageData: a memorial of dead dragons, a
 * player's collection journal, a breeding prediction for two records, and a summary of named
 * bloodlines. Every public method starts a fresh Builder and appends text lines, each tagged with
 * one of the five colour constants. It then returns the Builder's page with a title. The memorial
 * and bloodline pages stop adding entries once 400 lines are reached. Shared helpers turn species,
 * variant paths, eye colours, stat keys and chances into readable text.
 */
package com.solvilor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

/**
 * Builds the book pages as tags: each line carries its text and the colour the
 * client draws it in.
 */
public final class Pages {

    // The colours the reader draws lines in.
    private static final int HEADING = 0xF2E8D8;
    private static final int TEXT = 0xC8D0D4;
    private static final int GOOD = 0xB5CFB0;
    private static final int BAD = 0xD9B3AB;
    private static final int FADED = 0x7F8E98;

    private Pages() {}

    /** Collects the lines one page at a time. */
    private static final class Builder {
        /**
         * The lines a page accumulates. The memorial and bloodline pages read its size directly to
         * cap their output.
         */
        private final ListTag lines = new ListTag();

        /**
         * Each line is a tag with a Text string and a Colour int, appended in call order, which is
         * the order the page shows them.
         */
        void line(String text, int colour) {
            CompoundTag line = new CompoundTag();
            line.m_128359_("Text", text);
            line.m_128405_("Colour", colour);
            this.lines.add(line);
        }

        /**
         * Wraps the lines collected so far under Lines beside the Title. Each public method calls
         * it as its last step.
         */
        CompoundTag page(String title) {
            CompoundTag page = new CompoundTag();
            page.m_128359_("Title", title);
            page.m_128365_("Lines", this.lines);
            return page;
        }
    }

    /** A record's species as its entity type's display name, or the id path if the type is unknown. */
    private static String species(LineageData.Record r) {
        // Tries the record's type string as an entity type first. Failing that, it shows the id's
        // path, and if the string can't be parsed as an id at all, the raw string itself.
        ResourceLocation id = ResourceLocation.m_135820_(r.type);
        return EntityType.m_20632_(r.type).map(t -> t.m_20676_().getString())
                .orElse(id == null ? r.type : id.m_135815_());
    }

    /**
     * The memorial page: every dragon that has fallen, newest first, with the day
     * and cause of its death.
     */
    public static CompoundTag memorial(LineageData data) {
        Builder out = new Builder();
        List<LineageData.Record> fallen = data.dead();
        Collections.reverse(fallen); // store order runs oldest first, the memorial wants newest
        // Each dragon adds two lines: a heading with name, species and bloodline (the bloodline
        // part is left out when blank) and an indented cause line.
        for (LineageData.Record r : fallen) {
            out.line(r.name + "  (" + species(r) + (r.bloodline.isEmpty() ? "" : ", " + r.bloodline) + ")",
                    HEADING);
            // A negative death day means none was stored, so the Day prefix is dropped; day 12
            // gives "Day 12: ".
            String when = r.deathDay < 0 ? "" : "Day " + r.deathDay + ": ";
            // The game's death message; empty when no cause was recorded.
            out.line("   " + when + (r.deathMessage.isEmpty() ? "cause unknown" : r.deathMessage), BAD);
            // Checked after both lines of a dragon, so the cap is hit after exactly 200 dragons
            // and the older deaths are left off the page.
            if (out.lines.size() >= 400) {
                break;
            }
        }
        // The emptiness of the list, not of the page, decides the placeholder, so it appears only
        // when no record is dead.
        if (fallen.isEmpty()) {
            out.line("Nobody to remember yet.", FADED);
        }
        return out.page("Memorial");
    }

    /** Special events the journal counts, as collection key and label. */
    private static final String[][] RARE_FINDS = {
            {"special_mutation", "A brand new glow mutation hatching"},
            {"special_bright_glow", "A bright glow, after generations of breeding"},
            {"special_throwback", "A throwback to a distant ancestor"},
            {"special_new_gene", "A baby born with a brand new gene"},
            {"special_chimera", "A chimera"},
            {"special_alpha", "An alpha leading its flock"},
            {"special_legendary", "A legendary dragon"},
    };

    /** The journal page: which species, variants, finds, traits and eye colours a player has seen. */
    public static CompoundTag collection(LineageData data, UUID player) {
        Builder out = new Builder();
        // Every entry is checked against this one set of keys: species use species_ plus the full
        // id, eyes use eyes_ plus the colour, and finds and traits use their own keys.
        Set<String> have = data.collected(player);
        // found and total grow across species, rare finds, traits and eye colours, and end up in
        // the page title; variants are left out of both.
        int found = 0, total = 0;

        List<ResourceLocation> species = Species.all();
        // Counted in a pass of its own so the heading with the tally can come before the list.
        int spotted = 0;
        for (ResourceLocation id : species) {
            if (have.contains("species_" + id)) {
                spotted++;
            }
        }
        out.line("Species seen  " + spotted + " / " + species.size(), HEADING);
        for (ResourceLocation id : species) {
            entry(out, have.contains("species_" + id), Species.label(id));
        }
        found += spotted;
        total += species.size();

        // Variants are counted rather than listed.
        long colours = have.stream().filter(key -> key.startsWith("variant_")).count();
        // Any collected key starting with variant_ counts, so this number has no fixed maximum to
        // compare against.
        out.line("Variants seen: " + colours, HEADING);

        out.line("Rare finds", HEADING);
        for (String[] find : RARE_FINDS) {
            boolean got = have.contains(find[0]);
            entry(out, got, find[1]);
            if (got) {
                found++;
            }
            total++;
        }

        out.line("Rare traits", HEADING);
        // Every constant is listed, disorders included, so this section always adds 18 to total.
        for (Recessive gene : Recessive.values()) {
            boolean got = have.contains(gene.key);
            entry(out, got, gene.label);
            if (got) {
                found++;
            }
            total++;
        }

        out.line("Eye colours", HEADING);
        // An empty entry in Heredity.EYES is shown as Natural by capital.
        for (String eye : Heredity.EYES) {
            boolean got = have.contains("eyes_" + eye);
            entry(out, got, capital(eye));
            if (got) {
                found++;
            }
            total++;
        }

        // The two ranges are read from Config each time the page is built.
        out.line("Dragons count when you're within " + Config.journalRange()
                + " blocks; hatchings within " + Config.announceRange() + ".", FADED);
        // Example: 6 of 10 species, 2 finds, 3 traits and 1 of 5 eye colours give "Dragon Journal
        // 12 / 40", since 10 + 7 + 18 + 5 = 40.
        return out.page("Dragon Journal  " + found + " / " + total);
    }

    private static void entry(Builder out, boolean found, String name) {
        // Found entries get a ticked box and the GOOD colour; missing ones get an empty box and
        // FADED.
        out.line((found ? "[x] " : "[  ] ") + name, found ? GOOD : FADED);
    }

    private static String capital(String word) {
        // Upper-cases only the first letter, so "amber" gives "Amber"; an empty word gives
        // "Natural".
        return word.isEmpty() ? "Natural" : Character.toUpperCase(word.charAt(0)) + word.substring(1);
    }

    /** A dragon's colour recipe, read from ancestry where it exists and from its one type where it doesn't. */
    private static Map<String, Double> mixOf(LineageData.Record r) {
        // Genes.mixOf supplies the ancestral shares when the genes hold them; an empty map falls
        // through to a single colour at full weight.
        Map<String, Double> mix = Genes.mixOf(r.genes);
        if (!mix.isEmpty()) {
            return mix;
        }
        // No recorded mix: the dragon is wholly its one colour type.
        return Map.of(colourPair(r)[0], 1.0);
    }

    /** A dragon's two colour types, read from wherever they still survive. */
    private static String[] colourPair(LineageData.Record r) {
        // A record with a Dark entry in its genes yields its Dark and Light types. Otherwise both
        // slots get the model's variant name, or the species name when that is blank.
        if (r.genes.m_128441_("Dark")) {
            return new String[] {r.genes.m_128461_("Dark"), r.genes.m_128461_("Light")};
        }
        String variant = r.model.m_128461_("VariantName");
        if (variant.isEmpty()) {
            // No variant recorded: fall back to the species name.
            variant = species(r);
        }
        // mixOf reads only slot 0.
        return new String[] {variant, variant};
    }

    /** A colour type path as a name: "elder_dragon/fierce_elder" becomes "Fierce elder". */
    private static String variantName(String key) {
        // indexOf gives -1 when there is no slash, so the whole key is kept: "plain_red" gives
        // "Plain red".
        String name = key.substring(key.indexOf('/') + 1).replace('_', ' ');
        // A key ending in a slash leaves nothing after it and reads "Unknown".
        return name.isEmpty() ? "Unknown" : Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    private static String percent(double chance) {
        // Rounds to a whole percent, so 0.126 shows as 13% and 0.004 as 0%.
        return Math.round(chance * 100) + "%";
    }

    /**
     * A prediction for a pair's children, worked out from their stored genomes alone.
     */
    public static CompoundTag predict(LineageData data, LineageData.Record a, LineageData.Record b) {
        Builder out = new Builder();
        out.line(a.name + "  x  " + b.name, HEADING);
        if (a.alleles.m_128456_() || b.alleles.m_128456_()) {
            out.line("These two have no dragon genes to compare.", FADED);
            return out.page("Predictor");
        }
        // A dead parent doesn't stop the prediction; the note only marks the result as what would
        // have been.
        if (a.dead || b.dead) {
            out.line("(One of them has died; this is what would have been.)", FADED);
        }
        // Stats, shapes and eyes read the upgraded ma and pa, while the rare-gene and disorder
        // sections below read a.alleles and b.alleles directly.
        CompoundTag ma = a.alleles.m_6426_();
        CompoundTag pa = b.alleles.m_6426_();
        Genome.upgrade(ma); // upgrade copies, leaving the records untouched
        Genome.upgrade(pa);
        // One kinship value drives both the inbreeding text and the stat ranges below.
        double kin = data.kinship(a.id, b.id);

        // Inbreeding: the kinship of the two parents.
        out.line("Inbreeding", HEADING);
        // Zero or negative kinship counts as unrelated.
        if (kin <= 0) {
            out.line("None: these two aren't related on record.", GOOD);
        } else {
            // At 0.0625 and above, the penalty is 0.6 times kinship over 0.25, capped at 0.6:
            // kin 0.125 gives 30.0% and kin 0.5 gives 60.0%. Below the threshold, only the inbred
            // figure is shown.
            String effect = kin >= 0.0625
                    ? ", which weakens health, damage, speed and fertility by about "
                            + percent1(0.6 * Math.min(1.0, kin / 0.25)) + "."
                    : ": a little, not enough to matter much.";
            out.line("Babies would be " + percent1(kin) + " inbred" + effect,
                    kin >= 0.0625 ? BAD : TEXT);
        }

        // Each stat as the range a child can come out as.
        out.line("Stats (lowest - average - highest, before mutations)", HEADING);
        // statRange returns lowest, average and highest. The grades use the two ends and the
        // colour uses the average, so an average of 1.07 shows GOOD, 0.93 BAD and 1.00 plain.
        for (String stat : Genome.GENES) {
            double[] range = Genome.statRange(ma, pa, stat, kin);
            out.line(statName(stat) + ": " + percent(range[0]) + " - " + percent(range[1]) + " - "
                    + percent(range[2]) + "   grade " + Genome.grade(range[0]) + " to "
                    + Genome.grade(range[2]),
                    range[1] >= 1.05 ? GOOD : range[1] < 0.95 ? BAD : TEXT);
        }

        // Body shape: the same spread, but these carry no inbreeding penalty.
        out.line("Body shape (lowest - average - highest)", HEADING);
        for (String part : Genome.SHAPES) {
            // Kinship 0 is passed so shapes show no inbreeding reduction.
            double[] range = Genome.statRange(ma, pa, part, 0);
            out.line(part + ": " + percent(range[0]) + " - " + percent(range[1]) + " - "
                    + percent(range[2]), TEXT);
        }

        // Eye colour odds for a child of the pair.
        out.line("Eyes (natural eyes are dominant; 4% chance per parent of a new colour)", HEADING);
        StringBuilder eyes = new StringBuilder();
        // Odds are joined in the map's iteration order; an empty map leaves a blank line under the
        // heading.
        Genome.eyeOdds(ma, pa).forEach((colour, chance) -> {
            if (eyes.length() > 0) {
                eyes.append(",  ");
            }
            eyes.append(percent(chance)).append(' ').append(capital(colour));
        });
        out.line(eyes.toString(), TEXT);

        out.line("Rare genes (shows / carries, before mutations)", HEADING);
        for (Recessive gene : Recessive.values()) {
            if (gene.isDisorder()) {
                continue;
            }
            // A parent passes a copy with chance copies / 2, matching Recessive.passes: 0 copies
            // never, 1 half the time, 2 always.
            double passA = a.alleles.m_128451_(gene.key) / 2.0;
            double passB = b.alleles.m_128451_(gene.key) / 2.0;
            // show needs both parents to pass and carry exactly one. Two carriers give 25% shows
            // and 50% carries; a two-copy parent with a clean mate gives 0% and 100%.
            double show = passA * passB;
            double carry = passA * (1 - passB) + passB * (1 - passA);
            // Genes neither parent holds are left off the list.
            if (show == 0 && carry == 0) {
                continue;
            }
            out.line(gene.label + (gene.note().isEmpty() ? "" : " (" + gene.note() + ")")
                    + ": " + percent(show) + " shows, " + percent(carry) + " carries",
                    show > 0 ? GOOD : TEXT);
        }

        // Set on the first disorder with any odds, so the heading appears at most once and only
        // when there is something under it.
        boolean sickness = false;
        for (Recessive gene : Recessive.values()) {
            if (!gene.isDisorder()) {
                continue;
            }
            double passA = a.alleles.m_128451_(gene.key) / 2.0;
            double passB = b.alleles.m_128451_(gene.key) / 2.0;
            double show = passA * passB;
            double carry = passA * (1 - passB) + passB * (1 - passA);
            if (show == 0 && carry == 0) {
                continue;
            }
            if (!sickness) {
                out.line("Disorders (harm a baby with two copies)", HEADING);
            }
            sickness = true;
            // note() is appended without an empty check because every disorder constant has one.
            out.line(gene.label + " (" + gene.note() + "): " + percent(show) + " affected, "
                    + percent(carry) + " carries", show > 0 ? BAD : TEXT);
        }
        // The expected share of each colour type in a child's body.
        out.line("Colours (about this share of the body; older ancestors fade out over about twelve generations)", HEADING);
        // Each parent's mix comes from mixOf, which falls back to a single colour at full weight
        // when no ancestry is stored.
        Map<String, Double> mix = Heredity.expectedMix(mixOf(a), mixOf(b));
        mix.forEach((variant, chance) -> out.line(variantName(variant) + ": " + percent(chance), TEXT));
        return out.page("Predictor");
    }

    /** A chance with decimals, for the inbreeding figure where low values would round to nothing. */
    private static String percent1(double chance) {
        // Locale.ROOT keeps a point as the decimal mark whatever the default locale is; 0.075
        // gives "7.5%".
        return String.format(Locale.ROOT, "%.1f%%", chance * 100);
    }

    private static String statName(String key) {
        // Any key other than the four named stats reads as Size.
        return key.equals("Health") ? "Health" : key.equals("Damage") ? "Damage"
                : key.equals("Speed") ? "Speed" : key.equals("Fertility") ? "Fertility" : "Size";
    }

    /**
     * The bloodline page: every name a player has given a line, with its founder,
     * its depth in generations, the best it holds and the disorders it carries.
     */
    public static CompoundTag bloodlines(LineageData data) {
        Builder out = new Builder();
        // Group the register by bloodline name, ignoring case.
        Map<String, List<LineageData.Record>> groups = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (LineageData.Record r : data.all()) {
            // Records with a blank bloodline are skipped. Names differing only in case share one
            // group, keyed by the spelling met first.
            if (!r.bloodline.isEmpty()) {
                groups.computeIfAbsent(r.bloodline, k -> new ArrayList<>()).add(r);
            }
        }
        // With nothing named at all, the page explains how to start a line instead.
        if (groups.isEmpty()) {
            out.line("No named bloodlines yet. Centre the book on one of your dragons and use Bloodline to name one:", FADED);
            out.line("its descendants carry the name on.", FADED);
            return out.page("Bloodlines");
        }
        // Largest lines first.
        List<Map.Entry<String, List<LineageData.Record>>> sorted = new ArrayList<>(groups.entrySet());
        // Sorts by member count, largest first. The sort is stable, so lines of equal size stay in
        // the TreeMap's case-insensitive alphabetical order.
        sorted.sort((x, y) -> Integer.compare(y.getValue().size(), x.getValue().size()));
        for (Map.Entry<String, List<LineageData.Record>> group : sorted) {
            List<LineageData.Record> members = group.getValue();
            // shallowest starts at Integer.MAX_VALUE so the first member always sets it and
            // becomes the founder.
            int alive = 0, deepest = 0, shallowest = Integer.MAX_VALUE, disordered = 0, sick = 0;
            LineageData.Record founder = null;
            Set<String> genes = new TreeSet<>();
            Map<String, LineageData.Record> best = new LinkedHashMap<>();
            for (LineageData.Record r : members) {
                if (!r.dead) {
                    alive++;
                }
                int generation = data.generation(r);
                deepest = Math.max(deepest, generation);
                // Strictly lower only, so the founder is the first member met at the lowest
                // generation; later members at the same depth don't replace it.
                if (generation < shallowest) {
                    shallowest = generation;
                    founder = r;
                }
                boolean carries = false, affected = false;
                // A disorder marks a member as carrying with one copy and affected with two. Other
                // traits count only when shown with two copies, and the TreeSet keeps their labels
                // sorted without repeats.
                for (Recessive gene : Recessive.values()) {
                    int copies = r.alleles.m_128451_(gene.key);
                    if (gene.isDisorder()) {
                        if (copies >= 1) {
                            carries = true;
                        }
                        if (copies >= 2) {
                            affected = true;
                        }
                    } else if (copies >= 2) {
                        genes.add(gene.label);
                    }
                }
                if (carries) {
                    disordered++;
                }
                if (affected) {
                    sick++;
                }
                // The best record per stat is replaced only on a strictly larger value, so ties go
                // to the member met first. The LinkedHashMap keeps stats in the order they were
                // first filled.
                for (String stat : Alleles.STATS) {
                    LineageData.Record top = best.get(stat);
                    if (r.alleles.m_128441_(stat)
                            && (top == null || r.alleles.m_128457_(stat) > top.alleles.m_128457_(stat))) {
                        best.put(stat, r);
                    }
                }
            }
            // The span is deepest minus shallowest plus one: members at generations 2, 3 and 5
            // give 4 generations.
            out.line(group.getKey() + "  -  " + members.size() + (members.size() == 1 ? " dragon" : " dragons")
                    + " (" + alive + " alive), " + (deepest - shallowest + 1) + " generations", HEADING);
            if (founder != null) {
                out.line("   Founded by " + founder.name + (founder.dead ? " (remembered)" : ""), TEXT);
            }
            for (Map.Entry<String, LineageData.Record> top : best.entrySet()) {
                float value = top.getValue().alleles.m_128457_(top.getKey());
                // Shown as a whole percent with its grade, coloured GOOD from 1.05 up.
                out.line("   Best " + statName(top.getKey()).toLowerCase(Locale.ROOT) + ": "
                        + top.getValue().name + " " + percent(value) + " (" + Genome.grade(value) + ")",
                        value >= 1.05 ? GOOD : TEXT);
            }
            if (!genes.isEmpty()) {
                out.line("   Rare genes shown: " + String.join(", ", genes), GOOD);
            }
            // Only members with at least one disorder copy count; the affected number appears only
            // when some have two.
            if (disordered > 0) {
                out.line("   Disorders: " + disordered + " of " + members.size() + " carry one"
                        + (sick > 0 ? ", " + sick + " affected" : "")
                        + ". Breeding in new blood keeps them hidden.", sick > 0 ? BAD : TEXT);
            }
            // Checked after each whole group, so the group that crosses 400 lines is kept entire
            // and only later groups are dropped.
            if (out.lines.size() >= 400) {
                break;
            }
        }
        // The title counts every named group, including any dropped by the cap.
        return out.page("Bloodlines (" + groups.size() + " named)");
    }
}
