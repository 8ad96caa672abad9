/*
 * On each client tick, sends a LeaveSeat request to the server when jump goes from released to
 * pressed while the player rides a ChairSeatEntity and no screen is open. jumpDown holds the
 * previous tick's key state, so holding jump sends one request per press.
 */
package jp.peldabex.japanesepachislot.client;

import jp.peldabex.japanesepachislot.chair.ChairNetworking;
import jp.peldabex.japanesepachislot.chair.ChairSeatEntity;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/// 椅子クライアント操作: ジャンプで離席要求
@EventBusSubscriber(modid = "japanese_pachislot", value = Dist.CLIENT)
public final class ChairClientEvents {
    private static boolean jumpDown;

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        var minecraft = Minecraft.getInstance();
        var down = minecraft.options.keyJump.isDown();
        if (minecraft.player != null
                && minecraft.screen == null
                && down
                && !jumpDown
                && minecraft.player.getVehicle() instanceof ChairSeatEntity) {
            PacketDistributor.sendToServer(new ChairNetworking.LeaveSeat());
        }
        // This is stored even when the other conditions fail, so a press that began while a screen
        // was open does not trigger when the screen closes.
        jumpDown = down;
    }
}
