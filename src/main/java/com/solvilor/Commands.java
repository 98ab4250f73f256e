/*
 * Registers one command tree with Brigadier and sends each subcommand to a static handler that
 * reads or changes dragons and the lineage archive. onRegister passes the event's dispatcher to
 * register, which hangs literal nodes under solvilor; all of them take a target entity except
 * records and prune. Every entity handler first resolves the target through IobBridge.partOwner,
 * so pointing at a part still acts on its owner, then checks the entity's type before doing
 * anything. Handlers report through say or a failure message and return 1 on success and 0 on
 * refusal, while records and prune return counts. The shared state is the server's LineageData.
 */
package com.solvilor;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The {@code /solvilor} command tree.
 *
 * <p>{@code inspect} reads out a dragon's record &mdash; lineage, alleles,
 * genome, generation depth. {@code alpha} and {@code legendary}
 * make those individuals on demand. {@code grow}, {@code maim}
 * and {@code restore} cover the lifecycle; {@code records} and
 * {@code prune} manage the archive.
 */
@Mod.EventBusSubscriber(modid = "solvilor")
public final class Commands {

    /**
     * Never instantiated; every member is static and is reached through the event bus or the
     * dispatcher.
     */
    private Commands() {
    }

    /**
     * Found by the Forge event bus through the class annotation, so the tree is built again on
     * each command registration.
     */
    @SubscribeEvent
    public static void onRegister(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    /**
     * The whole tree sits behind a single requires check on the source, so no handler repeats a
     * permission test. Every targeted subcommand names its argument target, and each handler reads
     * it back by that exact string, so renaming it in only one place breaks the lookup.
     */
    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // maim has two executes: with no limb it passes null so a random fin is chosen, and with a
        // limb word it passes that word. Suggestions list the lower-cased names of the limbs from
        // Limbs.fromBits(Limbs.FIN_BITS).
        dispatcher.register(net.minecraft.commands.Commands.m_82127_("solvilor")
                .requires(source -> source.m_6761_(2))
                .then(net.minecraft.commands.Commands.m_82127_("inspect")
                        .then(net.minecraft.commands.Commands.m_82129_("target", EntityArgument.m_91449_())
                                .executes(Commands::inspect)))
                .then(net.minecraft.commands.Commands.m_82127_("alpha")
                        .then(net.minecraft.commands.Commands.m_82129_("target", EntityArgument.m_91449_())
                                .executes(context -> makeRare(context, false))))
                .then(net.minecraft.commands.Commands.m_82127_("legendary")
                        .then(net.minecraft.commands.Commands.m_82129_("target", EntityArgument.m_91449_())
                                .executes(context -> makeRare(context, true))))
                .then(net.minecraft.commands.Commands.m_82127_("grow")
                        .then(net.minecraft.commands.Commands.m_82129_("target", EntityArgument.m_91449_())
                                .executes(Commands::grow)))
                .then(net.minecraft.commands.Commands.m_82127_("maim")
                        .then(net.minecraft.commands.Commands.m_82129_("target", EntityArgument.m_91449_())
                                .executes(context -> maim(context, null))
                                .then(net.minecraft.commands.Commands.m_82129_("limb", StringArgumentType.word())
                                        .suggests((context, builder) -> SharedSuggestionProvider.m_82981_(
                                                Limbs.fromBits(Limbs.FIN_BITS).stream().map(Limbs.Limb::name)
                                                        .map(name -> name.toLowerCase(java.util.Locale.ROOT)), builder))
                                        .executes(context -> maim(context, StringArgumentType.getString(context, "limb"))))))
                .then(net.minecraft.commands.Commands.m_82127_("restore")
                        .then(net.minecraft.commands.Commands.m_82129_("target", EntityArgument.m_91449_())
                                .executes(Commands::restore)))
                .then(net.minecraft.commands.Commands.m_82127_("records")
                        .executes(Commands::records))
                .then(net.minecraft.commands.Commands.m_82127_("prune")
                        .executes(Commands::prune)));
    }

    /**
     * Sends one coloured line back to the source with false; prune makes the same call directly
     * with true instead.
     */
    private static void say(CommandContext<CommandSourceStack> context, String text, ChatFormatting colour) {
        context.getSource().m_81354_(new TextComponent(text).m_130940_(colour), false);
    }

    /**
     * Prints what is known about one target in a fixed order: header, species, lineage record,
     * alleles and genome, hybrid parts, colour mix, then life stats. Each block is skipped when
     * its data is missing, so a plain mob may show little beyond the header and age line.
     */
    private static int inspect(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Entity entity = IobBridge.partOwner(EntityArgument.m_91452_(context, "target"));
        LineageData data = LineageData.get(context.getSource().m_81377_());

        // The header pairs the display name with the registry name of the entity's type.
        say(context, entity.m_5446_().getString() + " (" + entity.m_6095_().getRegistryName() + ")",
                ChatFormatting.GOLD);

        // Species is shown even before there is any genetic material to read.
        if (Genes.isDragon(entity)) {
            // An empty variant name drops the whole ", variant" suffix.
            say(context, "Species: " + Species.label(Species.of(entity))
                            + (IobBridge.variantName(entity).isEmpty()
                            ? "" : ", variant " + IobBridge.variantName(entity)),
                    ChatFormatting.GRAY);
        }

        // Records are looked up by the id the entity returns here; a null record only changes the
        // message and does not stop the command.
        LineageData.Record record = data.find(entity.m_142081_());
        if (record != null) {
            // Parents are turned into names through name, so a parent with no record prints as
            // unknown.
            say(context, "Generation " + data.generation(record)
                            + ", parents: " + name(data, record.parentA) + " and " + name(data, record.parentB)
                            + ", children: " + data.childrenOf(record.id).size(),
                    ChatFormatting.GRAY);
        } else {
            say(context, "Not in the records yet (right-click it with the Lineage Book).",
                    ChatFormatting.GRAY);
        }

        CompoundTag alleles = Genes.allelesOf(entity);
        if (!alleles.m_128456_()) {
            String recessive = Recessive.describe(Genes.copies(alleles));
            if (!recessive.isEmpty()) say(context, "Genes: " + recessive, ChatFormatting.GRAY);

            // Tags without a Health key skip every genome line but still reach the personality and
            // eye line below.
            if (alleles.m_128441_("Health")) {
                // For every gene: the shown value, its grade and both copies;
                // then the body shape, eye genes and inbreeding.
                CompoundTag genome = alleles.m_6426_();
                // Every gene, shape, eye and inbreeding line after this reads from the upgraded
                // genome, not from alleles.
                Genome.upgrade(genome);
                for (String gene : Genome.GENES) {
                    float value = genome.m_128457_(gene);
                    // Percentages use %.0f with Locale.ROOT, so a value of 0.734 prints as 73% on
                    // any server locale; both copies, A and B, follow the shown value.
                    say(context, String.format(java.util.Locale.ROOT,
                                    "%s %.0f%% (%s)  genes %.0f%% / %.0f%%",
                                    gene, value * 100f, Genome.grade(value),
                                    Genome.copy(genome, gene, "A") * 100f, Genome.copy(genome, gene, "B") * 100f),
                            ChatFormatting.GRAY);
                }
                // Each shape appends a space, its lower-cased name and a whole percentage, all on
                // one line.
                StringBuilder body = new StringBuilder("Body shape:");
                for (String shape : Genome.SHAPES) {
                    body.append(String.format(java.util.Locale.ROOT, " %s %.0f%%",
                            shape.toLowerCase(java.util.Locale.ROOT), genome.m_128457_(shape) * 100f));
                }
                say(context, body.toString(), ChatFormatting.GRAY);
                String eyeA = genome.m_128461_("EyeA");
                String eyeB = genome.m_128461_("EyeB");
                // An empty eye string on a copy is shown as natural.
                say(context, "Eye genes: " + (eyeA.isEmpty() ? "natural" : eyeA)
                        + " / " + (eyeB.isEmpty() ? "natural" : eyeB), ChatFormatting.GRAY);
                // Inbreeding appears only above zero, with one decimal: 0.0625 becomes 6.25 and
                // prints as 6.3%.
                if (genome.m_128457_("Inbreeding") > 0f) {
                    say(context, String.format(java.util.Locale.ROOT, "Inbreeding %.1f%%",
                            genome.m_128457_("Inbreeding") * 100f), ChatFormatting.GRAY);
                }
                // Mutations are listed on their own line.
                java.util.List<String> named = new java.util.ArrayList<>();
                // Each mutation code is turned into readable text; with no codes the line is left
                // out.
                for (String code : Genome.mutations(genome)) named.add(Genome.describeMutation(code));
                if (!named.isEmpty()) {
                    say(context, "Born with mutations: " + String.join(", ", named), ChatFormatting.LIGHT_PURPLE);
                }
            }
            // Nature and Eyes are read from alleles, not the upgraded genome, and each half of the
            // line is dropped when its string is empty.
            String nature = alleles.m_128461_("Nature");
            String eyes = alleles.m_128461_("Eyes");
            if (!nature.isEmpty() || !eyes.isEmpty()) {
                say(context, (nature.isEmpty() ? "" : "Personality: " + nature + "  ")
                        + (eyes.isEmpty() ? "" : "Eyes: " + eyes), ChatFormatting.GRAY);
            }
        }

        // Genes.of can give null; the colour block below checks for that itself.
        CompoundTag genes = Genes.of(entity);
        if (Hybrid.isHybrid(genes)) {
            say(context, "Hybrid: " + Hybrid.describe(Hybrid.ancestry(genes)), ChatFormatting.LIGHT_PURPLE);
            // Say which parts it came out with that its own kind does not usually have.
            String kind = Hybrid.kind(entity);
            // With no known kind there is nothing to compare against, so an empty map is used and
            // the parts line is skipped.
            java.util.Map<String, String> swapped = kind == null
                    ? java.util.Map.of() : Hybrid.swapped(kind, Hybrid.parts(genes));
            if (!swapped.isEmpty()) {
                say(context, "Parts from other species: " + Hybrid.describeParts(swapped),
                        ChatFormatting.LIGHT_PURPLE);
            }
        }

        if (genes != null) {
            StringBuilder mix = new StringBuilder("Colours:");
            // Each colour source prints with its share rounded to a whole percent, so 0.375
            // becomes Math.round(37.5), which is 38%.
            Genes.mixOf(genes).forEach((source, share) -> mix.append(' ').append(source)
                    .append(' ').append(Math.round(share.doubleValue() * 100.0)).append('%'));
            say(context, mix.toString(), ChatFormatting.GRAY);
        }

        // The life line is printed for every target, dragon or not.
        say(context, "Age " + DragonLife.ageDays(entity) + " days loaded, XP " + DragonLife.xp(entity)
                        + ", scars " + DragonLife.scars(entity), ChatFormatting.GRAY);
        // Succeeds with 1 however many blocks were shown.
        return 1;
    }

    /**
     * Falls back to unknown when the archive has no record for the id.
     */
    private static String name(LineageData data, java.util.UUID id) {
        LineageData.Record record = data.find(id);
        return record == null ? "unknown" : record.name;
    }

    /**
     * Shared by alpha and legendary, and the flag picks which promotion runs. The target must be a
     * Mob in a ServerLevel that Wild.isWild accepts, and it must not already be either rare kind,
     * so one mob is never promoted twice.
     */
    private static int makeRare(CommandContext<CommandSourceStack> context, boolean legendary)
            throws CommandSyntaxException {
        Entity entity = IobBridge.partOwner(EntityArgument.m_91452_(context, "target"));
        if (!(entity instanceof Mob mob) || !(mob.f_19853_ instanceof ServerLevel level) || !Wild.isWild(mob)) {
            context.getSource().m_81352_(new TextComponent("That has to be an untamed, grown-up dragon."));
            return 0;
        }
        if (Wild.isAlpha(mob) || Wild.isLegendary(mob)) {
            context.getSource().m_81352_(new TextComponent("It already is an alpha or a legendary."));
            return 0;
        }
        // Decide its genes before making it rare.
        Genes.decide(mob, new java.util.Random());
        // Both promotions need the level taken from the pattern match above.
        if (legendary) Wild.makeLegendary(level, mob);
        else Wild.makeAlpha(level, mob);
        say(context, mob.m_5446_().getString() + " is now " + (legendary ? "legendary." : "an alpha."),
                ChatFormatting.GREEN);
        return 1;
    }

    /**
     * Refuses anything that is not an AgeableMob, and egg entities too. The m_146762_(0) call runs
     * only when m_6162_ is true, but DragonLife.finishGrowing runs for every accepted mob.
     */
    private static int grow(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Entity entity = IobBridge.partOwner(EntityArgument.m_91452_(context, "target"));
        if (!(entity instanceof AgeableMob mob) || Kinds.isEggEntity(mob)) {
            context.getSource().m_81352_(new TextComponent("That can't grow up."));
            return 0;
        }
        if (mob.m_6162_()) mob.m_146762_(0);
        DragonLife.finishGrowing(mob);
        say(context, mob.m_5446_().getString() + " is fully grown.", ChatFormatting.GREEN);
        return 1;
    }

    /**
     * With which set to null, a random losable fin is chosen from those not yet lost. Given a
     * name, the name must match a Limbs.Limb constant in any case and the limb must be losable.
     * Every refusal returns 0 with a message.
     */
    private static int maim(CommandContext<CommandSourceStack> context, @Nullable String which)
            throws CommandSyntaxException {
        Entity entity = IobBridge.partOwner(EntityArgument.m_91452_(context, "target"));
        if (!(entity instanceof Mob mob) || !(mob.f_19853_ instanceof ServerLevel level) || !Genes.isDragon(mob)) {
            context.getSource().m_81352_(new TextComponent("That has to be a dragon."));
            return 0;
        }
        // Limbs it can still lose.
        java.util.List<Limbs.Limb> options = new java.util.ArrayList<>(Limbs.losable(Maiming.finSpecies(mob)));
        // Lost limbs are kept as bits in one number, so a limb is removed from the options when
        // its bit is set: with lost bits 0b0100, the limb whose bit is 0b0100 drops out.
        options.removeIf(limb -> (DragonData.limbsLost(mob) & limb.bit()) != 0);

        Limbs.Limb limb;
        if (which == null) {
            if (options.isEmpty()) {
                // The message separates a species with no losable fins at all from one that has
                // already lost them all.
                context.getSource().m_81352_(new TextComponent(
                        Limbs.losable(Maiming.finSpecies(mob)).isEmpty()
                                ? "Only dragons with tail fins can be maimed."
                                : "It has no tail fins left to lose."));
                return 0;
            }
            // options is non-empty here, so nextInt always gets a positive bound and every
            // remaining limb is equally likely.
            limb = options.get(new java.util.Random().nextInt(options.size()));
        } else {
            try {
                // valueOf throws on an unknown name, and the catch turns that into a plain
                // message.
                limb = Limbs.Limb.valueOf(which.toUpperCase(java.util.Locale.ROOT));
            } catch (IllegalArgumentException e) {
                context.getSource().m_81352_(new TextComponent("No such limb: " + which));
                return 0;
            }
            // On this path too, whether the limb can be lost is judged from Maiming.finSpecies(mob).
            if (!Limbs.losable(Maiming.finSpecies(mob)).contains(limb)) {
                // Say why before doing nothing.
                context.getSource().m_81352_(new TextComponent(
                        limb.kind != Limbs.Kind.TAIL_FIN
                                ? "Only tail fins can be lost."
                                : "This species has no " + limb.label + "."));
                return 0;
            }
        }
        // Maiming.maim makes the change; this handler sends no success message of its own.
        Maiming.maim(level, mob, limb);
        return 1;
    }

    /**
     * Resets the three limb counters to zero, then reapplies stats, resends look data and updates
     * the archive. A target that is not a Mob returns 0 with no message.
     */
    private static int restore(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Entity entity = IobBridge.partOwner(EntityArgument.m_91452_(context, "target"));
        if (!(entity instanceof Mob mob)) return 0;
        DragonData.setNumber(mob, "BerkLimbsLost", 0);
        DragonData.setNumber(mob, "BerkProsthetics", 0);
        DragonData.setNumber(mob, "BerkAutoFins", 0);
        // Stats are reapplied only after all three counters are cleared, so they are worked out
        // from the reset values.
        Traits.applyStats(mob);
        CompoundTag look = Looks.of(mob);
        // When Looks.of returns null, an empty tag is sent instead, so the send never receives
        // null.
        Network.sendGenesToWatchers(mob, look == null ? new CompoundTag() : look);
        // The archive entry is refreshed only when the mob is in a ServerLevel.
        if (mob.f_19853_ instanceof ServerLevel level) LineageData.get(level.m_142572_()).remember(mob);
        say(context, mob.m_5446_().getString() + " has all its limbs back.", ChatFormatting.GREEN);
        return 1;
    }

    /**
     * Reports record counts only; the command's result is the total record count, not 1.
     */
    private static int records(CommandContext<CommandSourceStack> context) {
        LineageData data = LineageData.get(context.getSource().m_81377_());
        say(context, "Lineage records: " + data.size() + " (" + data.dead().size() + " remembered dead)",
                ChatFormatting.GOLD);
        return data.size();
    }

    /**
     * Which entries go is decided by pruneOrdinary. The result is the number removed, and the
     * feedback is sent with true, unlike say.
     */
    private static int prune(CommandContext<CommandSourceStack> context) {
        int removed = LineageData.get(context.getSource().m_81377_()).pruneOrdinary();
        context.getSource().m_81354_(new TextComponent(
                "Forgot " + removed + " dead ordinary mobs with no recorded descendants. Dragons are always kept."), true);
        return removed;
    }
}
