/*
 * Tests the hall's decorations. The speaker turns toward its placer in eighths of a turn and
 * starts its looping music only when the client player is near. Each decoration must add vertices
 * to the rendered frame when it is placed. music() picks out recorded sounds whose path is
 * "speaker_bgm".
 */
package jp.peldabex.japanesepachislot.decoration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import jp.peldabex.japanesepachislot.Hall;
import jp.peldabex.japanesepachislot.JapanesePachislotMod;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.ItemLike;

import org.junit.jupiter.api.Test;

/** L1, L3 and the drawing of the hall's decorations. */
class HallDecorTest {
    private static List<SoundInstance> music() {
        return Hall.client().getSoundManager().played.stream()
                .filter(sound -> sound.getLocation().getPath().equals("speaker_bgm")).toList();
    }

    @Test
    void speakerTurnsToThePlacerInEighthsAndPlaysMusicOnlyToANearbyClient() {
        Hall hall = new Hall();
        BlockPos speaker = new BlockPos(0, 0, 0);
        // A yaw of 135 is three eighths of a turn (135 / 45 = 3), which gives the ROTATION of 3
        // asserted below.
        hall.player.setYRot(135);
        hall.place(hall.player, JapanesePachislotMod.RAINBOW_SPEAKER_ITEM.get(), speaker);
        assertEquals(3, hall.level.getBlockState(speaker).getValue(RainbowSpeakerBlock.ROTATION));

        int before = music().size();
        // Only the client player is moved; at 20 blocks away no new music starts, and at 10 blocks
        // one looping record sound starts within 20 ticks.
        Hall.client().player.moveTo(0.5, 0, 20.5, 0, 0);
        hall.ticks(2);
        assertEquals(before, music().size());
        Hall.client().player.moveTo(0.5, 0, 10.5, 0, 0);
        hall.ticks(20);
        SoundInstance loop = music().getLast();
        assertEquals(before + 1, music().size());
        assertEquals(SoundSource.RECORDS, loop.getSource());
        assertTrue(loop.isLooping());
        // The sound is centred on the speaker's block, so z = 0 + 0.5.
        assertEquals(0.5, loop.getZ());
    }

    @Test
    void eachDecorationRendererDrawsIntoTheFrame() {
        Hall hall = new Hall();
        var renderer = Hall.client().levelRenderer;
        List<ItemLike> items = List.of(JapanesePachislotMod.AUTOMATIC_DOOR_ITEM.get(), JapanesePachislotMod.VISITOR_FLAG_ITEM.get(),
                JapanesePachislotMod.PRIZE_SIGN_3_ITEM.get(), JapanesePachislotMod.PRIZE_SIGN_2_ITEM.get(),
                JapanesePachislotMod.RAINBOW_SPEAKER_ITEM.get(), JapanesePachislotMod.DOLLAR_BOX.get());
        // Items go at x = -6, -3, 0, 3, 6 and 9, three blocks apart, so the third item, the 3-wide
        // prize sign, lands at the origin read below.
        int x = -6;
        for (ItemLike item : items) {
            // Each item's vertex count is compared with a frame rendered just before its
            // placement, so every renderer must add to the frame.
            renderer.renderLevel(0.5F);
            int drawn = renderer.frameVertices;
            hall.place(hall.player, item, new BlockPos(x, 0, 0));
            renderer.renderLevel(0.5F);
            assertTrue(renderer.frameVertices > drawn, item.toString());
            x += 3;
        }
        PrizeSignBlock sign = (PrizeSignBlock) hall.level.getBlockState(new BlockPos(0, 0, 0)).getBlock();
        assertEquals(3, sign.width);
        assertEquals(Direction.SOUTH, hall.level.getBlockState(new BlockPos(0, 0, 0)).getValue(PrizeSignBlock.FACING));
    }
}
