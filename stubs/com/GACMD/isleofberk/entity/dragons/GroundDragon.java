/* Stand-in for the isleofberk dragon mod: a dragon of a species that walks (speed_stinger, stinger, ...). */
package com.GACMD.isleofberk.entity.dragons;

import com.GACMD.isleofberk.entity.base.dragon.ADragonBase;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** One class serves every walking species; the species is its entity type's id. */
public class GroundDragon extends ADragonBase {
    public GroundDragon(EntityType<? extends GroundDragon> type, Level level) {
        super(type, level);
    }
}
