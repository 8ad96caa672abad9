/*
 * Puts triangle flags on a data counter, takes them off and gets them back. In these asserts the
 * counter's FLAG property reads 0 for none, 1 for the new flag and 2 for the recommended flag.
 * Each test gets a fresh hall with a counter already placed at COUNTER by the constructor. A plain
 * use puts a flag on or swaps it, a sneaking use takes it off, and breaking a flagged counter
 * hands the flag back and leaves the block standing.
 */
package jp.peldabex.japanesepachislot.item;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import jp.peldabex.japanesepachislot.Hall;
import jp.peldabex.japanesepachislot.JapanesePachislotMod;
import jp.peldabex.japanesepachislot.decoration.DataCounterBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Triangle flags put on, swapped, taken off and recovered from a data counter. */
class TriangleFlagTest {
    private static final BlockPos COUNTER = new BlockPos(0, 0, 1);
    private final Hall hall = new Hall();

    /**
     * Field initialisers run before the constructor body, so hall already exists when the counter
     * is placed.
     */
    TriangleFlagTest() {
        hall.place(hall.player, JapanesePachislotMod.DATA_COUNTER_ITEM.get(), COUNTER);
    }

    private int flag() {
        return hall.level.getBlockState(COUNTER).getValue(DataCounterBlock.FLAG);
    }

    private int carried(Item item) {
        // Totals every main inventory stack of the item, so a returned flag counts wherever it
        // lands.
        return hall.player.getInventory().items.stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    @Test
    void flagIsPutSwappedTakenOffAndRecovered() {
        Item newFlag = JapanesePachislotMod.TRIANGLE_FLAG_NEW.get();
        Item recommended = JapanesePachislotMod.TRIANGLE_FLAG_RECOMMENDED.get();
        hall.hold(hall.player, newFlag, 2);
        hall.use(hall.player, COUNTER);
        // One of the two new flags goes on (FLAG 1), and the client level shows the same state.
        assertEquals(List.of(1, 1), List.of(flag(), carried(newFlag)));
        assertEquals(1, Hall.client().level.getBlockState(COUNTER).getValue(DataCounterBlock.FLAG));

        hall.player.getInventory().items.set(1, new ItemStack(recommended));
        hall.player.getInventory().selected = 1;
        hall.use(hall.player, COUNTER);
        // The recommended flag swaps in (FLAG 2) and the new flag comes back: 1 + 1 = 2 new flags,
        // 0 recommended.
        assertEquals(List.of(2, 2, 0), List.of(flag(), carried(newFlag), carried(recommended)));

        hall.player.getInventory().selected = 0;
        hall.player.setShiftKeyDown(true);
        // Sneaking takes the flag off and returns the recommended flag, while the held new flags
        // stay at 2.
        hall.use(hall.player, COUNTER);
        hall.player.setShiftKeyDown(false);
        assertEquals(List.of(0, 2, 1), List.of(flag(), carried(newFlag), carried(recommended)));

        hall.use(hall.player, COUNTER);
        // With a new flag on again, the break fails but takes the flag back: FLAG returns to 0,
        // the new flags return to 2 and the counter stays.
        assertFalse(hall.breakBlock(hall.player, COUNTER));
        assertEquals(List.of(0, 2), List.of(flag(), carried(newFlag)));
        assertTrue(hall.level.getBlockState(COUNTER).is(JapanesePachislotMod.DATA_COUNTER.get()));
    }

    @Test
    void sameKindAgainOrAnotherBlockTakesNothing() {
        ItemStack held = hall.hold(hall.player, JapanesePachislotMod.TRIANGLE_FLAG_NEW.get(), 3);
        hall.use(hall.player, COUNTER);
        // The second use with the same kind changes nothing, so 3 - 1 = 2 flags stay held.
        hall.use(hall.player, COUNTER);
        assertEquals(List.of(1, 2), List.of(flag(), held.getCount()));
        // The block under the counter is iron; a flag does not act on it, and the held count is
        // unchanged.
        assertEquals(InteractionResult.PASS, hall.use(hall.player, COUNTER.below()));
        assertTrue(hall.level.getBlockState(COUNTER.below()).is(Blocks.IRON_BLOCK));
        assertEquals(2, held.getCount());
    }
}
