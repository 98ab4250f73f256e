/* Stand-in for Minecraft 1.18.2: CameraType, with only the members the mod uses. */
package net.minecraft.client;

/** Where the camera sits relative to the player. */
public enum CameraType {
    FIRST_PERSON, THIRD_PERSON_BACK, THIRD_PERSON_FRONT
}
