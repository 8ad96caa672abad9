package jp.peldabex.japanesepachislot.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.world.entity.decoration.PaintingVariant;
import net.minecraft.world.level.Level;

/**
 * Entrance sign hung on a wall like a painting; the vanilla painting renderer draws it.
 */
public final class EntranceSignEntity extends Painting {
    public EntranceSignEntity(EntityType<? extends EntranceSignEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Sets the position, then the variant, then the direction. The direction comes last because
     * it fits the bounding box to the variant's size.
     */
    public void attach(BlockPos pos, Direction face, Holder<PaintingVariant> variant) {
        this.pos = pos;
        setVariant(variant);
        setDirection(face);
    }
}
