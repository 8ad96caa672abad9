// Stand-in for Minecraft's ServerGamePacketListenerImpl (not the game's code): a player's server-side connection; packets sent to it are recorded.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final MinecraftServer server;
    public final ServerPlayer player;
    /** Every packet sent to this player, in order. */
    public final List<Packet<?>> sentPackets = new ArrayList<>();

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    /** A command the player typed in chat (with or without its '/'): run as the player, replies to the player's chat. */
    public void handleChatCommand(String command) {
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    public void send(Packet<?> packet) {
        sentPackets.add(packet);
    }
}
