/* Stand-in for Minecraft 1.18.2: SoundEvents, with only the members the mod uses. */
// Sounds are not played by the stand-in; the names only label them.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent f_11671_ = of("block.anvil.use");
    public static final SoundEvent f_11678_ = of("item.armor.equip_chain");
    public static final SoundEvent f_11752_ = of("entity.chicken.egg");
    public static final SoundEvent f_11852_ = of("entity.enderman.teleport");
    public static final SoundEvent f_11893_ = of("entity.ender_dragon.growl");
    public static final SoundEvent f_11894_ = of("entity.ender_dragon.hurt");
    public static final SoundEvent f_11912_ = of("entity.generic.eat");
    public static final SoundEvent f_12212_ = of("block.note_block.flute");
    public static final SoundEvent f_12275_ = of("entity.player.levelup");
    public static final SoundEvent f_12313_ = of("entity.player.attack.crit");

    private static SoundEvent of(String name) { return new SoundEvent(new ResourceLocation(name)); }
}
