/* Stand-in for Minecraft 1.18.2: BufferBuilder, with only the members the mod uses. */
package com.mojang.blaze3d.vertex;

/** A vertex buffer that takes nothing, since nothing is drawn. */
public class BufferBuilder implements VertexConsumer {
    public BufferBuilder(int capacity) {}
}
