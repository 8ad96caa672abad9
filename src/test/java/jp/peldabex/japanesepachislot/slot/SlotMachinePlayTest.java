/*
 * Plays a placed slot machine end to end: real key presses, mouse clicks and scrolls on the play
 * screen, plus button packets sent as the screen would send them. Results are read from the synced
 * SlotMachineMenu, the server's block entity and the player's dollar box. sit must run first,
 * because it sets machine and box and opens the screen that menu(), click and stop use.
 * seedNextLever repeats the lever's own use of the random source to find a seed that makes the
 * next lever draw a chosen flag.
 */
package jp.peldabex.japanesepachislot.slot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import jp.peldabex.japanesepachislot.Hall;
import jp.peldabex.japanesepachislot.JapanesePachislotMod;
import jp.peldabex.japanesepachislot.client.SlotMachineScreen;
import jp.peldabex.japanesepachislot.item.DollarBoxItem;
import jp.peldabex.japanesepachislot.menu.SlotMachineMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** Slot machine play from a right-click on a placed machine, with the play screen's own buttons and keys. */
class SlotMachinePlayTest {
    /**
     * The machine is two blocks tall, and the tests right-click or break its top at POS.above().
     */
    private static final BlockPos POS = new BlockPos(0, 0, 1);
    private final Hall hall = new Hall();
    private final Minecraft mc = Hall.client();
    private SlotMachineBlockEntity machine;
    private ItemStack box;

    /** Places a machine, gives the player a dollar box holding medals, and right-clicks the machine's top. */
    private SlotMachineScreen sit(int medals) {
        hall.place(hall.player, JapanesePachislotMod.SLOT_MACHINE_ITEM.get(), POS);
        machine = (SlotMachineBlockEntity) hall.level.getBlockEntity(POS);
        box = new ItemStack(JapanesePachislotMod.DOLLAR_BOX.get());
        DollarBoxItem.setMedalCount(box, medals);
        // The box always goes into inventory slot 9, and the tests keep the same ItemStack in box
        // to read its medal count later.
        hall.player.getInventory().items.set(9, box);
        return reopen();
    }

    private SlotMachineScreen reopen() {
        // The right-click is made with an empty main hand.
        hall.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        hall.use(hall.player, POS.above());
        hall.ticks(1);
        return assertInstanceOf(SlotMachineScreen.class, mc.screen);
    }

    private SlotMachineMenu menu() {
        return ((SlotMachineScreen) mc.screen).getMenu();
    }

    private void key(int key) {
        // A press and a release, then one tick so the server handles whatever the screen sent.
        mc.keyboardHandler.keyPress(0, key, 0, InputConstants.PRESS, 0);
        mc.keyboardHandler.keyPress(0, key, 0, InputConstants.RELEASE, 0);
        hall.ticks(1);
    }

    /** Screen widgets in the order the play screen adds them: coin slot, MAX BET, lever, premium up/down, skip, stops. */
    private void click(int widget) {
        AbstractWidget button = mc.screen.children().get(widget);
        // Moves the pointer one pixel inside the widget's top-left corner so the click lands on
        // it.
        mc.mouseHandler.onMove(0, button.getX() + 1, button.getY() + 1);
        mc.mouseHandler.onPress(0, 0, InputConstants.PRESS, 0);
        mc.mouseHandler.onPress(0, 0, InputConstants.RELEASE, 0);
        hall.ticks(1);
    }

    /** Scrolls the wheel over the coin slot: one coin per notch, at most 16 a turn. */
    private void scrollCoins(int coins) {
        AbstractWidget slot = mc.screen.children().get(0);
        mc.mouseHandler.onMove(0, slot.getX() + 1, slot.getY() + 1);
        // 53 coins, for example, are sent as scrolls of 16, 16, 16 and 5, with a tick after each.
        for (; coins > 0; coins -= 16) {
            mc.mouseHandler.onScroll(0, 0, Math.min(16, coins));
            hall.ticks(1);
        }
    }

    /** The client's button packet, as the screen sends it. */
    private void send(int buttonId) {
        // Goes through the client's game mode with the open menu's container id, as the play
        // screen does.
        mc.gameMode.handleInventoryButtonClick(menu().containerId, buttonId);
    }

    /** Seeds the level's random so that the next lever draws a flag the test wants (lever: first-stop roll, then the flag). */
    private void seedNextLever(Predicate<GameFlagDefinition> wanted) {
        // Tries seeds from 0 upward with no upper bound. A seed fits when the first nextInt(4) is
        // nonzero and the next draw, at the machine's setting and BET 3, gives the wanted flag.
        for (long seed = 0; ; seed++) {
            RandomSource random = RandomSource.create(seed);
            if (random.nextInt(4) != 0 && wanted.test(GameFlagTable.draw(random, machine.getSetting(), false, false, 3))) {
                hall.level.getRandom().setSeed(seed);
                return;
            }
        }
    }

    /** Stops a reel through the stop packet (pressing again after a premium freeze refuses it), then releases it. */
    private void stop(SlotReel reel, int position) {
        // Sends the stop at most 20 times while the reel's bit is not yet set in the stopped mask,
        // waiting 10 ticks after each refused attempt.
        for (int tries = 0; tries < 20 && (menu().getStoppedReelMask() & 1 << reel.index()) == 0; tries++) {
            send(SlotMachineMenu.encodeStopButton(reel, position, 0, menu().getNextStopSequence(), 0));
            if ((menu().getStoppedReelMask() & 1 << reel.index()) == 0) hall.ticks(10);
        }
        // The release is sent whether or not the stop was taken.
        send(SlotMachineMenu.THIRD_STOP_RELEASE_BUTTON);
    }

    private void waitWhile(Predicate<SlotMachineMenu> condition) {
        // Gives up silently after 400 ticks; a stuck state then shows up in the next assertion.
        for (int tick = 0; tick < 400 && condition.test(menu()); tick++) hall.ticks(1);
    }

    private static int coins(ServerPlayer player) {
        // Counts only the main inventory list, not the off hand or armour.
        return player.getInventory().items.stream().filter(s -> s.is(JapanesePachislotMod.SLOT_COIN.get())).mapToInt(ItemStack::getCount).sum();
    }

    @Test
    void rightClickClaimsTheMachineAndOpensItsPlayScreen() {
        hall.level.getRandom().setSeed(7);
        SlotMachineScreen screen = sit(100);
        // The level random was seeded with 7, so the setting must come from the first nextInt(100)
        // of a source seeded with 7.
        assertEquals(PlacementSettingLottery.settingForRoll(RandomSource.create(7).nextInt(100)), machine.getSetting());
        assertEquals(hall.player.getUUID(), machine.getActivePlayerUUID());
        assertEquals(POS, assertInstanceOf(SlotMachineMenu.class, hall.player.containerMenu).getMachinePos());
        assertEquals(POS, screen.getMenu().getMachinePos());
        GuiGraphics graphics = Hall.frame();
        assertTrue(graphics.strings.containsAll(List.of("CREDIT", "COUNT", "PAYOUT", "000 G", "00 B")), graphics.strings.toString());
    }

    @Test
    void coinSlotTakesMedalsFromTheBoxThenLooseCoinsAndSaysWhenThereAreNone() {
        sit(2);
        hall.player.getInventory().items.set(10, new ItemStack(JapanesePachislotMod.SLOT_COIN.get(), 1));
        // The box's 2 and the one loose coin make three bets; the fourth click finds no medals and
        // posts a message.
        for (int i = 0; i < 4; i++) click(0);
        assertEquals(3, menu().getBetAmount());
        assertEquals(SlotGameState.BET_READY, menu().getGameState());
        assertEquals(0, DollarBoxItem.getMedalCount(box));
        assertEquals(0, coins(hall.player));
        assertTrue(hall.player.messages.getLast().getString().startsWith("投入できるメダルが見つかりません"));
    }

    @Test
    void betKeysMoveCreditIntoTheBetAndOneBetGivesTwoBack() {
        sit(60);
        // Five coins go 3 to the bet and 2 to credit.
        scrollCoins(5);
        assertEquals(2, menu().getCredit());
        key(InputConstants.KEY_LCONTROL);
        assertEquals(1, menu().getBetAmount());
        // Dropping the bet from 3 to 1 returns 2 to credit (2 + 2 = 4), and max bet takes 2 back
        // out (4 - 2 = 2).
        assertEquals(4, menu().getCredit());
        key(InputConstants.KEY_LSHIFT);
        assertEquals(3, menu().getBetAmount());
        assertEquals(2, menu().getCredit());
        // With credit at 49 only one of the two medals fits; the other goes back into the box.
        scrollCoins(47);
        assertEquals(49, menu().getCredit());
        key(InputConstants.KEY_LCONTROL);
        assertEquals(50, menu().getCredit());
        // Sixty medals, less 5 + 47 scrolled in, plus the 1 returned medal that did not fit,
        // leaves 9.
        assertEquals(60 - 52 + 1, DollarBoxItem.getMedalCount(box));
    }

    @Test
    void leverAndStopKeysPlayAGameWhosePayoutGoesIntoTheBoxWhenCreditIsFull() {
        sit(100);
        // Three of the 53 coins go to the bet and 50 to credit, which is already at the 50 cap.
        scrollCoins(53);
        assertEquals(50, menu().getCredit());
        seedNextLever(flag -> flag == GameFlagTable.BELL);
        key(InputConstants.KEY_SPACE);
        assertEquals(SlotGameState.SPINNING, menu().getGameState());
        // Stops the reels with the left, down and right arrow keys in that order, letting real
        // time pass before each key.
        for (int stopKey : new int[] {InputConstants.KEY_LEFT, InputConstants.KEY_DOWN, InputConstants.KEY_RIGHT}) {
            try {
                Thread.sleep(110);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            hall.ticks(1);
            key(stopKey);
        }
        waitWhile(m -> m.getGameState() != SlotGameState.BET_READY);
        assertEquals(8, menu().getPayout());
        assertEquals(50, menu().getCredit());
        // With credit full, the whole 8-medal payout goes to the box: 100 - 53 + 8 = 55.
        assertEquals(100 - 53 + 8, DollarBoxItem.getMedalCount(box));
        assertEquals(1, menu().getGameCount());
        GuiGraphics graphics = new GuiGraphics();
        mc.screen.render(graphics, 0, 0, 0);
        assertTrue(graphics.strings.containsAll(List.of("050", "008", "001 G")), graphics.strings.toString());
    }

    /** Draws a BIG at the lever, then aims each stop so that the held bonus's symbols land on its target line. */
    private void holdABigAndLineItUp() {
        sit(200);
        scrollCoins(3);
        // The FLAG_A seed only affects the first lever; later games keep playing until the held
        // bonus is lined up, with at most ten tries.
        seedNextLever(flag -> flag == GameFlagTable.FLAG_A);
        for (int game = 0; game < 10; game++) {
            // Tops the bet up to 3 one coin at a time, since a game may start with part of a bet
            // already placed.
            for (int coin = menu().getBetAmount(); coin < 3; coin++) send(SlotMachineMenu.INSERT_ONE_COIN_BUTTON);
            send(SlotMachineMenu.LEVER_BUTTON);
            BonusDefinition held = menu().getHeldBonusDefinition();
            Map<SlotReel, Integer> stops = new EnumMap<>(SlotReel.class);
            for (SlotReel reel : SlotReel.values()) {
                // The target line is read again before each reel, since the first stop can choose
                // it.
                PayLine line = menu().getBonusTargetLine();
                int position = 0;
                while (symbolOn(reel, position, line.rowFor(reel)) != held.symbolFor(reel)) position++;
                stop(reel, position);
                // Records where the reel actually stopped, which the controller may have moved
                // away from the aimed position.
                stops.put(reel, menu().getReelPosition(reel));
            }
            // Returns while the game is still in RESULT, so callers see the moment just after the
            // lineup.
            if (BonusTable.matching(held.id(), new StoppedReelGrid(ReelSet.DEFAULT, stops)).isPresent()) return;
            waitWhile(m -> m.getGameState() == SlotGameState.RESULT);
        }
        throw new AssertionError("the held bonus never lined up");
    }

    @Test
    void aHeldBigLinedUpOnItsLineIsPlayedWithBetTwoUntil250() {
        holdABigAndLineItUp();
        waitWhile(m -> m.getGameState() == SlotGameState.RESULT);
        assertEquals(1, menu().getBigCount());
        assertEquals(SlotGameState.BONUS, menu().getGameState());
        assertTrue(hall.level.playedSounds.stream().anyMatch(s -> s.toString().contains("big_fanfare")));
        int games = 0;
        while (menu().isBonusActive() && games++ < 30) {
            // Three BET presses leave the bet at 2, because a bonus game refuses a third medal.
            for (int bet = 0; bet < 3; bet++) send(SlotMachineMenu.BET_BUTTON); // the third is refused in a bonus
            assertEquals(2, menu().getBetAmount());
            send(SlotMachineMenu.LEVER_BUTTON);
            for (SlotReel reel : SlotReel.values()) stop(reel, 0);
            waitWhile(m -> m.getGameState() == SlotGameState.RESULT);
        }
        // The BIG must last at least 18 games, end before 30, and pay at least 250 in total.
        assertTrue(games >= 18 && games < 30 && machine.getBonusPayoutTotal() >= 250, games + " games");
        assertEquals(1, menu().getBigCount());
        assertTrue(hall.player.connection.sentPackets.stream().anyMatch(ClientboundStopSoundPacket.class::isInstance));
        GuiGraphics graphics = new GuiGraphics();
        mc.screen.render(graphics, 0, 0, 0);
        assertTrue(graphics.strings.contains("01 B"));
    }

    @Test
    void leavingBeforeALinedUpBonusIsResolvedKeepsItsFlagOnTheMachine() {
        holdABigAndLineItUp();
        // Leaving must put the credit back in the box, plus 2 more medals.
        int owed = DollarBoxItem.getMedalCount(box) + menu().getCredit() + 2;
        key(InputConstants.KEY_ESCAPE);
        // The lined-up BIG stays held on the machine without starting, so it is not lost when the
        // player leaves.
        assertEquals("big_a", machine.getHeldBonusFlag());
        assertFalse(machine.isBonusActive());
        assertEquals(owed, DollarBoxItem.getMedalCount(box));
    }

    private static SlotSymbol symbolOn(SlotReel reel, int position, ReelRow row) {
        ReelWindow window = ReelSet.DEFAULT.windowAt(reel, position);
        return switch (row) {
            case TOP -> window.top();
            case MIDDLE -> window.center();
            case BOTTOM -> window.bottom();
        };
    }

    @Test
    void closingWalkingAwayAndLoggingOutEachReturnCreditAndUnspentBet() {
        sit(10);
        scrollCoins(5);
        key(InputConstants.KEY_ESCAPE);
        assertNull(mc.screen);
        assertEquals(10, DollarBoxItem.getMedalCount(box));
        assertNull(machine.getActivePlayerUUID());

        reopen();
        scrollCoins(5);
        // Walking to z 12.5 takes the player out of the machine's range and closes the session
        // within one tick.
        hall.player.moveTo(0.5, 0, 12.5, 180, 0);
        hall.ticks(1);
        assertNull(mc.screen);
        assertEquals(10, DollarBoxItem.getMedalCount(box));
        assertNull(machine.getActivePlayerUUID());

        // Coming back within range first, so the third session can open.
        hall.player.moveTo(0.5, 0, 3.5, 180, 0);
        reopen();
        scrollCoins(5);
        // Removing the player from the player list acts as a logout and must also return the 5
        // medals and release the machine.
        hall.server.getPlayerList().remove(hall.player);
        assertEquals(10, DollarBoxItem.getMedalCount(box));
        assertNull(machine.getActivePlayerUUID());
    }

    @Test
    void aSecondPlayerIsRefusedWhileTheFirstPlays() {
        sit(10);
        ServerPlayer other = hall.join("Other", false);
        hall.use(other, POS);
        // The second player gets the busy message on the action bar, no menu opens for them, and
        // the machine stays claimed by the first player.
        assertEquals("この台は他のプレイヤーが遊技中です", other.actionBar.getLast().getString());
        assertSame(other.inventoryMenu, other.containerMenu);
        assertEquals(hall.player.getUUID(), machine.getActivePlayerUUID());
    }

    @Test
    void breakingTheTopRemovesBothHalvesAndDropsOneMachine() {
        sit(10);
        hall.breakBlock(hall.player, POS.above());
        hall.ticks(1);
        assertTrue(hall.level.getBlockState(POS).isAir() && hall.level.getBlockState(POS.above()).isAir());
        // Exactly one machine item, with a count of one, is dropped for both halves.
        assertEquals(List.of(1), hall.level.getEntitiesOfClass(ItemEntity.class, new AABB(POS).inflate(2)).stream()
                .filter(e -> e.getItem().is(JapanesePachislotMod.SLOT_MACHINE_ITEM.get())).map(e -> e.getItem().getCount()).toList());
        assertNull(mc.screen);
    }

    @Test
    void anObserversCopyFollowsAnotherPlayersGameAndItsRendererDrawsAFrame() {
        hall.place(hall.player, JapanesePachislotMod.SLOT_MACHINE_ITEM.get(), POS);
        ServerPlayer other = hall.join("Other", false);
        ItemStack otherBox = new ItemStack(JapanesePachislotMod.DOLLAR_BOX.get());
        DollarBoxItem.setMedalCount(otherBox, 10);
        other.getInventory().items.set(9, otherBox);
        hall.use(other, POS);
        // The other player's client sends its buttons; the server runs them on its menu.
        SlotMachineMenu playing = assertInstanceOf(SlotMachineMenu.class, other.containerMenu);
        // Calls the server menu directly, which is what the other player's button packets would
        // do.
        for (int coin = 0; coin < 3; coin++) playing.clickMenuButton(other, SlotMachineMenu.INSERT_ONE_COIN_BUTTON);
        playing.clickMenuButton(other, SlotMachineMenu.LEVER_BUTTON);
        hall.ticks(2);
        SlotMachineBlockEntity copy = assertInstanceOf(SlotMachineBlockEntity.class, mc.level.getBlockEntity(POS));
        // The client level holds its own copy of the block entity, which must follow the server's
        // state within two ticks.
        assertFalse(copy == hall.level.getBlockEntity(POS));
        assertEquals(SlotGameState.SPINNING, copy.getGameState());
        assertEquals(3, copy.getBetAmount());
        mc.levelRenderer.renderLevel(0.5F);
        assertTrue(mc.levelRenderer.frameVertices > 0);
    }

    @Test
    void pickedUpCoinsGoIntoTheBoxAndWhatDoesNotFitIsPickedUpLoose() {
        box = new ItemStack(JapanesePachislotMod.DOLLAR_BOX.get());
        DollarBoxItem.setMedalCount(box, 690);
        hall.player.getInventory().items.set(9, box);
        ItemEntity drop = new ItemEntity(hall.level, 0.5, 0, 3.5, new ItemStack(JapanesePachislotMod.SLOT_COIN.get(), 15));
        hall.level.addFreshEntity(drop);
        hall.ticks(1);
        // The box takes 10 of the 15 coins to reach 700, and the other 5 are picked up as loose
        // coins.
        assertEquals(700, DollarBoxItem.getMedalCount(box));
        assertEquals(5, coins(hall.player));
        assertTrue(drop.isRemoved());
    }
}
