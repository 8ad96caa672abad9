// Stand-in for Minecraft's Painting (not the game's code): a variant-sized picture hanging on a wall face at a block position.
package net.minecraft.world.entity.decoration;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import org.jetbrains.annotations.Nullable;

public class Painting extends Entity {
    private static final double THICKNESS = 1.0 / 16.0;

    /** The block the painting hangs in (its anchor cell). */
    protected BlockPos pos = new BlockPos(0, 0, 0);
    protected Direction direction = Direction.SOUTH;
    @Nullable private Holder<PaintingVariant> variant;
    private AABB box = new AABB(0, 0, 0, 0, 0, 0);

    public Painting(EntityType<? extends Painting> type, Level level) {
        super(type, level);
    }

    /**
     * This body is empty, so the variant lives in a plain field, whereas Minecraft's Painting
     * syncs its variant as entity data.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public BlockPos getPos() {
        return pos;
    }

    public void setVariant(Holder<PaintingVariant> variant) {
        this.variant = variant;
        recalculateBoundingBox();
    }

    @Nullable
    public Holder<PaintingVariant> getVariant() {
        return variant;
    }

    private int width() {
        return variant == null ? 1 : variant.value().width();
    }

    private int height() {
        return variant == null ? 1 : variant.value().height();
    }

    @Override
    public Direction getDirection() {
        return direction;
    }

    /** Faces the painting (horizontal directions only) and places it against the wall behind pos. */
    protected void setDirection(Direction facing) {
        if (facing.getAxis().isVertical()) throw new IllegalArgumentException("painting facing must be horizontal: " + facing);
        this.direction = facing;
        setYRot(switch (facing) {
            case SOUTH -> 0.0F;
            case WEST -> 90.0F;
            case NORTH -> 180.0F;
            default -> 270.0F;
        });
        recalculateBoundingBox();
    }

    private static int start(int size) {
        return -((size - 1) / 2);
    }

    /** The block cells the painting covers: across the wall and upwards from the anchor. */
    private BlockPos cell(int across, int up) {
        return pos.relative(direction.getClockWise(), across).above(up);
    }

    protected void recalculateBoundingBox() {
        int w = width();
        int h = height();
        BlockPos a = cell(start(w), start(h));
        BlockPos b = cell(start(w) + w - 1, start(h) + h - 1);
        double minX = Math.min(a.getX(), b.getX());
        double minY = Math.min(a.getY(), b.getY());
        double minZ = Math.min(a.getZ(), b.getZ());
        double maxX = Math.max(a.getX(), b.getX()) + 1.0;
        double maxY = Math.max(a.getY(), b.getY()) + 1.0;
        double maxZ = Math.max(a.getZ(), b.getZ()) + 1.0;
        switch (direction) {
            case SOUTH -> maxZ = minZ + THICKNESS;
            case NORTH -> minZ = maxZ - THICKNESS;
            case EAST -> maxX = minX + THICKNESS;
            default -> minX = maxX - THICKNESS;
        }
        box = new AABB(minX, minY, minZ, maxX, maxY, maxZ);
        super.setPos((minX + maxX) / 2.0, minY, (minZ + maxZ) / 2.0);
    }

    @Override
    public AABB getBoundingBox() {
        return box;
    }

    /** Every covered cell is free of collision, every cell behind is a block, and no painting overlaps. */
    public boolean survives() {
        Level level = level();
        int w = width();
        int h = height();
        for (int across = start(w); across < start(w) + w; across++) {
            for (int up = start(h); up < start(h) + h; up++) {
                BlockPos cell = cell(across, up);
                if (!level.getBlockState(cell).getCollisionShape(level, cell).isEmpty()) return false;
                // Any non-air block counts as wall here, where Minecraft asks for a solid block or
                // a diode.
                if (level.getBlockState(cell.relative(direction.getOpposite())).isAir()) return false;
            }
        }
        // Only paintings block placement here, where Minecraft rejects an overlap with any hanging
        // entity, item frames included.
        for (Painting other : level.getEntitiesOfClass(Painting.class, box)) {
            if (other != this) return false;
        }
        return true;
    }

    /** On the server, a painting that no longer survives where it hangs (its wall gone) falls off: removed, its item dropped. */
    @Override
    public void tick() {
        super.tick();
        // Survival is checked every tick here, where Minecraft's hanging entities check it once
        // every 100 ticks.
        if (!level().isClientSide() && !isRemoved() && !survives()) {
            discard();
            dropItem(null);
        }
    }

    public void playPlacementSound() {
        level().playSound(null, blockPosition(), SoundEvents.PAINTING_PLACE, SoundSource.BLOCKS, 1.0F, 1.0F);
    }

    /** What the broken painting leaves behind. */
    public ItemStack getPickResult() {
        return new ItemStack(Items.PAINTING);
    }

    public void dropItem(@Nullable Entity breaker) {
        // Unlike Minecraft's Painting, this drops the item even for a creative breaker or with
        // entity drops turned off, and plays no break sound.
        if (level().isClientSide()) return;
        ItemEntity drop = new ItemEntity(level(), getX(), getY(), getZ(), getPickResult());
        drop.setDefaultPickUpDelay();
        level().addFreshEntity(drop);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("TileX", pos.getX());
        tag.putInt("TileY", pos.getY());
        tag.putInt("TileZ", pos.getZ());
        tag.putString("facing", direction.name());
        Optional.ofNullable(variant).flatMap(Holder::unwrapKey)
                .ifPresent(key -> tag.putString("variant", key.location().toString()));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        pos = new BlockPos(tag.getInt("TileX"), tag.getInt("TileY"), tag.getInt("TileZ"));
        if (tag.contains("facing")) setDirection(Direction.valueOf(tag.getString("facing")));
    }
}
