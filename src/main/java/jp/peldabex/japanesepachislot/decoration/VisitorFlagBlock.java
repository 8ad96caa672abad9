/*
 * Adds a block entity to NewMachineFlagBlock that records who placed the flag. Only the part whose
 * PART value is 0 gets a VisitorFlagEntity. After the parent's placement logic runs, the server
 * stores the placing player's game profile on that entity.
 */
package jp.peldabex.japanesepachislot.decoration;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class VisitorFlagBlock extends NewMachineFlagBlock implements EntityBlock {
    public static final MapCodec<VisitorFlagBlock> CODEC = simpleCodec(VisitorFlagBlock::new);
    public VisitorFlagBlock(Properties properties) { super(properties); }
    @Override protected MapCodec<? extends HorizontalDirectionalBlock> codec() { return CODEC; }
    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The other parts return null and have no entity, so owner data is kept in one place per
        // flag.
        return state.getValue(PART) == 0 ? new VisitorFlagEntity(pos, state) : null;
    }
    @Override public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity owner, ItemStack stack) {
        super.setPlacedBy(level, pos, state, owner, stack);
        // The owner is set only on the server, only when a Player placed the flag, and only if the
        // placed position holds a VisitorFlagEntity.
        if (!level.isClientSide() && owner instanceof Player player &&
                level.getBlockEntity(pos) instanceof VisitorFlagEntity flag) flag.setOwner(player.getGameProfile());
    }
}
