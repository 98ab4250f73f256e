/* Stand-in for the isleofberk dragon mod: a dragon of a flying species (night_fury, gronckle, ...). */
package com.GACMD.isleofberk.entity.dragons;

import com.GACMD.isleofberk.entity.base.dragon.ADragonBaseFlyingRideable;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** One class serves every flying species; the species is its entity type's id. */
public class FlyingDragon extends ADragonBaseFlyingRideable {
    public FlyingDragon(EntityType<? extends FlyingDragon> type, Level level) {
        super(type, level);
    }
}
