/*
 * Sets, swaps or clears the flag value on a data counter block and trades flag items with the
 * player to match. A right-click writes this item's kind into the block's FLAG property, and a
 * sneaking right-click writes 0. itemFor turns a stored value back into the item that is returned.
 */
package jp.peldabex.japanesepachislot.item;

import java.util.List;

import jp.peldabex.japanesepachislot.JapanesePachislotMod;
import jp.peldabex.japanesepachislot.decoration.DataCounterBlock;
import jp.peldabex.japanesepachislot.decoration.DataCounterBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Placing consumes one passive flag. Shift-right-click recovers it. */
public final class TriangleFlagItem extends Item {
    private final int kind; // 1 new, otherwise recommended

    public TriangleFlagItem(int kind, Properties properties) {
        super(properties); this.kind = kind;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {
        super.appendHoverText(stack, context, lines, flag);
        lines.add(Component.translatable("tooltip.japanese_pachislot.triangle_flag"));
    }

    /**
     * Any value other than 1 yields the recommended flag; both callers shown pass only non-zero
     * stored values.
     */
    public static Item itemFor(int kind) {
        return kind == 1 ? JapanesePachislotMod.TRIANGLE_FLAG_NEW.get()
                : JapanesePachislotMod.TRIANGLE_FLAG_RECOMMENDED.get();
    }

    @Override public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel(); BlockPos pos = ctx.getClickedPos(); Player player = ctx.getPlayer();
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof DataCounterBlock)) return InteractionResult.PASS;
        if (player == null || player.isSpectator() || !level.mayInteract(player, pos)
                || !player.mayUseItemAt(pos, ctx.getClickedFace(), ctx.getItemInHand())
                || player.distanceToSqr(pos.getX() + .5, pos.getY() + .5, pos.getZ() + .5) > 64) {
            return InteractionResult.FAIL;
        }
        int old = state.getValue(DataCounterBlock.FLAG);
        int next = player.isShiftKeyDown() ? 0 : kind;
        // Writing the value already stored changes nothing and keeps the item, yet still reports
        // success.
        if (old == next) return InteractionResult.sidedSuccess(level.isClientSide());
        if (!level.isClientSide()) {
            if (!level.setBlock(pos, state.setValue(DataCounterBlock.FLAG, next), Block.UPDATE_ALL)) {
                return InteractionResult.FAIL;
            }
            // Makes sure the counter has a block entity after the update, creating one from the
            // new state if none is present.
            if (level.getBlockEntity(pos) == null) {
                level.setBlockEntity(new DataCounterBlockEntity(pos, level.getBlockState(pos)));
            }
            // Outside creative the swap balances: placing takes one flag, and any replaced or
            // removed flag comes back. For example, a kind-1 item used on a block holding 2 takes
            // one new flag and returns a recommended one, dropped at the player if the inventory
            // is full.
            if (!player.isCreative()) {
                if (next != 0) ctx.getItemInHand().shrink(1);
                if (old != 0) {
                    ItemStack returned = new ItemStack(itemFor(old));
                    if (!player.getInventory().add(returned)) player.drop(returned, false);
                }
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
