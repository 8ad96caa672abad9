/*
 * Holds the animation state of an automatic door's base cell and drives it each server tick.
 * serverTick tests players against a box around the doorway through detects and steps progress
 * toward open or closed by one frame per tick. It flips OPEN on every matching cell when needed
 * and syncs progress to clients through the update tag and packet pair. Size is read from the
 * block, so the same entity serves any AutomaticDoorBlock size.
 */
package jp.peldabex.japanesepachislot.decoration;

import jp.peldabex.japanesepachislot.JapanesePachislotMod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public final class AutomaticDoorBlockEntity extends BlockEntity {
    /**
     * The cast requires the current state to belong to an AutomaticDoorBlock.
     */
    public int doorHeight() {
        return ((AutomaticDoorBlock) getBlockState().getBlock()).doorHeight();
    }

    public int doorWidth() {
        return ((AutomaticDoorBlock) getBlockState().getBlock()).doorWidth();
    }

    /**
     * Full travel takes 8 ticks. progress stays within 0..8, and openness maps it to 0.0..1.0; for
     * example, progress 4 gives 0.5.
     */
    private static final int OPEN_FRAMES = 8;
    private int progress;

    public AutomaticDoorBlockEntity(BlockPos pos, BlockState state) {
        super(JapanesePachislotMod.AUTOMATIC_DOOR_ENTITY.get(), pos, state);
    }

    public float openness() {
        return progress / (float) OPEN_FRAMES;
    }

    /** 人の検知に使う開口部のボックス。半幅は doorWidth / 2、厚みは前後 1/16。 */
    public AABB doorway() {
        // Starts from the base block's center at floor level, which for width 3 is already the
        // middle column. For example, a width-3 door facing north gives a box 3 wide in X, 2 high
        // and 0.125 thick in Z.
        double x = worldPosition.getX() + 0.5;
        double y = worldPosition.getY();
        double z = worldPosition.getZ() + 0.5;
        if (doorWidth() == 2) {
            // 幅2では中心を反時計回り側へ半マスずらす
            Direction side = getBlockState().getValue(AutomaticDoorBlock.FACING).getCounterClockWise();
            x += side.getStepX() * 0.5;
            z += side.getStepZ() * 0.5;
        }
        double half = doorWidth() / 2.0;
        return getBlockState().getValue(AutomaticDoorBlock.FACING).getAxis() == Direction.Axis.Z
                ? new AABB(x - half, y, z - 0.0625, x + half, y + doorHeight(), z + 0.0625)
                : new AABB(x - 0.0625, y, z - half, x + 0.0625, y + doorHeight(), z + half);
    }

    // 生きていて観戦者でないプレイヤーが開口部から1.5以内にいれば検知する
    public boolean detects(Player player) {
        if (!player.isAlive() || player.isSpectator()) {
            return false;
        }
        AABB area = doorway();
        AABB box = player.getBoundingBox();
        // 開口部とプレイヤー箱の最近接距離（二乗）
        double dx = Math.max(0.0, Math.max(area.minX - box.maxX, box.minX - area.maxX));
        double dy = Math.max(0.0, Math.max(area.minY - box.maxY, box.minY - area.maxY));
        double dz = Math.max(0.0, Math.max(area.minZ - box.maxZ, box.minZ - area.maxZ));
        return dx * dx + dy * dy + dz * dz <= 2.25;
    }

    public void serverTick() {
        if (level == null || level.isClientSide()) {
            return;
        }
        // Inflating by 1.5 makes the query cover every box that detects could accept, and the
        // predicate then keeps only qualifying players.
        boolean nearPlayer = !level.getEntitiesOfClass(Player.class, doorway().inflate(1.5), this::detects).isEmpty();
        // Moves one frame per tick: from closed, the door reaches full open after 8 ticks, and
        // closing counts back down to 0.
        int next = nearPlayer ? Math.min(OPEN_FRAMES, progress + 1) : Math.max(0, progress - 1);
        // 動いている間と人が近い間は開いた状態（当たり判定なし）にする
        boolean open = next > 0 || nearPlayer;
        BlockState state = getBlockState();
        // Every cell's chunk is checked before any change, so the door neither toggles nor
        // advances progress while part of it is unloaded.
        for (int cell = 0; cell < doorHeight() * doorWidth(); cell++) {
            if (!level.hasChunkAt(((AutomaticDoorBlock) state.getBlock()).doorCell(worldPosition, state.getValue(AutomaticDoorBlock.FACING), cell))) {
                // 読み込まれていないセルがあれば何もしない
                return;
            }
        }
        // Cells are rewritten only when OPEN must change, and a cell is updated only while it
        // still holds this block with the expected PART.
        if (state.getValue(AutomaticDoorBlock.OPEN) != open) {
            for (int cell = 0; cell < doorHeight() * doorWidth(); cell++) {
                BlockPos cellPos = ((AutomaticDoorBlock) state.getBlock())
                        .doorCell(worldPosition, state.getValue(AutomaticDoorBlock.FACING), cell);
                BlockState cellState = level.getBlockState(cellPos);
                if (cellState.is(state.getBlock()) && cellState.getValue(AutomaticDoorBlock.PART) == cell) {
                    level.setBlock(cellPos, cellState.setValue(AutomaticDoorBlock.OPEN, open), Block.UPDATE_ALL);
                }
            }
        }
        if (next != progress) {
            progress = next;
            setChanged();
            // Marks the entity for saving, and the block update makes the server send
            // getUpdatePacket, whose tag reaches clients through onDataPacket.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveAdditional(tag, provider);
        tag.putInt("Progress", progress);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider);
        // Clamping keeps progress within 0..8 even for out-of-range stored values; a missing key
        // reads as 0.
        progress = Math.clamp(tag.getInt("Progress"), 0, OPEN_FRAMES);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider provider) {
        // The tag carries only the progress, which is what handleUpdateTag reads.
        CompoundTag tag = new CompoundTag();
        tag.putInt("Progress", progress);
        return tag;
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider provider) {
        progress = Math.clamp(tag.getInt("Progress"), 0, OPEN_FRAMES);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet, HolderLookup.Provider provider) {
        // Packets reuse the update-tag path, so the client applies the same clamp.
        handleUpdateTag(packet.getTag(), provider);
    }
}
