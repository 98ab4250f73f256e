/* Stand-in for Minecraft 1.18.2: TextureManager, with only the members the mod uses. */
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/** Textures by id: registered ones, and image files loaded from the resources on first use. */
public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();
    private final ResourceManager resources;

    public TextureManager(ResourceManager resources) { this.resources = resources; }

    public void m_118495_(ResourceLocation id, AbstractTexture texture) {
        AbstractTexture old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    public AbstractTexture m_174786_(ResourceLocation id, AbstractTexture fallback) {
        return textures.getOrDefault(id, fallback);
    }

    /** The texture under this id, loading the image file of that name when none is registered. */
    public AbstractTexture m_118506_(ResourceLocation id) {
        AbstractTexture known = textures.get(id);
        if (known != null) return known;
        try (Resource resource = resources.m_142591_(id); InputStream in = resource.m_6679_()) {
            known = new DynamicTexture(NativeImage.m_85058_(in));
        } catch (Exception e) {
            throw new IllegalArgumentException("No texture " + id + ": " + e.getMessage());
        }
        textures.put(id, known);
        return known;
    }
}
