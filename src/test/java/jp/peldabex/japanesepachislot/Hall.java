package jp.peldabex.japanesepachislot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Test helper: a fresh single-player game in the stand-in host with the mod loaded, driven the way a
 * player drives the game (hold an item, right-click a block face, left-click, wait ticks).
 */
public final class Hall {
    public final MinecraftServer server = MinecraftServer.startIntegrated();
    public final ServerLevel level = server.overworld();
    /** The player at this machine's client, standing south of the origin and facing north. */
    public final ServerPlayer player = join("Player", true);

    public Hall() {
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                level.setBlock(new BlockPos(x, -1, z), Blocks.IRON_BLOCK.defaultBlockState(), 3);
            }
        }
    }

    public ServerPlayer join(String name, boolean client) {
        ServerPlayer joined = server.addPlayer(name, client);
        joined.moveTo(0.5, 0, 3.5, 180, 0);
        return joined;
    }

    public static Minecraft client() {
        return Minecraft.getInstance();
    }

    /** Draws a frame of the open screen, whose backdrop the host lays once a frame. */
    public static GuiGraphics frame() {
        GuiGraphics graphics = new GuiGraphics();
        client().screen.render(graphics, 0, 0, 0);
        assertEquals(1, Collections.frequency(graphics.textures, Screen.INWORLD_MENU_BACKGROUND), "backdrops in one frame");
        return graphics;
    }

    public ItemStack hold(ServerPlayer who, ItemLike item, int count) {
        ItemStack stack = new ItemStack(item, count);
        who.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    /** Right-clicks the given face of the block at pos with what the player holds. */
    public InteractionResult use(ServerPlayer who, BlockPos pos, Direction face) {
        Vec3 hit = Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        return who.gameMode.useItemOn(who, level, who.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(hit, face, pos, false));
    }

    public InteractionResult use(ServerPlayer who, BlockPos pos) {
        return use(who, pos, Direction.SOUTH);
    }

    /** Places one of the item at pos by clicking the top of the block below, facing the way the player faces. */
    public InteractionResult place(ServerPlayer who, ItemLike item, BlockPos pos) {
        hold(who, item, 1);
        return use(who, pos.below(), Direction.UP);
    }

    public boolean breakBlock(ServerPlayer who, BlockPos pos) {
        return who.gameMode.handleBlockBreakAction(pos, Direction.SOUTH);
    }

    public void ticks(int count) {
        for (int i = 0; i < count; i++) server.tickServer();
    }

    /** Clicks, with the mouse, the widget of the open screen whose text reads label. */
    public static void press(String label) {
        Minecraft mc = client();
        net.minecraft.client.gui.components.AbstractWidget widget = mc.screen.children().stream()
                .filter(w -> w.getMessage().getString().equals(label)).findFirst()
                .orElseThrow(() -> new AssertionError("no widget " + label));
        mc.mouseHandler.onMove(0, widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0);
        mc.mouseHandler.onPress(0, 0, com.mojang.blaze3d.platform.InputConstants.PRESS, 0);
        mc.mouseHandler.onPress(0, 0, com.mojang.blaze3d.platform.InputConstants.RELEASE, 0);
    }

    /** A left (0) or right (1) click on a slot of the client's open menu, as its screen sends it. */
    public static void clickSlot(int slot, int button) {
        Minecraft mc = client();
        mc.gameMode.handleInventoryMouseClick(mc.player.containerMenu.containerId, slot, button,
                net.minecraft.world.inventory.ClickType.PICKUP, mc.player);
    }

    /** Clicks, with the mouse, the n-th (from 0) widget of the open screen whose text reads label. */
    public static void press(String label, int n) {
        Minecraft mc = client();
        net.minecraft.client.gui.components.AbstractWidget widget = mc.screen.children().stream()
                .filter(w -> w.getMessage().getString().equals(label)).skip(n).findFirst()
                .orElseThrow(() -> new AssertionError("no widget " + label + " #" + n));
        mc.mouseHandler.onMove(0, widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0);
        mc.mouseHandler.onPress(0, 0, com.mojang.blaze3d.platform.InputConstants.PRESS, 0);
        mc.mouseHandler.onPress(0, 0, com.mojang.blaze3d.platform.InputConstants.RELEASE, 0);
    }
}
