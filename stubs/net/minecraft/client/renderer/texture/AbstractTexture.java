/* Stand-in for Minecraft 1.18.2: AbstractTexture, with only the members the mod uses. */
package net.minecraft.client.renderer.texture;

/** A texture the texture manager holds. */
public abstract class AbstractTexture implements AutoCloseable {
    @Override
    public void close() {}
}
