// Stand-in for Minecraft's Connection (not the game's code): the network link; client and server share a JVM, so it carries nothing.
package net.minecraft.network;

public class Connection {
}
