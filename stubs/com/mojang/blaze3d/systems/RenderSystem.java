/* Stand-in for Minecraft 1.18.2: RenderSystem, with only the members the mod uses. */
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.vertex.PoseStack;

/** No graphics here: state calls do nothing, the model-view stack is kept and render calls run at once. */
public class RenderSystem {
    private static final PoseStack MODEL_VIEW = new PoseStack();

    public static PoseStack m_157191_() { return MODEL_VIEW; }
    public static void m_157182_() {}
    public static void m_69488_(int x, int y, int width, int height) {}
    public static void m_69471_() {}
    public static void m_69890_(Runnable call) { call.run(); }
}
