/* Stand-in for Minecraft 1.18.2: Block, with only the members the mod uses. */
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Material;

public class Block {
    private final String name;
    private final Material material;
    private BlockState defaultState;

    public Block(String name, Material material) {
        this.name = name;
        this.material = material;
        this.defaultState = new BlockState(this, Map.of());
    }

    /** Gives the default state a value for a property of this block. */
    protected <T extends Comparable<T>> Block with(Property<T> property, T value) {
        defaultState = defaultState.m_61124_(property, value);
        return this;
    }

    public BlockState m_49966_() {
        return defaultState;
    }

    public Material material() {
        return material;
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
