/* Stand-in for Minecraft 1.18.2: Material, with only the members the mod uses. */
package net.minecraft.world.level.material;

public final class Material {
    public static final Material AIR = new Material(false, false, false);
    public static final Material PLANT = new Material(false, false, false);
    public static final Material FIRE = new Material(false, false, false);
    public static final Material TOP_SNOW = new Material(false, false, false);
    public static final Material WATER = new Material(true, false, false);
    public static final Material LAVA = new Material(true, false, false);
    public static final Material STONE = new Material(false, true, true);
    public static final Material DIRT = new Material(false, true, true);
    public static final Material ICE = new Material(false, true, true);

    private final boolean liquid;
    private final boolean solid;
    private final boolean blocksMotion;

    /**
     * Only three flags; the game's Material also carries a map colour, flammability,
     * replaceability, solid blocking and push reaction.
     */
    public Material(boolean liquid, boolean solid, boolean blocksMotion) {
        this.liquid = liquid;
        this.solid = solid;
        this.blocksMotion = blocksMotion;
    }

    public boolean m_76332_() {
        return liquid;
    }

    public boolean m_76333_() {
        return solid;
    }

    public boolean m_76334_() {
        return blocksMotion;
    }
}
