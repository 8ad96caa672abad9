// Stand-in for Minecraft's Packet (not the game's code): a message for a listener of type T; the stand-in never serializes them.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
