// Stand-in for Minecraft's SoundSource (not the game's code): the volume categories the mod and the stand-in use.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER,
    RECORDS,
    BLOCKS
}
