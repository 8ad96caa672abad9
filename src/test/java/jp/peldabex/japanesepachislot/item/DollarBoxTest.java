/*
 * Drives dollar boxes through a simulated hall in three ways. Right-clicking air pays medals out
 * as coin items. Clicking carried coins onto a box in the inventory fills it up to 700. Using
 * boxes on a block stacks them as layers of one placed block. The helpers build a box with a given
 * medal count, total the player's coin items, and read the layer count of the stack at COUNTER.
 */
package jp.peldabex.japanesepachislot.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import jp.peldabex.japanesepachislot.Hall;
import jp.peldabex.japanesepachislot.JapanesePachislotMod;
import jp.peldabex.japanesepachislot.decoration.PlacedDollarBoxBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** I1–I3: dollar boxes hold medals, hand out coins and stack on a counter. */
class DollarBoxTest {
    /**
     * A box used on the UP face of the block below ends up here, and every layer check and the
     * final break read this position.
     */
    private static final BlockPos COUNTER = BlockPos.ZERO;

    private static ItemStack box(int medals) {
        ItemStack box = new ItemStack(JapanesePachislotMod.DOLLAR_BOX.get());
        DollarBoxItem.setMedalCount(box, medals);
        return box;
    }

    /**
     * Sums across all main inventory stacks, so coins split over several slots still add up.
     */
    private static int coins(Hall hall) {
        return hall.player.getInventory().items.stream().filter(s -> s.is(JapanesePachislotMod.SLOT_COIN.get()))
                .mapToInt(ItemStack::getCount).sum();
    }

    /**
     * Uses the held item without a target block, which is the path that hands out coins instead of
     * placing a box.
     */
    private static InteractionResult rightClickAir(Hall hall) {
        return hall.player.gameMode.useItem(hall.player, hall.level, hall.player.getMainHandItem(), InteractionHand.MAIN_HAND);
    }

    private static int layers(Hall hall) {
        return hall.level.getBlockState(COUNTER).getValue(PlacedDollarBoxBlock.LAYERS);
    }

    @Test
    void rightClickTakesOneCoinAndSneakingUpToFortySix() {
        Hall hall = new Hall();
        hall.player.setItemInHand(InteractionHand.MAIN_HAND, box(100));
        // A plain use takes 1 medal (100 → 99); the sneaking use then takes 46 (99 → 53), so 1 +
        // 46 = 47 coins reach the inventory.
        rightClickAir(hall);
        assertEquals(99, DollarBoxItem.getMedalCount(hall.player.getMainHandItem()));
        hall.player.setShiftKeyDown(true);
        rightClickAir(hall);
        assertEquals(53, DollarBoxItem.getMedalCount(hall.player.getMainHandItem()));
        assertEquals(47, coins(hall));
    }

    @Test
    void anEmptyBoxPassesAndAFullInventoryLeavesTheBoxAsItWas() {
        Hall hall = new Hall();
        hall.player.setItemInHand(InteractionHand.MAIN_HAND, box(0));
        // A box with no medals has nothing to hand out and returns PASS rather than FAIL.
        assertEquals(InteractionResult.PASS, rightClickAir(hall));
        hall.player.setItemInHand(InteractionHand.MAIN_HAND, box(5));
        // Slots 1 to 35 are filled so a coin has nowhere to go while slot 0 keeps the box; the use
        // must fail and leave the count at 5.
        for (int slot = 1; slot < 36; slot++) hall.player.getInventory().items.set(slot, new ItemStack(Items.DIAMOND));
        assertEquals(InteractionResult.FAIL, rightClickAir(hall));
        assertEquals(5, DollarBoxItem.getMedalCount(hall.player.getMainHandItem()));
    }

    @Test
    void coinsDroppedOnABoxInTheInventoryGoInUpToItsCapacity() {
        Hall hall = new Hall();
        hall.player.getInventory().items.set(0, box(650));
        hall.player.getInventory().items.set(1, new ItemStack(JapanesePachislotMod.SLOT_COIN.get(), 40));
        hall.player.getInventory().items.set(2, new ItemStack(JapanesePachislotMod.SLOT_COIN.get(), 30));
        // Hotbar slots 0..2 are the inventory menu's slots 27..29.
        Hall.clickSlot(28, 0);
        Hall.clickSlot(27, 0);
        // The 40 coins picked up from slot 28 and clicked onto the 650 box make 690, with nothing
        // left on the cursor.
        assertEquals(690, DollarBoxItem.getMedalCount(hall.player.getInventory().items.get(0)));
        assertTrue(hall.player.inventoryMenu.getCarried().isEmpty());
        Hall.clickSlot(29, 0);
        Hall.clickSlot(27, 0);
        // Only 10 of the 30 coins fit before the 700 cap, so 20 stay carried.
        assertEquals(700, DollarBoxItem.getMedalCount(hall.player.getInventory().items.get(0)));
        assertEquals(20, hall.player.inventoryMenu.getCarried().getCount());
        // A full box takes nothing, so the carried stack stays at 20.
        Hall.clickSlot(27, 0);
        assertEquals(20, hall.player.inventoryMenu.getCarried().getCount());
    }

    @Test
    void placedBoxesStackOnTheTopFaceHandBackTheTopBoxAndDropEachWithItsCount() {
        Hall hall = new Hall();
        hall.player.setItemInHand(InteractionHand.MAIN_HAND, box(53));
        // Using the UP face of the block below COUNTER places the first box at COUNTER.
        hall.use(hall.player, COUNTER.below(), Direction.UP);
        hall.player.setItemInHand(InteractionHand.MAIN_HAND, box(700));
        // Only the top face adds to a stack; a side face is refused.
        assertEquals(InteractionResult.FAIL, hall.use(hall.player, COUNTER, Direction.SOUTH));
        hall.use(hall.player, COUNTER, Direction.UP);
        assertEquals(2, layers(hall));
        assertTrue(hall.player.getMainHandItem().isEmpty());
        // No box may join a stack of two that holds a full box.
        hall.player.setItemInHand(InteractionHand.MAIN_HAND, box(10));
        assertEquals(InteractionResult.FAIL, hall.use(hall.player, COUNTER, Direction.UP));

        hall.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // An empty hand on the stack takes back the top box, the last one added, with its 700
        // medals.
        hall.use(hall.player, COUNTER, Direction.UP);
        assertEquals(700, DollarBoxItem.getMedalCount(hall.player.getMainHandItem()));
        assertEquals(1, layers(hall));
        hall.player.setItemInHand(InteractionHand.MAIN_HAND, box(10));
        hall.use(hall.player, COUNTER, Direction.UP);

        // Breaking drops one item per layer, each with its own count, expected in the order 53
        // then 10.
        assertTrue(hall.breakBlock(hall.player, COUNTER));
        assertEquals(List.of(53, 10), hall.level.getEntitiesOfClass(ItemEntity.class, new AABB(COUNTER).inflate(2)).stream()
                .map(drop -> DollarBoxItem.getMedalCount(drop.getItem())).toList());
    }
}
