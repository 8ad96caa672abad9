// Stand-in for Minecraft's MultiPlayerGameMode (not the game's code): sends the client's menu clicks to the server player's open menu, as the game's packets would.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

import org.jetbrains.annotations.Nullable;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** A menu button: the server runs clickMenuButton on its open menu when the ids match, then syncs. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        ServerPlayer player = serverPlayer();
        AbstractContainerMenu menu = serverMenu(player, containerId);
        if (menu == null) return;
        menu.clickMenuButton(player, buttonId);
        menu.broadcastChanges();
    }

    /** A click on a slot: the server runs clicked on its open menu when the ids match, then syncs. */
    public void handleInventoryMouseClick(int containerId, int slotId, int mouseButton, ClickType clickType, Player clientPlayer) {
        ServerPlayer player = serverPlayer();
        AbstractContainerMenu menu = serverMenu(player, containerId);
        if (menu == null) return;
        menu.clicked(slotId, mouseButton, clickType, player);
        menu.broadcastChanges();
    }

    @Nullable
    private ServerPlayer serverPlayer() {
        MinecraftServer server = MinecraftServer.current();
        if (server == null || minecraft.player == null) return null;
        return server.getPlayerList().getPlayer(minecraft.player.getUUID());
    }

    /** The server drops a click for a menu that is no longer open or no longer valid for the player, and every click from a spectator. */
    @Nullable
    private static AbstractContainerMenu serverMenu(@Nullable ServerPlayer player, int containerId) {
        if (player == null || player.isSpectator()) return null;
        AbstractContainerMenu menu = player.containerMenu;
        if (menu == null || menu.containerId != containerId || !menu.stillValid(player)) return null;
        return menu;
    }
}
