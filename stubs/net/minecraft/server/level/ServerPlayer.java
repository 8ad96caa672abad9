// Stand-in for Minecraft's ServerPlayer (not the game's code): the server's player, opening and closing menus and mirroring them to the client.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import org.jetbrains.annotations.Nullable;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    public ServerGamePacketListenerImpl connection;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
        this.connection = new ServerGamePacketListenerImpl(server, this);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    /** The client's player when this server player is the one playing on the client, else null. */
    @Nullable
    public LocalPlayer clientPlayer() {
        LocalPlayer local = Minecraft.getInstance().player;
        return local != null && local.getUUID().equals(getUUID()) ? local : null;
    }

    /**
     * Closes the open menu, builds the provider's menu, writes the extra data and, for the client's
     * player, builds the client menu from that data and opens its screen.
     */
    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        extraDataWriter.accept(buf);
        containerMenu = menu;
        LocalPlayer local = clientPlayer();
        if (local != null) {
            AbstractContainerMenu clientMenu = menu.getType().create(containerCounter, local.getInventory(), buf);
            local.containerMenu = clientMenu;
            menu.clientCopy = clientMenu;
            menu.broadcastChanges();
            MenuScreens.create(menu.getType(), Minecraft.getInstance(), containerCounter, provider.getDisplayName());
        }
        return OptionalInt.of(containerCounter);
    }

    /** Closes the server menu and the client's screen and menu. */
    @Override
    public void closeContainer() {
        doCloseContainer();
        LocalPlayer local = clientPlayer();
        if (local != null) local.clientSideCloseContainer();
    }

    /** The server half of closing: the menu's removed, then back to the inventory menu. */
    public void doCloseContainer() {
        AbstractContainerMenu open = containerMenu;
        containerMenu = inventoryMenu;
        if (open != inventoryMenu) open.removed(this);
    }

    /** Inventory ticks, closing a menu that is no longer valid, then syncing the open menu. */
    @Override
    public void tick() {
        super.tick();
        if (containerMenu != inventoryMenu && !containerMenu.stillValid(this)) closeContainer();
        containerMenu.broadcastChanges();
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, serverLevel(), this, getPermissionLevel(), getGameProfile().getName());
    }
}
