/*
 * Opens or refreshes the lineage screen with a received payload, sending page payloads and tree
 * payloads to different screen methods.
 */
package com.solvilor.client;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;

/** Client-only entry point that opens the lineage screen. */
public final class ClientHooks {
    private ClientHooks() {}

    public static void open(CompoundTag payload) {
        Minecraft mc = Minecraft.m_91087_();
        // Reuse the lineage screen if it is already open.
        LineageScreen screen = mc.f_91080_ instanceof LineageScreen open
                ? open : new LineageScreen();
        // Payloads with "Lines" are pages; anything else is a tree.
        if (payload.m_128441_("Lines")) screen.showPage(payload);
        else screen.show(payload);
        // Only a newly created screen is installed, so an open one is updated in place.
        if (mc.f_91080_ != screen) mc.m_91152_(screen);
    }
}
