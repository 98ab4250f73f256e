/* Stand-in for Minecraft 1.18.2: NativeImage, with only the members the mod uses. */
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import javax.imageio.ImageIO;

/** Real pixels held as ABGR ints (as the game's getPixelRGBA returns them); PNG through ImageIO. */
public class NativeImage implements AutoCloseable {
    private final int width, height;
    private final int[] pixels;

    /**
     * The calloc flag is ignored: the Java array always starts zeroed, where the game leaves its
     * pixel memory unset when calloc is false.
     */
    public NativeImage(int width, int height, boolean calloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static NativeImage m_85058_(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("Not a PNG image");
        NativeImage out = new NativeImage(img.getWidth(), img.getHeight(), false);
        for (int y = 0; y < out.height; y++)
            for (int x = 0; x < out.width; x++) out.m_84988_(x, y, swap(img.getRGB(x, y)));
        return out;
    }

    /** ARGB <-> ABGR: red and blue change places. */
    private static int swap(int c) { return (c & 0xFF00FF00) | (c & 0xFF) << 16 | (c >> 16) & 0xFF; }

    public int m_84982_() { return width; }
    public int m_85084_() { return height; }

    public int m_84985_(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) throw new IllegalArgumentException("(" + x + ", " + y + ") outside " + width + "x" + height);
        return pixels[y * width + x];
    }

    public void m_84988_(int x, int y, int abgr) {
        if (x < 0 || y < 0 || x >= width || y >= height) throw new IllegalArgumentException("(" + x + ", " + y + ") outside " + width + "x" + height);
        pixels[y * width + x] = abgr;
    }

    public void writeToFile(Path file) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) img.setRGB(x, y, swap(pixels[y * width + x]));
        if (file.getParent() != null) java.nio.file.Files.createDirectories(file.getParent());
        ImageIO.write(img, "png", file.toFile());
    }

    /**
     * This does nothing, unlike the game's close, which frees the native pixel memory.
     */
    @Override
    public void close() {}
}
