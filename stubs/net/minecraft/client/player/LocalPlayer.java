// Stand-in for Minecraft's LocalPlayer (not the game's code): the client's own player, whose menu closing reaches the server.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
    }

    /** Closing on the client (Escape): the server player's menu closes too, then the screen. */
    @Override
    public void closeContainer() {
        MinecraftServer server = MinecraftServer.current();
        ServerPlayer serverPlayer = server == null ? null : server.getPlayerList().getPlayer(getUUID());
        if (serverPlayer != null && serverPlayer.containerMenu != serverPlayer.inventoryMenu) {
            serverPlayer.doCloseContainer();
        }
        clientSideCloseContainer();
    }

    /** The client half of closing: back to the inventory menu, no screen. */
    public void clientSideCloseContainer() {
        boolean wasOpen = containerMenu != inventoryMenu;
        containerMenu = inventoryMenu;
        Minecraft minecraft = Minecraft.getInstance();
        if (wasOpen && minecraft.player == this) minecraft.setScreen(null);
    }
}
