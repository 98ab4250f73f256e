/* Stand-in for Minecraft 1.18.2: ResourceManagerReloadListener, with only the members the mod uses. */
package net.minecraft.server.packs.resources;

public interface ResourceManagerReloadListener {
    /** onResourceManagerReload. */
    void m_6213_(ResourceManager manager);
}
