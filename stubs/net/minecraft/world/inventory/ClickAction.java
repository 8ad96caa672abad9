// Stand-in for Minecraft's ClickAction (not the game's code): left (PRIMARY) or right (SECONDARY) pickup click.
package net.minecraft.world.inventory;

public enum ClickAction {
    PRIMARY,
    SECONDARY
}
