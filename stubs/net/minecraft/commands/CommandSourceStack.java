// Stand-in for Minecraft's CommandSourceStack (not the game's code): who runs a command (console or player), with permission level, level and recorded replies.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    @Nullable
    private final ServerPlayer player;
    private final int permissionLevel;
    private final String textName;
    /** Every success message sent to this source, in order. */
    public final List<Component> successes = new ArrayList<>();
    /** Every failure message sent to this source, in order. */
    public final List<Component> failures = new ArrayList<>();

    public CommandSourceStack(MinecraftServer server, ServerLevel level, @Nullable ServerPlayer player, int permissionLevel,
                              String textName) {
        this.server = server;
        this.level = level;
        this.player = player;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel getLevel() {
        return level;
    }

    @Nullable
    public Entity getEntity() {
        return player;
    }

    @Nullable
    public ServerPlayer getPlayer() {
        return player;
    }

    /**
     * Sends the message to the source; with broadcastToAdmins also to every other online player
     * with permission level 2, as "[name: message]".
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        Component text = message.get();
        successes.add(text);
        if (player != null) player.sendSystemMessage(text);
        if (broadcastToAdmins) {
            Component notice = Component.literal("[" + textName + ": " + text.getString() + "]");
            for (ServerPlayer other : server.getPlayerList().getPlayers()) {
                if (other != player && other.hasPermissions(Commands.LEVEL_GAMEMASTERS)) other.sendSystemMessage(notice);
            }
        }
    }

    public void sendFailure(Component message) {
        failures.add(message);
        if (player != null) player.sendSystemMessage(message);
    }

    public void sendSystemMessage(Component message) {
        successes.add(message);
        if (player != null) player.sendSystemMessage(message);
    }
}
