/*
 * Tests client-side settings against a slot machine placed at the origin. It opens the mod's
 * config screen through the mod container's IConfigScreenFactory and checks that the announcement
 * volume scales both the screen's sounds and the server's. It also checks that a rebound lever key
 * pulls the lever, and that every registered name of the mod has a translation. sitAndBet is the
 * shared route into the play screen. The volume and the lever binding are static settings, so
 * restoreSettings puts them back after every test.
 */
package jp.peldabex.japanesepachislot.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Stream;

import com.mojang.blaze3d.platform.InputConstants;

import jp.peldabex.japanesepachislot.Hall;
import jp.peldabex.japanesepachislot.JapanesePachislotMod;
import jp.peldabex.japanesepachislot.PachislotClientConfig;
import jp.peldabex.japanesepachislot.slot.SlotGameState;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The client config (from the Mods list) and the rebindable slot keys, at a slot machine in a hall. */
class ClientSettingsTest {
    private static final BlockPos POS = BlockPos.ZERO;
    /**
     * JUnit makes a new instance for each test by default, so each test gets a fresh Hall with its
     * own machine.
     */
    private final Hall hall = new Hall();

    ClientSettingsTest() {
        hall.place(hall.player, JapanesePachislotMod.SLOT_MACHINE_ITEM.get(), POS);
        // Clearing the recorded sounds makes the counts in played() start at zero for this test.
        Hall.client().getSoundManager().played.clear();
    }

    @AfterEach
    void restoreSettings() {
        PachislotClientConfig.ANNOUNCEMENT_VOLUME.set(100);
        // Resets to the mapping's own default instead of a fixed key, so this stays correct if the
        // default binding changes.
        PachislotKeyMappings.LEVER.setKey(PachislotKeyMappings.LEVER.getDefaultKey());
    }

    /** Sits down at the machine with medals in hand and inserts three (a full bet). */
    private SlotMachineScreen sitAndBet() {
        hall.hold(hall.player, JapanesePachislotMod.SLOT_COIN.get(), 64);
        hall.use(hall.player, POS);
        for (int i = 0; i < 3; i++) Hall.press("メダル投入");
        hall.ticks(1);
        // The cast throws ClassCastException if the use above did not open the play screen.
        return (SlotMachineScreen) Hall.client().screen;
    }

    private static void key(int key, int action) {
        // The arguments are window, key, scancode, action and modifiers; the client tick after
        // them lets the key mappings react to the press.
        Hall.client().keyboardHandler.keyPress(0, key, 0, action, 0);
        Hall.client().tick();
    }

    private static List<SoundInstance> played(SoundEvent sound) {
        // Sounds are matched by location only, so announcement sounds from the screen and from the
        // server both count.
        return Hall.client().getSoundManager().played.stream().filter(s -> s.getLocation().equals(sound.getLocation())).toList();
    }

    @Test
    void announcementVolumeScalesTheScreensAndTheServersAnnouncementSounds() throws InterruptedException {
        var container = ModList.get().getModContainerById("japanese_pachislot").orElseThrow();
        Hall.client().setScreen(container.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(container, null));
        var graphics = new GuiGraphics();
        Hall.client().screen.render(graphics, 0, 0, 0);
        // The supplier prints every drawn string when the assertion fails; 60 and 100 are the
        // values shown before any change.
        assertTrue(graphics.strings.containsAll(List.of("リール描画FPS上限: 60", "告知音の音量: 100")), graphics.strings::toString);
        Hall.client().setScreen(null);

        // Test mode with premium 9: every stop press plays the announcement on the screen, the third stop's
        // release makes the server announce.
        hall.hold(hall.player, JapanesePachislotMod.MAINTENANCE_KEY.get(), 1);
        // Sneaking with the maintenance key makes the use reach the machine's settings; sneaking
        // is turned off right after, so sitAndBet's use sits down normally.
        hall.player.setShiftKeyDown(true);
        hall.use(hall.player, POS);
        hall.player.setShiftKeyDown(false);
        Hall.press("切替");
        Hall.press("閉じる");
        SlotMachineScreen screen = sitAndBet();
        for (int i = 0; i < 9; i++) Hall.press("▲");
        // Set after betting and before the lever, so every screen announcement in this game uses
        // half volume.
        PachislotClientConfig.ANNOUNCEMENT_VOLUME.set(50);
        key(InputConstants.KEY_SPACE, InputConstants.PRESS);
        for (int stop : new int[] {InputConstants.KEY_LEFT, InputConstants.KEY_DOWN, InputConstants.KEY_RIGHT}) {
            Thread.sleep(120);
            hall.ticks(2);
            key(stop, InputConstants.PRESS);
        }
        SoundEvent anvil = JapanesePachislotMod.ANNOUNCEMENT_ANVIL.get();
        SoundEvent explosion = JapanesePachislotMod.ANNOUNCEMENT_EXPLOSION.get();
        assertEquals(3, played(anvil).size());
        assertEquals(3, played(explosion).size());
        // Each screen-played anvil is relative, not placed in the world, and has volume 0.5, which
        // is 50 of 100.
        assertTrue(played(anvil).stream().allMatch(s -> s.getVolume() == 0.5F && s.isRelative()));
        // Dropping the volume to 0 before the release tells the server's anvil (volume 0) apart
        // from the three screen ones (0.5).
        PachislotClientConfig.ANNOUNCEMENT_VOLUME.set(0);
        key(InputConstants.KEY_RIGHT, InputConstants.RELEASE);
        assertEquals(4, played(explosion).size());
        SoundInstance fromServer = played(anvil).getLast();
        assertEquals(0.0F, fromServer.getVolume());
        // The server's sound is positioned at the machine's block centre, so x = 0 + 0.5.
        assertEquals(POS.getX() + 0.5, fromServer.getX());
        // The coin insert sound keeps 0.8, so the announcement volume does not touch other sounds.
        assertEquals(0.8F, played(JapanesePachislotMod.COIN_INSERT_SOUND.get()).getFirst().getVolume());
        assertEquals(screen, Hall.client().screen);
    }

    @Test
    void aReboundLeverKeyPullsTheLeverFromThePlayScreen() {
        KeyMapping lever = ModLoader.getKeyMappings().stream()
                .filter(k -> k.getName().equals("key.japanese_pachislot.lever")).findFirst().orElseThrow();
        assertEquals("key.categories.japanese_pachislot", lever.getCategory());
        // With the lever bound to key code 76, the space press below leaves the state at BET_READY
        // and only key 76 starts the spin.
        lever.setKey(InputConstants.Type.KEYSYM.getOrCreate(76));
        SlotMachineScreen screen = sitAndBet();
        key(InputConstants.KEY_SPACE, InputConstants.PRESS);
        hall.ticks(1);
        assertEquals(SlotGameState.BET_READY, screen.getMenu().getGameState());
        key(76, InputConstants.PRESS);
        hall.ticks(1);
        assertEquals(SlotGameState.SPINNING, screen.getMenu().getGameState());
    }

    @Test
    void everyNameOfTheModsBlocksItemsEntitiesAndKeysIsTranslated() {
        String mod = "japanese_pachislot";
        // Gathers translation keys from four sources: the mod's block and item description ids,
        // "entity.<mod>.<path>" for its entity types, and every key mapping's name and category.
        List<String> missing = Stream.of(
                BuiltInRegistries.BLOCK.keySet().stream().filter(id -> id.getNamespace().equals(mod))
                        .map(id -> BuiltInRegistries.BLOCK.get(id).getDescriptionId()),
                BuiltInRegistries.ITEM.keySet().stream().filter(id -> id.getNamespace().equals(mod))
                        .map(id -> BuiltInRegistries.ITEM.get(id).getDescriptionId()),
                BuiltInRegistries.ENTITY_TYPE.keySet().stream().filter(id -> id.getNamespace().equals(mod))
                        .map(id -> "entity." + mod + "." + id.getPath()),
                ModLoader.getKeyMappings().stream().flatMap(k -> Stream.of(k.getName(), k.getCategory())))
                .flatMap(keys -> keys).filter(key -> !Language.getInstance().has(key)).toList();
        // Comparing with an empty list makes a failure print exactly the untranslated keys.
        assertEquals(List.of(), missing);
    }
}
