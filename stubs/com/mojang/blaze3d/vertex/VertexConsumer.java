/* Stand-in for Minecraft 1.18.2: VertexConsumer, with only the members the mod uses. */
package com.mojang.blaze3d.vertex;

/** Where vertices would go; nothing is drawn here. */
public interface VertexConsumer {
}
