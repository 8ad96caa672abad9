/*
 * Tests the three-cell flags. parts lists the PART value of each visitor flag cell at heights 0 to
 * 3 above BASE. Placing a visitor flag must fill parts 0, 1 and 2 and record the placer as owner
 * on the base cell's block entity only. The test checks that owner's properties and skin on the
 * client copy and after a save and load. Breaking the top cell must remove the whole flag and drop
 * one item. A second test shows that a blocked upper cell refuses a flag placement.
 */
package jp.peldabex.japanesepachislot.decoration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import jp.peldabex.japanesepachislot.Hall;
import jp.peldabex.japanesepachislot.JapanesePachislotMod;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** L2, L3: the three-cell flags, and the visitor flag that shows who placed it. */
class FlagTest {
    private static final BlockPos BASE = BlockPos.ZERO;

    private static List<Integer> parts(Hall hall) {
        // Only cells holding the visitor flag block count, so an empty result means the whole flag
        // is gone.
        return List.of(0, 1, 2, 3).stream().filter(y -> hall.level.getBlockState(BASE.above(y)).is(JapanesePachislotMod.VISITOR_FLAG.get()))
                .map(y -> hall.level.getBlockState(BASE.above(y)).getValue(NewMachineFlagBlock.PART)).toList();
    }

    @Test
    void visitorFlagStandsThreeCellsShowsItsPlacerOnTheClientAndBreaksAsAWhole() {
        Hall hall = new Hall();
        hall.place(hall.player, JapanesePachislotMod.VISITOR_FLAG_ITEM.get(), BASE);
        assertEquals(List.of(0, 1, 2), parts(hall));
        var flag = (VisitorFlagEntity) Hall.client().level.getBlockEntity(BASE);
        assertEquals(hall.player.getGameProfile(), flag.owner());
        // Only the base cell carries the block entity; the upper cells have none.
        assertNull(hall.level.getBlockEntity(BASE.above()));

        // Each flag shows its own placer's face, on the client and after a save and load.
        ServerPlayer visitor = hall.join("Visitor", false);
        BlockPos second = new BlockPos(3, 0, 0);
        hall.place(visitor, JapanesePachislotMod.VISITOR_FLAG_ITEM.get(), second);
        var skins = Hall.client().getSkinManager();
        for (var placed : Map.of(BASE, hall.player, second, visitor).entrySet()) {
            var onServer = (VisitorFlagEntity) hall.level.getBlockEntity(placed.getKey());
            // A fresh entity is loaded from the server entity's saved data, which checks that the
            // owner survives a save and load.
            var loaded = new VisitorFlagEntity(placed.getKey(), onServer.getBlockState());
            loaded.loadWithComponents(onServer.saveWithoutMetadata(hall.level.registryAccess()), hall.level.registryAccess());
            for (var copy : List.of((VisitorFlagEntity) Hall.client().level.getBlockEntity(placed.getKey()), loaded)) {
                assertEquals(placed.getValue().getGameProfile().getProperties().values(), copy.owner().getProperties().values());
                // Both copies must give the same skin as the real placer, not only an equal
                // profile object.
                assertEquals(skins.getInsecureSkin(placed.getValue().getGameProfile()), skins.getInsecureSkin(copy.owner()));
            }
        }
        // The two players have different skins, so the checks above really tell the two flags
        // apart.
        assertNotEquals(skins.getInsecureSkin(hall.player.getGameProfile()), skins.getInsecureSkin(visitor.getGameProfile()));
        BlockPos unowned = new BlockPos(-3, 0, 0);
        // Setting the block directly leaves no placer, so the client copy's owner is null.
        hall.level.setBlock(unowned, JapanesePachislotMod.VISITOR_FLAG.get().defaultBlockState(), 3);
        assertNull(((VisitorFlagEntity) Hall.client().level.getBlockEntity(unowned)).owner());

        // Breaking the top part removes all three cells and gives one drop.
        assertTrue(hall.breakBlock(hall.player, BASE.above(2)));
        assertEquals(List.of(), parts(hall));
        List<ItemEntity> drops = hall.level.getEntitiesOfClass(ItemEntity.class, new AABB(BASE).inflate(3));
        assertEquals(1, drops.size());
        assertTrue(drops.getFirst().getItem().is(JapanesePachislotMod.VISITOR_FLAG_ITEM.get()));
    }

    @Test
    void aFlagNeedsRoomForItsUpperCells() {
        Hall hall = new Hall();
        // Iron in the third cell (y = 2) leaves no room, so the held flag is not used and BASE
        // stays air.
        hall.level.setBlock(BASE.above(2), Blocks.IRON_BLOCK.defaultBlockState(), 3);
        var stack = hall.hold(hall.player, JapanesePachislotMod.NEW_MACHINE_FLAG_ITEM.get(), 1);
        hall.use(hall.player, BASE.below(), net.minecraft.core.Direction.UP);
        assertEquals(1, stack.getCount());
        assertTrue(hall.level.getBlockState(BASE).isAir());
    }
}
