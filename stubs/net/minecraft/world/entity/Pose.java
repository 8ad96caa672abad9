// Stand-in for Minecraft's Pose (not the game's code): an entity's body pose.
package net.minecraft.world.entity;

public enum Pose {
    STANDING,
    CROUCHING,
    SLEEPING
}
