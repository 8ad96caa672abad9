/*
 * Hangs entrance signs on walls in a simulated hall. Using a side face of a wall wide enough for
 * the sign spawns a sign entity facing out from that face and uses up one item. The sign drops
 * back as an item once part of its wall is removed. Floors, ceilings and walls narrower than the
 * sign are refused, and the item is kept.
 */
package jp.peldabex.japanesepachislot.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import jp.peldabex.japanesepachislot.Hall;
import jp.peldabex.japanesepachislot.JapanesePachislotMod;
import jp.peldabex.japanesepachislot.decoration.EntranceSignEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** M1: hanging an entrance sign on a wall, like a painting. */
class EntranceSignItemTest {
    /**
     * A search box around the origin, wide enough to find both the sign entities and any dropped
     * items.
     */
    private static final AABB AREA = new AABB(-4, -1, -4, 4, 4, 4);

    private static List<EntranceSignEntity> signs(Hall hall) {
        return hall.level.getEntitiesOfClass(EntranceSignEntity.class, AREA);
    }

    @Test
    void aSignHangsOnAWallFaceUsesUpTheItemAndDropsItselfWhenItsWallGoes() {
        Hall hall = new Hall();
        // A three-block iron wall from x = -1 to 1 matches the width of the 3x1 sign.
        for (int x = -1; x <= 1; x++) hall.level.setBlock(new BlockPos(x, 1, 0), Blocks.IRON_BLOCK.defaultBlockState(), 3);
        ItemStack stack = hall.hold(hall.player, JapanesePachislotMod.ENTRANCE_SIGN_3X1.get(), 2);

        // Clicking the south face of the middle block hangs the sign; the result is CONSUME and
        // the stack drops from 2 to 1.
        assertEquals(InteractionResult.CONSUME, hall.use(hall.player, new BlockPos(0, 1, 0), Direction.SOUTH));
        assertEquals(1, stack.getCount());
        EntranceSignEntity sign = signs(hall).getFirst();
        assertEquals(Direction.SOUTH, sign.getDirection());

        // Removing one end block leaves the wall too short, so one tick later the sign is gone and
        // its item lies nearby.
        hall.level.removeBlock(new BlockPos(1, 1, 0), false);
        hall.ticks(1);
        assertEquals(List.of(), signs(hall));
        List<ItemEntity> drops = hall.level.getEntitiesOfClass(ItemEntity.class, AREA);
        assertTrue(drops.getFirst().getItem().is(JapanesePachislotMod.ENTRANCE_SIGN_3X1.get()));
    }

    @Test
    void floorCeilingAndTooNarrowWallsFail() {
        Hall hall = new Hall();
        hall.level.setBlock(new BlockPos(0, 1, 0), Blocks.IRON_BLOCK.defaultBlockState(), 3);
        ItemStack stack = hall.hold(hall.player, JapanesePachislotMod.ENTRANCE_SIGN_EN_2X1.get(), 1);
        // UP and DOWN fail as floor and ceiling faces, and the single iron block is too narrow for
        // a 2x1 sign on its south face.
        assertEquals(InteractionResult.FAIL, hall.use(hall.player, new BlockPos(0, -1, 2), Direction.UP));
        assertEquals(InteractionResult.FAIL, hall.use(hall.player, new BlockPos(0, 1, 0), Direction.DOWN));
        assertEquals(InteractionResult.FAIL, hall.use(hall.player, new BlockPos(0, 1, 0), Direction.SOUTH));
        assertEquals(1, stack.getCount());
        assertEquals(List.of(), signs(hall));
    }
}
