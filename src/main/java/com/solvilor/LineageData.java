/*
 * Keeps a per-server ledger of dragon records, the traits each player has collected and each
 * dragon's last known position, and writes all three into one saved-data tag. Records are created
 * or refreshed from live entities through remember/fill, or stored whole through put. Both paths
 * keep a lazily built parent-to-children index in step with the records' parent ids. That index
 * backs childrenOf and pruneOrdinary, while generation and kinship walk parent ids through find.
 * Every mutating method marks the data dirty so the game writes it back.
 */
package com.solvilor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The dragon lineage ledger. One Record per archived dragon.
 *
 * The entity NBT is archived here as the model, together with the genome,
 * a death note for readability, and enough metadata (day, parents) for a
 * family tree.
 */
public class LineageData extends SavedData
{
	private static final String NAME = "solvilor";

	/**
	 * One archived dragon; save and load use the same keys, so a key renamed in one must be
	 * renamed in the other.
	 */
	public static final class Record
	{
		public UUID id;
		public String type = "";
		public String name = "";
		public boolean dead;
		public String deathMessage = "";
		/**
		 * Stays -1 when no death day is known; load also yields -1 when the key is absent.
		 */
		public int deathDay = -1;
		/**
		 * Either parent may be null; a null parent is left out of the saved tag.
		 */
		@Nullable public UUID parentA, parentB;
		public CompoundTag model = new CompoundTag();
		public CompoundTag genes = new CompoundTag();
		public CompoundTag alleles = new CompoundTag();
		public String bloodline = "";
		public String colour = "";   // own colour, if any
		public String extra = "";    // one-line summary: nature and notable traits

		/**
		 * The nested model, genes and alleles tags are stored through m_6426_, so later edits to
		 * this record's tags do not reach the saved tag through these calls.
		 */
		public CompoundTag save()
		{
			CompoundTag tag = new CompoundTag();
			tag.m_128362_("Id", this.id);
			tag.m_128359_("Type", this.type);
			tag.m_128359_("Name", this.name);
			tag.m_128379_("Dead", this.dead);
			tag.m_128359_("Death", this.deathMessage);
			tag.m_128405_("DeathDay", this.deathDay);
			if (this.parentA != null) tag.m_128362_("ParentA", this.parentA);
			if (this.parentB != null) tag.m_128362_("ParentB", this.parentB);
			tag.m_128365_("Model", this.model.m_6426_());
			tag.m_128365_("Genes", this.genes.m_6426_());
			tag.m_128365_("Alleles", this.alleles.m_6426_());
			tag.m_128359_("Bloodline", this.bloodline);
			tag.m_128359_("Extra", this.extra);
			tag.m_128359_("Colour", this.colour);
			return tag;
		}

		public static Record load(CompoundTag tag)
		{
			Record r = new Record();
			r.id          = tag.m_128342_("Id");
			r.type        = tag.m_128461_ ("Type"); //getString
			r.name        = tag.m_128461_  ("Name");
			r.dead        = tag.m_128471_("Dead"); //getBoolean
			r.deathMessage= tag.m_128461_  ("Death");
			// Records saved without DeathDay load with -1, not 0, so "no day" stays distinct from
			// day 0.
			r.deathDay    = tag.m_128441_   ("DeathDay") ? tag.m_128451_  ("DeathDay") : -1;
			// Parent ids are read only when present, so a record with one known parent loads with
			// the other null.
			if (tag.m_128403_("ParentA")) r.parentA = tag.m_128342_ ("ParentA");
			if (tag.m_128403_("ParentB")) r.parentB = tag.m_128342_ ("ParentB");
			r.model       = tag.m_128469_ ("Model");
			r.genes       = tag.m_128469_ ("Genes");
			r.alleles     = tag.m_128469_ ("Alleles");
			r.bloodline   = tag.m_128461_ ("Bloodline");
			r.extra       = tag.m_128461_  ("Extra");
			r.colour      = tag.m_128461_  ("Colour");
			return r;
		}
	}

	/** Records by dragon id, in insertion order. **/
	private final Map<UUID, Record> records = new LinkedHashMap<>();

	/** Traits each player has collected. **/
	private final Map<UUID, Set<String>> collections = new HashMap<>();

	/** Lazy child index: parent -> children (maintained by put/remember). */
	@Nullable private Map<UUID, Set<UUID>> childIndex;

	/**
	 * Player trait sets are TreeSets, so they stay sorted and deduplicated; only a trait not
	 * already held marks the data dirty.
	 */
	public void collect(UUID player, String trait)
	{
		if (this.collections.computeIfAbsent(player, k -> new TreeSet<>()).add(trait))
		{
			this.m_77762_(); //setDirty()
		}
	}

	/** Traits the player has collected; empty if none. */
	public Set<String> collected(UUID player)
	{
		// Unknown players get an immutable empty set; known players get their live set.
		return this.collections.getOrDefault(player, Set.of());
	}

	/** Stores or replaces a record and keeps the child index current. **/
	public Record put(Record r)
	{
		// Replacing an existing id keeps its original position in the LinkedHashMap; the old
		// record's parent edges are removed before the new ones are added, so a changed parent
		// never keeps the child listed.
		Record old = records.put(r.id, r);
		if (old != null) unindex(old.parentA, old.parentB, old.id);
		index(r);
		this.m_77762_();
		return r;
	}

	/** return a collection of all the records **/
	public Collection<Record> all()
	{
		return Collections.unmodifiableCollection(this.records.values());
	}

	/** return a list of all the dead dragons **/
	public List<Record> dead()
	{
		List<Record> dead = new ArrayList<>();
		for (Record r : this.records.values())
		{
			if (r.dead) dead.add(r);
		}
		return dead;
	}

	/** UUID(s) of a dragon's recorded parents; empty for unrecorded or
	 *  unknown ancestry.**/
	public List<UUID> parentsOf(UUID id)
	{
		// Both checks test r for null, so an unknown id yields an empty list rather than an
		// exception; the result holds zero, one or two ids in A, B order.
		Record r = this.find(id);
		List<UUID> parents = new ArrayList<>(2);
		if (r!=null && r.parentA != null) parents.add(r.parentA);
		if (r!=null && r.parentB != null) parents.add(r.parentB);
		return parents;
	}

	/**
	 * Loads the ledger under NAME from the server's data storage, or creates an empty one when
	 * none is stored.
	 */
	public static LineageData get(MinecraftServer server)
	{
		return server.m_129783_().m_8895_().m_164861_(LineageData::load, LineageData::new, LineageData.NAME);
	}
	
	private static LineageData load(CompoundTag tag)
	{
		LineageData data = new LineageData();
		// Type 10 is the NBT compound tag id, so only compound entries of "Records" are read.
		ListTag list = tag.m_128437_("Records", 10); 
		for (int i = 0; i < list.size(); ++i)
		{
			Record r = Record.load(list.m_128728_(i)); 
			// Records go straight into the map without index calls; the child index stays null and
			// is built in full on first use.
			data.records.put(r.id, r);
		}
		
		CompoundTag seen = tag.m_128469_("Collections");
		for (String player : seen.m_128431_())
		{
			// Traits were saved comma-joined, so a trait that itself contains a comma comes back
			// split into several traits.
			Set<String> traits = new TreeSet<>(Arrays.asList(seen.m_128461_(player).split(",")));
			data.collections.put(UUID.fromString(player), traits);
		}
		
		CompoundTag spots = tag.m_128469_("Whereabouts");
		for (String id : spots.m_128431_())
		{
			CompoundTag spot = spots.m_128469_(id);
			// Pos is stored as a packed long and unpacked here with BlockPos.m_122022_.
			data.whereabouts.put(UUID.fromString(id), 
					new Spot(spot.m_128461_("Dim"), BlockPos.m_122022_(spot.m_128454_("Pos"))));
		}
		return data;
	}
	
	/** m_7176_ save data to NBT **/
	public CompoundTag m_7176_(CompoundTag tag)
	{
		ListTag list = new ListTag();
		// Records are written in map order, which is the order load inserts them back.
		this.records.values().forEach(r -> list.add(r.save()));
		tag.m_128365_("Records", list);

		CompoundTag seen = new CompoundTag();
		this.collections.forEach((player, traits) ->
				seen.m_128359_(player.toString(), String.join(",", traits)));
		tag.m_128365_("Collections", seen);
		
		CompoundTag spots = new CompoundTag();
		this.whereabouts.forEach((id, where) ->
		{
			CompoundTag spot = new CompoundTag();
			spot.m_128359_("Dim", where.dimension());
			spot.m_128356_("Pos", where.pos().m_121878_());
			spots.m_128365_(id.toString(), spot);
		});
		tag.m_128365_("Whereabouts", spots);
		
		return tag;
	}

	/** The record with the given id, or null. **/
	@Nullable
	public Record find(@Nullable UUID id)
	{
		return id == null ? null : records.get(id);
	}

	/** parent UUID -> children UUIDs, built once and then maintained by
	 *  put()/remember()/pruneOrdinary(). Every record with a parentA/parentB
	 *  naming the key is a child (set-deduped). */
	private Map<UUID, Set<UUID>> childIndex()
	{
		// The index is built from every record only on first need; until then index and unindex
		// return early, because this full build will include their edges anyway.
		if (this.childIndex == null)
		{
			this.childIndex = new HashMap<>();
			for (Record r : this.records.values()) index(r);
		}
		return this.childIndex;
	}

	private void index(Record r)
	{
		if (this.childIndex == null) return; // built lazily, fully
		if (r.parentA != null) this.childIndex.computeIfAbsent(r.parentA, k -> new LinkedHashSet<>()).add(r.id);
		if (r.parentB != null) this.childIndex.computeIfAbsent(r.parentB, k -> new LinkedHashSet<>()).add(r.id);
	}

	/** A record's parents changed or the record went away: drop its old
	 *  edges so no child stays listed under the wrong parent. */
	private void unindex(@Nullable UUID parentA, @Nullable UUID parentB, UUID child)
	{
		if (this.childIndex == null) return;
		// Both parent edges are dropped, and a parent left with no children loses its entry, so an
		// empty set never counts as recorded children.
		for (UUID parent : new UUID[]{ parentA, parentB })
		{
			Set<UUID> set = parent == null ? null : this.childIndex.get(parent);
			if (set == null) continue;
			set.remove(child);
			if (set.isEmpty()) this.childIndex.remove(parent);
		}
	}

	/** Records naming the given UUID as a parent; empty list if none.**/
	public List<Record> childrenOf(UUID id)
	{
		List<Record> children = new ArrayList<>();
		for (UUID child : this.childIndex().getOrDefault(id, Set.of()))
		{
			// Index entries whose record is gone are skipped rather than returned as null.
			Record r = this.records.get(child);
			if (r != null) children.add(r);
		}
		return children;
	}

	/** Number of records.**/
	public int size()
	{
		return this.records.size();
	}
	
	/**
	 * Drop dead leaf records that carry nothing worth keeping. 
	 * "Worth keeping" is deliberately conservative — anything with genome in
	 * it, any colour, any recorded children, survives. Iterates to a
	 * fixed point so whole dead lines cascade away leaf-inward (the chain
	 * above a pruned ancestor may then itself be pruned). Returns the count
	 * pruned.
	 */
	public int pruneOrdinary()
	{
		int removed = 0;
		// Repeats full passes until one removes nothing. For dead, geneless, colourless records
		// inserted as A, then B (child of A), then C (child of B): pass one keeps A and B, whose
		// children still exist, and removes C, emptying B's set. Pass two removes B, which is now
		// checked with no children, but A was checked before B went. Pass three removes A, and
		// pass four finds nothing, returning 3.
		for (boolean again = true; again; )
		{
			again = false;
			Iterator<Record> it = this.records.values().iterator();
			while (it.hasNext())
			{
				Record r = it.next();
				if (r.dead
						&& r.genes.m_128456_()
						&& r.alleles.m_128456_()
						&& r.colour.isEmpty()
						&& this.childIndex().getOrDefault(r.id, Set.of()).isEmpty())
				{
					// Unindexing before removal empties the parent's child set, which lets a later
					// check prune that parent too.
					this.unindex(r.parentA, r.parentB, r.id);
					// Removing through the iterator avoids a ConcurrentModificationException while
					// walking the map.
					it.remove();
					removed++;
					again = true;
				}
			}
		}
		if (removed > 0) this.m_77762_(); //setDirty
		return removed;
	}
	
	public double kinship(UUID a, UUID b)
	{
		// Memoises each id's generation for this one call; an id with no record counts as
		// generation 1.
		Map<UUID, Integer> generations = new HashMap<>();
		return Heredity.kinship(a, b, this::parentsOf,
				id -> generations.computeIfAbsent(id, k ->
				{
					Record r = this.find(k);
					return r == null ? 1 : this.generation(r);
				}));
	}

	/** Longest parent chain behind a record; roots are 1. */
	public int generation(Record r)
	{
		return this.generation(r, new HashMap<>());
	}
	
	private int generation(Record r, Map<UUID, Integer> known)
	{
		// Ids already resolved return at once, so shared ancestors are computed only once per
		// call.
		Integer done = known.get(r.id);
		if (done != null) return done;
		// Pre-seeding 1 before recursing means a record reached again through its own ancestry
		// reads 1 instead of recursing forever.
		known.put(r.id, 1);
		int generation = 1;
		for (UUID parent : new UUID[]{ r.parentA, r.parentB })
		{
			Record found = this.find(parent);
			if (found != null)
			{
				// Takes the deeper parent: a record whose parents are at generations 1 and 2 gets
				// 3; an unrecorded parent adds nothing.
				generation = Math.max(generation, this.generation(found, known) + 1);
			}
		}
		known.put(r.id, generation);
		return generation;
	}
	
	/**
	 * Create or touch a record from a live entity (archival updates as well).
	 * Dead records keep their death note.
	 */
	public Record remember(Entity entity)
	{
		// Keyed by the entity's UUID, so re-remembering a dragon updates its existing record in
		// place.
		Record r = this.records.computeIfAbsent(entity.m_142081_(), id ->
		{
			Record created = new Record();
			created.id = id;
			return created;
		});
		// Parents are captured before fill overwrites them, so the index is touched only when they
		// actually changed.
		UUID oldA = r.parentA, oldB = r.parentB;
		// fill does not touch dead or deathMessage, so an existing death note survives the
		// refresh.
		fill(r, entity);
		if (!Objects.equals(oldA, r.parentA) || !Objects.equals(oldB, r.parentB))
		{
			// parents gained or lost: keep the index true
			this.unindex(oldA, oldB, r.id);
			this.index(r);
		}
		this.m_77762_(); //setDirty
		return r;
	}
	
	/** One-line summary of nature and notable traits. Empty if none. */
	private static String describe(Entity entity, CompoundTag alleles)
	{
		List<String> parts = new ArrayList<>();
		String personality = alleles.m_128461_("Nature");
		// The first letter of the nature is capitalised, so "calm" becomes "Calm".
		if (!personality.isEmpty()) parts.add(Character.toUpperCase(personality.charAt(0)) + personality.substring(1));
		String title = Nature.title(DragonLife.xp(entity));
		if (!title.isEmpty()) parts.add(title);
		if (DragonLife.isJuvenile(entity)) parts.add("Juvenile");
		if (DragonLife.isElder(entity))    parts.add("Elder");
		if (DragonLife.scars(entity) > 0)  parts.add("Scarred");
		CompoundTag dragonGenes = Genes.of(entity);
		if (dragonGenes != null && !dragonGenes.m_128437_("Sparks", 10).isEmpty())
		{
			parts.add("Mutant glow");
		}
		if (dragonGenes != null && dragonGenes.m_128457_("GlowBoost") >= 0.3F) parts.add("Bright glow");
		if (dragonGenes != null && dragonGenes.m_128471_("Chimera"))
		{
			parts.add("Chimera");
		}
		if (Hybrid.isHybrid(dragonGenes))
		{
			String kind = Hybrid.kind(entity);
			Map<String, String> swapped = kind == null ? Map.of()
					: Hybrid.swapped(kind, Hybrid.parts(dragonGenes));
			parts.add("Hybrid: " + Hybrid.describe(Hybrid.ancestry(dragonGenes))
					+ (swapped.isEmpty() ? "" : " (" + Hybrid.describeParts(swapped) + ")"));
		}
		if (dragonGenes != null && dragonGenes.m_128441_("Twins")) parts.add("Identical twin");
		if (dragonGenes != null && dragonGenes.m_128441_("Throwback"))
		{
			parts.add("Throwback to " + dragonGenes.m_128461_("Throwback"));
		}
		int lost = DragonData.limbsLost(entity);
		int fitted = DragonData.prosthetics(entity);
		// lost, fitted and the auto-fin value are combined as bitmasks: lost & fitted is the lost
		// limbs with prosthetics, and the auto-fin note needs a bit set in all three.
		if (lost != 0) parts.add("Lost " + Limbs.describe(lost)
				+ ((lost & fitted) != 0 ? " (prosthetic " + Limbs.describe(lost & fitted) + ")" : "")
				+ ((lost & fitted & DragonData.autoFins(entity)) != 0 ? " (auto-fin)" : ""));
		// Inserted at the front after everything else, so the Legendary or Alpha tag always leads;
		// Legendary wins when both hold.
		if (Wild.isLegendary(entity)) parts.add(0, "LEGENDARY");
		else if (Wild.isAlpha(entity)) parts.add(0, "Alpha");
		// Parts are joined with " | ", so a result reads like "LEGENDARY | Calm | Scarred"; no
		// parts give an empty string.
		return String.join(" | ", parts);
	}

	// --- whereabouts: last seen place and dimension --

	public record Spot(String dimension, BlockPos pos) {}
	
	/**
	 * Kept apart from records, so a dragon can have a position without a ledger entry and the
	 * reverse.
	 */
	private final Map<UUID, Spot> whereabouts = new HashMap<>();

	/** Record a dragon's current place and dimension.*/
	public void seenAt(Entity entity)
	{
		Spot spot = new Spot(entity.f_19853_.m_46472_().m_135782_().toString(), entity.m_142538_());
		// put returns the previous spot, so the data is marked dirty only for a first sighting or
		// a changed place or dimension.
		if (!spot.equals(this.whereabouts.put(entity.m_142081_(), spot))) this.m_77762_();
	}

	/** Forget a dragon's whereabouts.**/
	public void forget(UUID id)
	{
		// Only an actual removal marks the data dirty.
		if (this.whereabouts.remove(id) != null) this.m_77762_(); //setDirty
	}

	@Nullable
	public Spot whereabouts(UUID id) { 
		return this.whereabouts.get(id); 
	}

	/** Full archival fill — archiving a live dragon without colours and
	 *  bloodline would silently lose them at death. */
	public static void fill(Record r, Entity entity)
	{
		r.type = EntityType.m_20613_(entity.m_6095_()).toString();
		r.name = entity.m_5446_().getString();
		CompoundTag model = new CompoundTag();
		// The full entity state is saved, then the keys below are stripped before it is stored as
		// the model.
		entity.m_20240_(model); //saveWithoutId
		// Drop passengers, memory, inventories, mod data and transient state
		// from the archived model.
		for (String key : new String[]{ "Passengers", "Brain", "Inventory", "Items", 
					"ForgeData", "ForgeCaps", "DeathTime", "HurtTime", "Leash" })
		{
			model.m_128473_(key); //remove(key)
		}
		r.model = model;
		r.alleles   = Genes.allelesOf(entity);
		r.bloodline = Genes.bloodlineOf(entity);
		r.extra     = describe(entity, r.alleles);
		String own = Genes.ownColour(entity);
		// An empty own colour leaves any earlier colour in place, so a colour once recorded is not
		// erased by a later fill.
		if (!own.isEmpty()) r.colour = own;
		CompoundTag parents = Parents.of(entity);
		// With no parents tag, the record keeps its previous parents and genes; with one, a
		// missing A or B key clears that parent.
		if (parents != null)
		{
			r.parentA = parents.m_128403_("A") ? parents.m_128342_("A") : null; //hasUUID
			r.parentB = parents.m_128403_("B") ? parents.m_128342_("B") : null;
			r.genes = parents.m_128469_("Genes"); //getCompound
		}
	}
}
