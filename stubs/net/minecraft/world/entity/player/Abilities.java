/* Stand-in for Minecraft 1.18.2: Abilities, with only the members the mod uses. */
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean f_35934_, f_35935_, f_35936_, f_35937_;
    public boolean f_35938_ = true;
}
