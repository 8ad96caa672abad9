/*
 * Tests the maintenance key on a slot machine placed at MACHINE. A sneaking use of the key on the
 * upper half opens a panel, which the tests drive by pressing buttons by their label. The panel
 * writes the setting, music volume and reel validation switches to the block entity. It is refused
 * while another player holds the machine or has bet, and it closes when the key leaves the hand.
 * Switching test mode on in the panel lets the play screen force a bonus premium by id before the
 * lever is pulled.
 */
package jp.peldabex.japanesepachislot.menu;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import jp.peldabex.japanesepachislot.Hall;
import jp.peldabex.japanesepachislot.JapanesePachislotMod;
import jp.peldabex.japanesepachislot.client.SlotMachineMaintenanceScreen;
import jp.peldabex.japanesepachislot.item.DollarBoxItem;
import jp.peldabex.japanesepachislot.slot.BonusPremium;
import jp.peldabex.japanesepachislot.slot.SlotBonusType;
import jp.peldabex.japanesepachislot.slot.SlotGameState;
import jp.peldabex.japanesepachislot.slot.SlotMachineBlockEntity;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The maintenance key's panel on a slot machine, and the test-mode controls of the play screen. */
class SlotMachineMaintenanceTest {
    private static final BlockPos MACHINE = new BlockPos(0, 0, 1);
    private final Hall hall = new Hall();
    private final SlotMachineBlockEntity machine;

    SlotMachineMaintenanceTest() {
        hall.place(hall.player, JapanesePachislotMod.SLOT_MACHINE_ITEM.get(), MACHINE);
        // The block entity is at the placed position, not at the upper half that the key is used
        // on.
        machine = (SlotMachineBlockEntity) hall.level.getBlockEntity(MACHINE);
    }

    /** Sneak-right-clicks the machine's upper half with the maintenance key. */
    private void useKey() {
        hall.hold(hall.player, JapanesePachislotMod.MAINTENANCE_KEY.get(), 1);
        hall.player.setShiftKeyDown(true);
        hall.use(hall.player, MACHINE.above());
        hall.player.setShiftKeyDown(false);
    }

    private static List<String> screenText() {
        // Renders the current screen into a fresh GuiGraphics and returns the strings it drew, so
        // labels and values can be matched.
        GuiGraphics graphics = new GuiGraphics();
        Hall.client().screen.render(graphics, 0, 0, 0);
        return graphics.strings;
    }

    private static String lastActionBar(ServerPlayer player) {
        // Only the newest action bar message is read, so earlier messages to the same player don't
        // interfere.
        return player.actionBar.getLast().getString();
    }

    private static void giveMedals(ServerPlayer player) {
        ItemStack box = new ItemStack(JapanesePachislotMod.DOLLAR_BOX.get());
        DollarBoxItem.setMedalCount(box, 50);
        // Slot 8 gets a 50-medal box so the player has medals to bet.
        player.getInventory().items.set(8, box);
    }

    @Test
    void keyOpensThePanelAndItsButtonsChangeTheMachine() {
        useKey();
        assertInstanceOf(SlotMachineMaintenanceScreen.class, Hall.client().screen);
        // Eight ▼ presses and one - press are expected to leave setting 1 and volume 40; the 切替
        // buttons at index 2 and 3 turn reel prediction off and strict validation on.
        for (int i = 0; i < 8; i++) Hall.press("▼");
        Hall.press("-");
        Hall.press("切替", 2);
        Hall.press("切替", 3);
        assertEquals(List.of(1, 40, false, true), List.of(machine.getSetting(), machine.getBonusMusicVolume(),
                machine.isClientReelPredictionEnabled(), machine.isStrictReelValidationEnabled()));
        // Setting 1 of the default machine's data: 94.7 %, BIG 1/287.5, REG 1/409.7.
        assertTrue(screenText().containsAll(List.of("1", "機械割  94.7 %", "BIG  1 / 287.5", "REG  1 / 409.7", "40 %")));
        // Closing the panel also releases the machine, so no player stays active.
        Hall.press("閉じる");
        assertNull(Hall.client().screen);
        assertNull(machine.getActivePlayerUUID());
    }

    @Test
    void panelIsRefusedWhileHeldOrBetAndClosesWhenTheKeyLeavesTheHand() {
        ServerPlayer rival = hall.join("Rival", false);
        giveMedals(rival);
        // The rival opens the machine first, so the key is refused with machine_in_use.
        hall.use(rival, MACHINE.above());
        useKey();
        assertEquals(Component.translatable("message.japanese_pachislot.machine_in_use").getString(), lastActionBar(hall.player));
        // After the rival inserts a coin, the refusal changes to maintenance_unavailable and no
        // panel opens.
        rival.containerMenu.clickMenuButton(rival, SlotMachineMenu.INSERT_ONE_COIN_BUTTON);
        useKey();
        assertEquals(Component.translatable("message.japanese_pachislot.maintenance_unavailable").getString(), lastActionBar(hall.player));
        assertNull(Hall.client().screen);

        // Once the rival leaves, the panel opens; emptying the hand and ticking once closes it and
        // frees the machine.
        rival.closeContainer();
        useKey();
        assertInstanceOf(SlotMachineMaintenanceScreen.class, Hall.client().screen);
        hall.hold(hall.player, Items.AIR, 0);
        hall.ticks(1);
        assertNull(Hall.client().screen);
        assertNull(machine.getActivePlayerUUID());
    }

    /** Test mode on in the panel, then the play screen: coins, premium ▲ up to the id, lever. */
    private void forcePremiumAndPullTheLever(int id) {
        useKey();
        // The first 切替 switches test mode on, shown as TEST in place of the payout rate, with BIG
        // and REG at 1 / 10.0.
        Hall.press("切替");
        assertTrue(screenText().containsAll(List.of("機械割  TEST", "BIG  1 / 10.0", "REG  1 / 10.0")));
        Hall.press("閉じる");
        hall.hold(hall.player, Items.AIR, 0);
        giveMedals(hall.player);
        // A plain use with an empty hand opens the play screen instead of the panel.
        hall.use(hall.player, MACHINE.above());
        for (int i = 0; i < id; i++) Hall.press("▲");
        // Three coin presses place the bet before the space key pulls the lever.
        for (int i = 0; i < 3; i++) Hall.press(Component.translatable("button.japanese_pachislot.coin_slot").getString());
        hall.ticks(1);
        Hall.client().keyboardHandler.keyPress(0, InputConstants.KEY_SPACE, 0, InputConstants.PRESS, 0);
    }

    @Test
    void testModeForcesAPremiumBigAndSkipsIt() {
        forcePremiumAndPullTheLever(11); // announced at lever-on
        // Premium 11 is forced on a BIG, and the reels start spinning.
        assertEquals(SlotGameState.SPINNING, machine.getGameState());
        assertEquals(SlotBonusType.BIG, machine.getBonusType());
        assertEquals(BonusPremium.byId(11), machine.getBonusPremium());
        // The client copy must show the chance lamp lit and must match the server's premium and
        // event tick.
        SlotMachineBlockEntity copy = (SlotMachineBlockEntity) Hall.client().level.getBlockEntity(MACHINE);
        assertTrue(copy.isChanceLampLit());
        assertEquals(List.of(machine.getBonusPremium(), machine.getBonusPremiumEventTick()),
                List.of(copy.getBonusPremium(), copy.getBonusPremiumEventTick()));
        hall.ticks(1);
        // Skipping clears the held bonus flag and returns the machine to IDLE.
        Hall.press("スキップ");
        assertNull(machine.getHeldBonusFlag());
        assertEquals(SlotGameState.IDLE, machine.getGameState());
    }

    @Test
    void premiumIsRefusedOutsideTestModeAndDuringASpin() {
        var gameMode = Hall.client().gameMode;
        hall.hold(hall.player, Items.AIR, 0);
        hall.use(hall.player, MACHINE.above());
        // Outside test mode, the ▲ button is sent straight to the menu and leaves the forced id at
        // 0.
        gameMode.handleInventoryButtonClick(hall.player.containerMenu.containerId, SlotMachineMenu.PREMIUM_ID_UP_BUTTON);
        assertEquals(0, machine.getForcedPremiumId());
        Hall.client().screen.onClose();

        forcePremiumAndPullTheLever(2);
        // During the spin a further ▲ is refused, so the id stays at 2.
        gameMode.handleInventoryButtonClick(hall.player.containerMenu.containerId, SlotMachineMenu.PREMIUM_ID_UP_BUTTON);
        assertEquals(2, machine.getForcedPremiumId());
    }
}
