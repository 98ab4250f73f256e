/* Stand-in for Minecraft 1.18.2: Resource, with only the members the mod uses. */
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import net.minecraft.resources.ResourceLocation;

public interface Resource extends AutoCloseable {
    ResourceLocation m_7843_();

    InputStream m_6679_();

    @Override
    void close() throws IOException;
}
