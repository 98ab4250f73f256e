/* Stand-in for Minecraft 1.18.2: ChatType, with only the members the mod uses. */
package net.minecraft.network.chat;

public enum ChatType {
    CHAT, SYSTEM, GAME_INFO
}
