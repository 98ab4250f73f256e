/*
 * Wraps a key under message.solvilor. and its values into a translatable chat component.
 */
package com.solvilor;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TranslatableComponent;

/** Message lookup, so every string the mod says lives in its language file. */
public final class Text {

    private Text() {}

    /** A message named message.solvilor.{key}, with the given values filled in. */
    public static MutableComponent of(String key, Object... values) {
        return new TranslatableComponent("message.solvilor." + key, values);
    }
}
