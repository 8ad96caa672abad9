/*
 * Connects the mod to the game client through static handlers that the event bus calls; the class
 * keeps no state. At client setup it attaches the configuration screen to the mod's container. It
 * registers the six key mappings, binds each menu type to its screen constructor, and binds block
 * entity and entity types to their renderers. It also replaces the two announcement sounds with
 * copies played at the configured volume.
 */
package jp.peldabex.japanesepachislot.client;

import jp.peldabex.japanesepachislot.JapanesePachislotMod;
import jp.peldabex.japanesepachislot.PachislotClientConfig;
import jp.peldabex.japanesepachislot.brochure.BrochureScreen;
import jp.peldabex.japanesepachislot.brochure.SandBrochureRenderer;
import jp.peldabex.japanesepachislot.exchange.MedalExchangeAdminScreen;
import jp.peldabex.japanesepachislot.exchange.MedalExchangeScreen;
import jp.peldabex.japanesepachislot.prize.PrizeBuyerScreen;
import jp.peldabex.japanesepachislot.prize.PrizeClerkScreen;
import jp.peldabex.japanesepachislot.prize.PrizeExchangeAdminScreen;
import jp.peldabex.japanesepachislot.prize.PrizeExchangeScreen;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.entity.PaintingRenderer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.util.RandomSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/// クライアント側（画面・レンダラ・キーの登録）
@EventBusSubscriber(modid = "japanese_pachislot", value = Dist.CLIENT)
public final class PachislotClientEvents {
    private PachislotClientEvents() {
        // イベント登録だけを担当するため、ユーティリティクラスは初期化しない。
    }

    /// MOD の設定画面を Mods 画面から開けるようにする
    @SubscribeEvent
    public static void registerConfigScreen(FMLClientSetupEvent event) {
        // The container id has to match the modid given in @EventBusSubscriber. If no container is
        // found, orElseThrow makes client setup fail instead of quietly leaving out the config
        // screen.
        ModList.get()
                .getModContainerById("japanese_pachislot")
                .orElseThrow()
                .registerExtensionPoint(
                        IConfigScreenFactory.class,
                        ConfigurationScreen::new);
    }

    /// 告知音（サーバーから届く音も画面が鳴らす音も）を設定の音量で鳴らす
    @SubscribeEvent
    public static void applyAnnouncementVolume(PlaySoundEvent event) {
        // Both announcement sounds are always played at volume and pitch 1.0, so the copy takes
        // the configured percent as its volume and keeps everything else.
        SoundInstance sound = event.getSound();
        // Sounds are matched by location against the ids of the two registered announcement
        // sounds; every other sound, and a null one, passes through unchanged.
        if (sound != null && (sound.getLocation().equals(JapanesePachislotMod.ANNOUNCEMENT_ANVIL.getId())
                || sound.getLocation().equals(JapanesePachislotMod.ANNOUNCEMENT_EXPLOSION.getId()))) {
            // The copy keeps location, source, attenuation, position and relative flag, with
            // looping off and zero delay. Volume is the configured percent over 100, e.g. 50 gives
            // 0.5.
            event.setSound(new SimpleSoundInstance(sound.getLocation(), sound.getSource(),
                    PachislotClientConfig.ANNOUNCEMENT_VOLUME.get() / 100.0F, 1.0F, RandomSource.create(),
                    false, 0, sound.getAttenuation(), sound.getX(), sound.getY(), sound.getZ(), sound.isRelative()));
        }
    }

    /// キー設定画面にスロット操作の 6 キーを登録する
    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        // all() returns the static constants themselves, so the registered mappings are the same
        // objects held by PachislotKeyMappings.
        for (var key : PachislotKeyMappings.all()) {
            event.register(key);
        }
    }

    /// メニュータイプと GUI 画面を接続する
    /**
      各画面はサーバーから同期されたメニューが届くと開く。
     */
    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        // Each pair maps a menu type to a screen constructor, which the client calls with the
        // menu, player inventory and title when that menu is opened.
        event.register(
                JapanesePachislotMod.BROCHURE_MENU.get(),
                BrochureScreen::new);
        event.register(
                JapanesePachislotMod.PRIZE_BUYER_MENU.get(),
                PrizeBuyerScreen::new);
        event.register(
                JapanesePachislotMod.PRIZE_CLERK_MENU.get(),
                PrizeClerkScreen::new);
        event.register(
                JapanesePachislotMod.SLOT_MACHINE_MENU.get(),
                SlotMachineScreen::new);
        event.register(
                JapanesePachislotMod.MEDAL_EXCHANGE_MENU.get(),
                MedalExchangeScreen::new);
        event.register(
                JapanesePachislotMod.MEDAL_EXCHANGE_ADMIN_MENU.get(),
                MedalExchangeAdminScreen::new);
        event.register(
                JapanesePachislotMod.PRIZE_EXCHANGE_MENU.get(),
                PrizeExchangeScreen::new);
        event.register(
                JapanesePachislotMod.PRIZE_EXCHANGE_ADMIN_MENU.get(),
                PrizeExchangeAdminScreen::new);
        event.register(
                JapanesePachislotMod.SLOT_MACHINE_MAINTENANCE_MENU.get(),
                SlotMachineMaintenanceScreen::new);
    }

    /// ブロックエンティティレンダラとエンティティレンダラを登録する
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each provider is a constructor reference that receives the renderer provider context
        // when the renderer is created.
        event.registerBlockEntityRenderer(
                JapanesePachislotMod.PRIZE_SIGN_ENTITY.get(),
                PrizeSignRenderer::new);
        event.registerBlockEntityRenderer(
                JapanesePachislotMod.VISITOR_FLAG_ENTITY.get(),
                VisitorFlagRenderer::new);
        event.registerBlockEntityRenderer(
                JapanesePachislotMod.RAINBOW_SPEAKER_ENTITY.get(),
                RainbowSpeakerRenderer::new);
        event.registerBlockEntityRenderer(
                JapanesePachislotMod.PLACED_DOLLAR_BOX_ENTITY.get(),
                PlacedDollarBoxRenderer::new);
        event.registerBlockEntityRenderer(
                JapanesePachislotMod.AUTOMATIC_DOOR_ENTITY.get(),
                AutomaticDoorRenderer::new);
        // The entrance sign entity is drawn with the vanilla painting renderer.
        event.registerEntityRenderer(
                JapanesePachislotMod.ENTRANCE_SIGN_ENTITY.get(),
                PaintingRenderer::new);
        // 椅子の座席エンティティは見えないので、何も描かないレンダラを登録する
        event.registerEntityRenderer(
                JapanesePachislotMod.CHAIR_SEAT.get(),
                NoopRenderer::new);
        // The medal exchange block entity is drawn by SandBrochureRenderer.
        event.registerBlockEntityRenderer(
                JapanesePachislotMod.MEDAL_EXCHANGE_BLOCK_ENTITY.get(),
                SandBrochureRenderer::new);
        event.registerBlockEntityRenderer(
                JapanesePachislotMod.DATA_COUNTER_BLOCK_ENTITY.get(),
                DataCounterRenderer::new);
        // Slot machine and prize exchange block entities get their own renderers.
        event.registerBlockEntityRenderer(
                JapanesePachislotMod.SLOT_MACHINE_BLOCK_ENTITY.get(),
                SlotMachineBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(
                JapanesePachislotMod.PRIZE_EXCHANGE_BLOCK_ENTITY.get(),
                PrizeExchangeBlockEntityRenderer::new);
    }
}
