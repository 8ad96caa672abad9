// Stand-in for Minecraft's MenuScreens (not the game's code): which screen each menu type opens on the client, and opening it.
package net.minecraft.client.gui.screens;

import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

import org.slf4j.Logger;

public class MenuScreens {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    private MenuScreens() {
    }

    /** Called by RegisterMenuScreensEvent.register; a menu type takes one screen. */
    public static <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void register(
            MenuType<? extends M> type, ScreenConstructor<M, U> constructor) {
        if (SCREENS.putIfAbsent(type, constructor) != null) {
            throw new IllegalStateException("Duplicate screen registration for menu type " + type);
        }
    }

    /**
     * Opens the screen registered for the menu type over the client's open menu, which the host's
     * openMenu has already built and put on the local player.
     */
    @SuppressWarnings("unchecked")
    public static <T extends AbstractContainerMenu> void create(MenuType<T> type, Minecraft minecraft, int containerId, Component title) {
        ScreenConstructor<T, ?> constructor = (ScreenConstructor<T, ?>) SCREENS.get(type);
        if (constructor == null) {
            LOGGER.warn("No screen registered for menu type {}", type);
            return;
        }
        constructor.fromPacket(title, minecraft, containerId);
    }

    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen & MenuAccess<T>> {
        U create(T menu, Inventory inventory, Component title);

        @SuppressWarnings("unchecked")
        default void fromPacket(Component title, Minecraft minecraft, int containerId) {
            if (minecraft.player == null || minecraft.player.containerMenu == null
                    || minecraft.player.containerMenu.containerId != containerId) {
                LOGGER.warn("No client menu with id {} to open a screen for", containerId);
                return;
            }
            T menu = (T) minecraft.player.containerMenu;
            minecraft.setScreen(create(menu, minecraft.player.getInventory(), title));
        }
    }
}
