/* Stand-in for Minecraft 1.18.2: Lighting, with only the members the mod uses. */
package com.mojang.blaze3d.platform;

/** Nothing is drawn here, so the lighting set-ups do nothing. */
public class Lighting {
    public static void m_166384_() {}
    public static void m_84931_() {}
}
