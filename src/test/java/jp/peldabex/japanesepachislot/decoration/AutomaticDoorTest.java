/*
 * Tests the automatic door blocks, each placed at BASE by a player looking north. For each of the
 * four sizes it checks which cells the door fills and that it opens when the player comes near and
 * closes when they leave. It also checks that breaking one cell removes the whole door and drops
 * one item. cells scans a fixed area in the plane z = 0 and lists door cells in a set order, so
 * whole lists can be compared. A separate test shows that a blocked cell or a missing floor
 * refuses placement and leaves the held stack untouched.
 */
package jp.peldabex.japanesepachislot.decoration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.peldabex.japanesepachislot.Hall;
import jp.peldabex.japanesepachislot.JapanesePachislotMod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** K1, K2: automatic doors of the four sizes, placed by a player looking north. */
class AutomaticDoorTest {
    private static final BlockPos BASE = BlockPos.ZERO;

    /** The door's cells as "x,y" over the area around the base (all doors stand in the plane z = 0). */
    private static List<String> cells(Hall hall, Block door) {
        List<String> cells = new ArrayList<>();
        // Looping x outside y gives the order the expected lists use, for example "-1,0", "-1,1",
        // "0,0", and so on.
        for (int x = -2; x <= 2; x++) {
            for (int y = 0; y <= 3; y++) {
                if (hall.level.getBlockState(BASE.offset(x, y, 0)).is(door)) cells.add(x + "," + y);
            }
        }
        return cells;
    }

    @Test
    void eachSizeFillsItsCellsOpensForANearbyPlayerAndBreaksAsAWhole() {
        // The wide doors cover x -1..1 and the narrow ones x 0..1; the plain doors are two cells
        // tall and the tall doors three.
        Map<Item, List<String>> sizes = Map.of(
                JapanesePachislotMod.AUTOMATIC_DOOR_ITEM.get(), List.of("-1,0", "-1,1", "0,0", "0,1", "1,0", "1,1"),
                JapanesePachislotMod.AUTOMATIC_DOOR_TALL_ITEM.get(), List.of("-1,0", "-1,1", "-1,2", "0,0", "0,1", "0,2", "1,0", "1,1", "1,2"),
                JapanesePachislotMod.AUTOMATIC_DOOR_NARROW_ITEM.get(), List.of("0,0", "0,1", "1,0", "1,1"),
                JapanesePachislotMod.AUTOMATIC_DOOR_NARROW_TALL_ITEM.get(), List.of("0,0", "0,1", "0,2", "1,0", "1,1", "1,2"));
        sizes.forEach((item, expected) -> {
            // Each size gets a fresh Hall, so the doors never overlap or interfere with one
            // another.
            Hall hall = new Hall();
            Block door = ((BlockItem) item).getBlock();
            assertEquals(InteractionResult.CONSUME, hall.place(hall.player, item, BASE));
            assertEquals(expected, cells(hall, door), item.toString());

            // z = 1.2 puts the player just south of the door plane; eight ticks are given for it
            // to open fully.
            hall.player.moveTo(0.5, 0, 1.2, 180, 0);
            hall.ticks(8);
            // Each expected list ends with an x of 1, so substring(2) leaves the y of the top row,
            // for example "1,2" gives 2.
            BlockPos top = BASE.above(Integer.parseInt(expected.getLast().substring(2)));
            assertTrue(hall.level.getBlockState(top).getValue(AutomaticDoorBlock.OPEN));
            // An open door's base cell has an empty collision shape, so players can walk through
            // it.
            assertTrue(hall.level.getBlockState(BASE).getCollisionShape(hall.level, BASE).isEmpty());
            // Openness is read from the client copy of the block entity: 1.0 when fully open, 0.0
            // when closed.
            assertEquals(1.0F, ((AutomaticDoorBlockEntity) Hall.client().level.getBlockEntity(BASE)).openness());
            // z = 6.5 is far enough away for the door to close within nine ticks.
            hall.player.moveTo(0.5, 0, 6.5, 180, 0);
            hall.ticks(9);
            assertFalse(hall.level.getBlockState(top).getValue(AutomaticDoorBlock.OPEN));
            assertEquals(0.0F, ((AutomaticDoorBlockEntity) Hall.client().level.getBlockEntity(BASE)).openness());

            // Breaking the top cell, not the base, shows that any cell takes the whole door down.
            assertTrue(hall.breakBlock(hall.player, top));
            assertEquals(List.of(), cells(hall, door));
            List<ItemEntity> drops = hall.level.getEntitiesOfClass(ItemEntity.class, new AABB(BASE).inflate(3));
            assertEquals(1, drops.size());
            assertTrue(drops.getFirst().getItem().is(item));
        });
    }

    @Test
    void aBlockedCellOrAMissingFloorRefusesThePlacement() {
        Hall hall = new Hall();
        // The iron block fills cell (1,1), which is one of the wide door's cells.
        hall.level.setBlock(BASE.offset(1, 1, 0), Blocks.IRON_BLOCK.defaultBlockState(), 3);
        var stack = hall.hold(hall.player, JapanesePachislotMod.AUTOMATIC_DOOR_ITEM.get(), 1);
        // Clicking the top face of the block under BASE tries to place the base at BASE, which
        // fails because of the blocked cell.
        hall.use(hall.player, BASE.below(), Direction.UP);
        // No floor under the base: clicking the side of a block one up puts the base above the air.
        hall.level.setBlock(BASE.offset(0, 1, -1), Blocks.IRON_BLOCK.defaultBlockState(), 3);
        hall.use(hall.player, BASE.offset(0, 1, -1), Direction.SOUTH);
        // Both refused attempts leave the single held door in the stack.
        assertEquals(1, stack.getCount());
        assertEquals(List.of(), cells(hall, JapanesePachislotMod.AUTOMATIC_DOOR.get()));
    }
}
