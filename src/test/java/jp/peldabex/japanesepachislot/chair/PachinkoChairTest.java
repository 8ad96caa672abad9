/*
 * Tests the chair block through a Hall fixture. A chair is placed at CHAIR and the player
 * right-clicks it with an empty hand to ride a ChairSeatEntity. The tests check three things:
 * holding jump stands the rider up, a second player is refused while the seat is taken, and
 * logging out or breaking the chair removes the seat. seatLeft finds leftover seats by searching
 * the chair's block box. Each test builds its own Hall, so no seat carries over between tests.
 */
package jp.peldabex.japanesepachislot.chair;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jp.peldabex.japanesepachislot.Hall;
import jp.peldabex.japanesepachislot.JapanesePachislotMod;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** J1: sitting on a pachinko chair and getting up again. */
class PachinkoChairTest {
    /**
     * Every test places, uses and breaks the chair at this one position, and seatLeft searches
     * exactly this block.
     */
    private static final BlockPos CHAIR = new BlockPos(0, 0, 1);

    private static Hall hallWithChair() {
        Hall hall = new Hall();
        hall.place(hall.player, JapanesePachislotMod.PACHINKO_CHAIR_ITEM.get(), CHAIR);
        // Empties the hand after placing, so later uses at CHAIR are empty-handed right-clicks on
        // the chair rather than further placements.
        hall.hold(hall.player, ItemStack.EMPTY.getItem(), 0);
        return hall;
    }

    private static boolean seatLeft(Hall hall) {
        // AABB(BlockPos) is the one-block cube of the chair, which holds the seat because the
        // first test asserts the seat's block position equals CHAIR.
        return hall.level.getEntitiesOfClass(ChairSeatEntity.class, new AABB(CHAIR)).isEmpty();
    }

    @Test
    void rightClickSeatsFacingTheChairAndJumpStandsUp() {
        Hall hall = hallWithChair();
        assertEquals(InteractionResult.CONSUME, hall.use(hall.player, CHAIR));
        ChairSeatEntity seat = assertInstanceOf(ChairSeatEntity.class, hall.player.getVehicle());
        // Placed by a player looking north, so the chair and the rider face south (yaw 0).
        assertEquals(0.0F, hall.player.getYRot());
        assertEquals(CHAIR, seat.blockPosition());

        // The client is static and shared, so the finally block releases the key even when a tick
        // throws; otherwise jump would stay held in later tests.
        var jump = Hall.client().options.keyJump;
        jump.setDown(true);
        try {
            hall.ticks(2);
        } finally {
            jump.setDown(false);
            // One more tick runs after the release before the passenger state is read on both
            // sides.
            hall.ticks(1);
        }
        assertFalse(hall.player.isPassenger());
        assertTrue(seatLeft(hall));
        // Checks the client's own player as well, so the dismount must reach the client and not
        // only the server.
        assertFalse(Hall.client().player.isPassenger());
    }

    @Test
    void anOccupiedChairRefusesASecondRiderAndLogoutFreesIt() {
        Hall hall = hallWithChair();
        ServerPlayer other = hall.join("Other", false);
        hall.hold(other, ItemStack.EMPTY.getItem(), 0);
        hall.use(other, CHAIR);
        // A refused sit still returns CONSUME, so the refusal shows only in isPassenger below.
        assertEquals(InteractionResult.CONSUME, hall.use(hall.player, CHAIR));
        assertFalse(hall.player.isPassenger());
        assertTrue(other.isPassenger());

        // No tick passes between the logout and the check, so the seat must be gone as soon as the
        // rider is removed from the player list.
        hall.server.getPlayerList().remove(other);
        assertTrue(seatLeft(hall));
        hall.use(hall.player, CHAIR);
        assertTrue(hall.player.isPassenger());
    }

    @Test
    void breakingTheChairUnseatsItsRider() {
        Hall hall = hallWithChair();
        hall.use(hall.player, CHAIR);
        assertTrue(hall.breakBlock(hall.player, CHAIR));
        assertFalse(hall.player.isPassenger());
        assertTrue(seatLeft(hall));
    }
}
