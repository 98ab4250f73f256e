/*
 * Builds an appearance tag for a dragon by copying its genes tag and adding flags for age, scars,
 * excitement, alpha and legendary status, lost limbs and prosthetics. When the dragon has no
 * genes, its own alleles are added only if they carry a wing shape. The method returns null when
 * none of these traits apply.
 */
package com.solvilor;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

/** Appearance tag for a dragon: its genes plus visible traits such as age,
 *  scars, lost limbs and wild status.
 **/
public final class Looks
{
	/** Set if the dragon is an elder. **/
	public static final String ELDER = "Elder";
	
	/** Number of scars. **/
	public static final String SCARS = "Scars";
	
	/** Seed for the scar pattern. **/
	public static final String SCAR_SEED = "ScarSeed";
	
	/** Set while the dragon is excited. **/
	public static final String EXCITED = "Excited";
	
	public static final String SNOW = "Snow";
	
	public static final String NIGHT = "Night";
	
	public static final String BABY = "Baby";
	
	/** Lost limbs. **/
	public static final String LOST = "Lost";
	
	/** Prosthetics. **/
	public static final String PROSTHETICS = "Prosthetics";
	
	/** Config flag: whether a lost fin needs a rider. **/
	public static final String FIN_NEEDS_RIDER = "FinNeedsRider";
	
	/** Auto-fins fitted. **/
	public static final String AUTO_FINS = "AutoFins";
	
	public static final String CAMO = "Camo";
	
	public static final String ALPHA = "Alpha";
	
	public static final String LEGENDARY = "Legendary";
	
	/** Snapshot of the legendary glow data. **/
	public static final String LEGEND_GLOW = "LegendGlow";
	
	private Looks() {}
	
	/** Appearance tag for the entity, or null if it has nothing to show. **/
	public static CompoundTag of(Entity entity)
	{
		CompoundTag genes = Genes.of(entity);
		boolean elder     = DragonLife.isElder(entity);
		boolean juvenile  = DragonLife.isJuvenile(entity);
		int scars         = DragonLife.scars(entity);
		boolean alpha     = Wild.isAlpha(entity);
		boolean legendary = Wild.isLegendary(entity);
		// Without genes, the dragon's own alleles are sent if they carry a wing shape
		CompoundTag own   = genes == null ? Genes.allelesOf(entity) : null;
		boolean shaped = own != null && own.m_128441_("WingsA");
		
		int lost       = DragonData.limbsLost(entity); 
		int prosthetics = DragonData.prosthetics(entity);
		// Excitement is not checked here, so an excited dragon with nothing else to show still
		// gets null.
		if (genes == null && !shaped && !elder && !juvenile && scars == 0 && !alpha && !legendary && lost==0) return null;
		// Genes go through m_6426_ before any keys are added, so the flags below are written to
		// that result rather than through the genes reference directly.
		CompoundTag tag = genes == null ? new CompoundTag() : genes.m_6426_();
		if (shaped) tag.m_128365_("Alleles", own);
		if (elder)          tag.m_128379_(ELDER,    true);
		// Juvenile status is written under "BerkJuvenile", not under the BABY constant.
		if (juvenile)       tag.m_128379_("BerkJuvenile",  true);
		if (scars > 0)
		{
			tag.m_128405_(SCARS,     scars);
			// Seeded from the dragon's UUID, so the scar pattern is stable
			// and unique per dragon.
			tag.m_128356_(SCAR_SEED, entity.m_142081_().getLeastSignificantBits());
		}
		if (DragonLife.isExcited(entity)) tag.m_128379_(EXCITED, true);
		if (alpha)          tag.m_128379_(ALPHA,    true);
		
		// Lost limbs and prosthetics
		if(lost!=0){
			tag.m_128405_(LOST, lost);
			tag.m_128405_(PROSTHETICS, prosthetics);
			tag.m_128405_(AUTO_FINS, DragonData.autoFins(entity));
			// The config value is copied into the tag, so whoever reads the tag gets the current
			// setting along with it.
			tag.m_128379_(FIN_NEEDS_RIDER, Config.finNeedsRider());
		}
		// Legendary flag plus a copy of the glow data kept in the entity's
		// persistent data.
		if (legendary)
		{
			tag.m_128379_(LEGENDARY, true);
			// A legendary dragon with no "BerkLegendGlow" entry gets an empty compound here rather
			// than no key.
			tag.m_128365_(LEGEND_GLOW,
					entity.getPersistentData().m_128469_("BerkLegendGlow").m_6426_());
		}
		return tag;
	}
}
