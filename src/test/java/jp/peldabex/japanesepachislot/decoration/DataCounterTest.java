/*
 * Tests the data counter placed on top of a slot machine, and the counter remote. placeCounter
 * places a counter while sneaking and runs one tick, then returns its server block entity. A game
 * played on the machine below moves the counter on both server and client. The remote resets the
 * machine's game count and the counter together, refuses when no machine is below, does nothing on
 * the blank variant, and fails beyond eight blocks. Messages are read from the player's recorded
 * action bar.
 */
package jp.peldabex.japanesepachislot.decoration;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import jp.peldabex.japanesepachislot.Hall;
import jp.peldabex.japanesepachislot.JapanesePachislotMod;
import jp.peldabex.japanesepachislot.item.DollarBoxItem;
import jp.peldabex.japanesepachislot.slot.SlotMachineBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import org.junit.jupiter.api.Test;

/** A data counter on top of a slot machine, and the counter remote. */
class DataCounterTest {
    private static final BlockPos MACHINE = new BlockPos(0, 0, 1);
    /**
     * The counter sits above the machine, which the tests open by clicking MACHINE.above().
     */
    private static final BlockPos COUNTER = MACHINE.above(2);
    private final Hall hall = new Hall();
    private final SlotMachineBlockEntity machine;

    DataCounterTest() {
        hall.place(hall.player, JapanesePachislotMod.SLOT_MACHINE_ITEM.get(), MACHINE);
        machine = (SlotMachineBlockEntity) hall.level.getBlockEntity(MACHINE);
    }

    /** Sneaking, so the click on the machine places the block instead of opening the machine. */
    private DataCounterBlockEntity placeCounter(ItemLike item, BlockPos pos) {
        hall.player.setShiftKeyDown(true);
        hall.place(hall.player, item, pos);
        hall.player.setShiftKeyDown(false);
        // The tick after placing gives the counter a chance to read the machine below before its
        // fields are checked.
        hall.ticks(1);
        return (DataCounterBlockEntity) hall.level.getBlockEntity(pos);
    }

    private String lastActionBar() {
        return hall.player.actionBar.getLast().getString();
    }

    @Test
    void counterFollowsAGamePlayedOnTheMachineBelow() {
        Hall.client().levelRenderer.renderLevel(0);
        // The vertex count with only the machine drawn is the baseline for the counter's rendering
        // check.
        int machineAlone = Hall.client().levelRenderer.frameVertices;
        DataCounterBlockEntity counter = placeCounter(JapanesePachislotMod.DATA_COUNTER_ITEM.get(), COUNTER);
        ItemStack box = new ItemStack(JapanesePachislotMod.DOLLAR_BOX.get());
        DollarBoxItem.setMedalCount(box, 3);
        // The dollar box holds 3 medals, exactly one full bet, in inventory slot 8, while the hand
        // is emptied.
        hall.player.getInventory().items.set(8, box);
        hall.hold(hall.player, Items.AIR, 0);
        hall.use(hall.player, MACHINE.above());
        for (int i = 0; i < 3; i++) Hall.press(Component.translatable("button.japanese_pachislot.coin_slot").getString());
        hall.ticks(1);
        Hall.client().keyboardHandler.keyPress(0, InputConstants.KEY_SPACE, 0, InputConstants.PRESS, 0);
        hall.ticks(1);

        // One lever pull makes one game, so both the total and the games since the last bonus read
        // 1.
        assertEquals(List.of(1L, 1L, true), List.of(counter.total(), counter.sinceBonus(), counter.connected()));
        DataCounterBlockEntity copy = (DataCounterBlockEntity) Hall.client().level.getBlockEntity(COUNTER);
        // The client copy must match the server entity, so the counts are synced to the client.
        assertEquals(List.of(1L, 1L, true), List.of(copy.total(), copy.sinceBonus(), copy.connected()));
        Hall.client().levelRenderer.renderLevel(0);
        assertTrue(Hall.client().levelRenderer.frameVertices > machineAlone);
    }

    @Test
    void remoteResetsTheMachineBelowAndRefusesElsewhere() {
        DataCounterBlockEntity counter = placeCounter(JapanesePachislotMod.DATA_COUNTER_ITEM.get(), COUNTER);
        machine.setGameCount(12);
        // The tick lets the counter pick up the new game count of 12 from the machine.
        hall.ticks(1);
        assertEquals(12L, counter.total());
        hall.hold(hall.player, JapanesePachislotMod.COUNTER_REMOTE.get(), 1);
        hall.use(hall.player, COUNTER);
        // One use of the remote zeroes the machine's count and the counter together.
        assertEquals(List.of(0L, 0L), List.of(machine.getGameCount(), counter.total()));
        assertEquals(0L, ((DataCounterBlockEntity) Hall.client().level.getBlockEntity(COUNTER)).total());
        assertEquals(Component.translatable("message.japanese_pachislot.counter_reset").getString(), lastActionBar());

        BlockPos lone = new BlockPos(3, 0, 1);
        // With no machine under it, the counter reports itself unconnected and the remote answers
        // with the no-machine message.
        assertFalse(placeCounter(JapanesePachislotMod.DATA_COUNTER_ITEM.get(), lone).connected());
        hall.hold(hall.player, JapanesePachislotMod.COUNTER_REMOTE.get(), 1);
        hall.use(hall.player, lone);
        assertEquals(Component.translatable("message.japanese_pachislot.counter_no_machine").getString(), lastActionBar());

        BlockPos blank = new BlockPos(-3, 0, 1);
        placeCounter(JapanesePachislotMod.DATA_COUNTER_BLANK_ITEM.get(), blank);
        hall.hold(hall.player, JapanesePachislotMod.COUNTER_REMOTE.get(), 1);
        // The blank counter's use returns PASS and adds no action bar message, so the remote
        // ignores it.
        int shown = hall.player.actionBar.size();
        assertEquals(InteractionResult.PASS, hall.use(hall.player, blank));
        assertEquals(shown, hall.player.actionBar.size());
    }

    @Test
    void remoteFailsBeyondEightBlocks() {
        placeCounter(JapanesePachislotMod.DATA_COUNTER_ITEM.get(), COUNTER);
        machine.setGameCount(12);
        hall.hold(hall.player, JapanesePachislotMod.COUNTER_REMOTE.get(), 1);
        // z = 12.5 is 11.5 blocks from the counter's z = 1, beyond the eight-block limit, so the
        // use fails and the count stays 12.
        hall.player.moveTo(0.5, 0, 12.5, 180, 0);
        assertEquals(InteractionResult.FAIL, hall.use(hall.player, COUNTER));
        assertEquals(12L, machine.getGameCount());
    }
}
