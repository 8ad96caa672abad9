/*
 * A block entity of the registered RAINBOW_SPEAKER_ENTITY type with no data of its own; the
 * speaker block's client ticker passes these entities to SpeakerAudio.tick.
 */
package jp.peldabex.japanesepachislot.decoration;

import jp.peldabex.japanesepachislot.JapanesePachislotMod;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class RainbowSpeakerBlockEntity extends BlockEntity {
    public RainbowSpeakerBlockEntity(BlockPos pos, BlockState state) { super(JapanesePachislotMod.RAINBOW_SPEAKER_ENTITY.get(), pos, state); }
}
