/* Stand-in for Minecraft 1.18.2: Blocks, with only the members the mod uses. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.Material;

/**
 * Each block is reduced to a name and a material, and several materials differ from Minecraft's:
 * grass_block is DIRT here, not GRASS, gravel DIRT, not SAND, snow_block ICE, not SNOW, clay DIRT,
 * not CLAY, and glowstone STONE, not GLASS.
 */
public class Blocks {
    public static final Block f_50016_ = block("air", Material.AIR);
    public static final Block f_49990_ = block("water", Material.WATER);
    public static final Block f_49991_ = block("lava", Material.LAVA);
    public static final Block f_49994_ = block("gravel", Material.DIRT);
    public static final Block f_50440_ = block("grass_block", Material.DIRT);
    public static final Block f_50493_ = block("dirt", Material.DIRT);
    public static final Block f_50034_ = block("grass", Material.PLANT);
    public static final Block f_50079_ = block("mossy_cobblestone", Material.STONE);
    public static final Block f_50083_ = block("fire", Material.FIRE);
    public static final Block f_50125_ = new SnowLayerBlock("snow");
    public static final Block f_50126_ = block("ice", Material.ICE);
    public static final Block f_50127_ = block("snow_block", Material.ICE);
    public static final Block f_50129_ = block("clay", Material.DIRT);
    public static final Block f_50137_ = block("basalt", Material.STONE);
    public static final Block f_50141_ = block("glowstone", Material.STONE);
    public static final Block f_50354_ = block("packed_ice", Material.ICE);
    public static final Block f_50450_ = block("magma_block", Material.STONE);
    public static final Block f_50470_ = block("smooth_stone", Material.STONE);
    public static final Block f_50568_ = block("blue_ice", Material.ICE);
    public static final Block f_50701_ = block("shroomlight", Material.DIRT);
    public static final Block f_50730_ = block("blackstone", Material.STONE);
    public static final Block f_50752_ = block("bedrock", Material.STONE);
    public static final Block f_152467_ = block("deepslate_gold_ore", Material.STONE);
    public static final Block f_152468_ = block("deepslate_iron_ore", Material.STONE);
    public static final Block f_152469_ = block("deepslate_coal_ore", Material.STONE);
    public static final Block f_152472_ = block("deepslate_lapis_ore", Material.STONE);
    public static final Block f_152473_ = block("deepslate_redstone_ore", Material.STONE);
    public static final Block f_152474_ = block("deepslate_diamond_ore", Material.STONE);
    public static final Block f_152492_ = new AmethystClusterBlock("amethyst_cluster");
    public static final Block f_152496_ = block("tuff", Material.STONE);
    public static final Block f_152497_ = block("calcite", Material.STONE);
    public static final Block f_152538_ = new Block("cave_vines", Material.PLANT).with(CaveVines.f_152949_, false);
    public static final Block f_152539_ = new Block("cave_vines_plant", Material.PLANT).with(CaveVines.f_152949_, false);
    public static final Block f_152541_ = block("azalea", Material.PLANT);
    public static final Block f_152542_ = block("flowering_azalea", Material.PLANT);
    public static final Block f_152543_ = block("moss_carpet", Material.PLANT);
    public static final Block f_152544_ = block("moss_block", Material.DIRT);
    public static final Block f_152549_ = block("rooted_dirt", Material.DIRT);
    public static final Block f_152550_ = block("deepslate", Material.STONE);
    public static final Block f_152551_ = block("cobbled_deepslate", Material.STONE);
    public static final Block f_152555_ = block("polished_deepslate", Material.STONE);

    private static Block block(String name, Material material) {
        return new Block(name, material);
    }
}
