/*
 * Turns a block item into a portable medal store whose count sits in a data component clamped to 0
 * through CAPACITY. setMedalCount is the single writer and also derives the stack size and model
 * tier, which inventoryTick reapplies on the server. Using the box on a placed box adds its whole
 * count there. Using it in the air pays out coins through DollarBoxInventory, and clicking coins
 * from the cursor onto it stores them.
 */
package jp.peldabex.japanesepachislot.item;

import java.util.List;

import jp.peldabex.japanesepachislot.JapanesePachislotMod;
import jp.peldabex.japanesepachislot.decoration.PlacedDollarBoxEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * Aggregate coin item. A data component stores the medal total; a filled box
 * does not stack.
 */
public final class DollarBoxItem extends BlockItem {
    /**
     * Upper bound for every count; DollarBoxOrdering also treats a box at this value as full.
     */
    public static final int CAPACITY = 700;

    public DollarBoxItem(Properties properties) {
        super(JapanesePachislotMod.PLACED_DOLLAR_BOX.get(), properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        if (level.getBlockEntity(pos) instanceof PlacedDollarBoxEntity placed) {
            Player player = context.getPlayer();
            ItemStack stack = context.getItemInHand();
            int medals = getMedalCount(stack);
            // A click on a placed box never falls through to placing a block. The player must be
            // allowed to interact and use the item there, the click must hit the top face and
            // canAdd must accept this count, or the result is FAIL. Only the server adds the
            // medals and shrinks the stack, and creative players keep the item.
            if (player != null && level.mayInteract(player, pos)
                    && player.mayUseItemAt(pos, context.getClickedFace(), stack)
                    && context.getClickedFace() == Direction.UP && placed.canAdd(medals)) {
                if (!level.isClientSide() && placed.add(medals)) {
                    if (!player.getAbilities().instabuild) stack.shrink(1);
                    player.getInventory().setChanged();
                }
                return InteractionResult.sidedSuccess(level.isClientSide());
            }
            return InteractionResult.FAIL;
        }
        return super.useOn(context);
    }

    /**
     * Medal quantity clamped to the legal aggregate range.
     */
    public static int getMedalCount(ItemStack stack) {
        // A missing component reads as 0, and out-of-range values are clamped, so 900 reads as
        // 700.
        return Math.max(0, Math.min(CAPACITY, stack.getOrDefault(
                JapanesePachislotMod.DOLLAR_BOX_MEDALS.get(), 0)));
    }

    /** Stores a clamped credit total and exposes only the required capacity tier. */
    public static void setMedalCount(ItemStack stack, int requestedCount) {
        int count = Math.max(0, Math.min(CAPACITY, requestedCount));
        stack.set(JapanesePachislotMod.DOLLAR_BOX_MEDALS.get(), count);
        // Empty boxes stack to 64 and filled ones to 1, so boxes of different counts never merge;
        // a count of 450 gives stack size 1 and model data 2.
        stack.set(DataComponents.MAX_STACK_SIZE, count == 0 ? 64 : 1);
        stack.set(DataComponents.CUSTOM_MODEL_DATA,
                new CustomModelData(DollarBoxTier.fromMedalCount(count).modelData()));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand usedHand) {
        ItemStack box = player.getItemInHand(usedHand);
        int count = getMedalCount(box);
        if (count <= 0) {
            return InteractionResultHolder.pass(box);
        }
        // Sneaking asks for the smaller of COIN_STACK_SIZE and the count, otherwise one coin; the
        // client only reports success and leaves the payout to the server.
        int requested = player.isShiftKeyDown() ? Math.min(DollarBoxInventory.COIN_STACK_SIZE, count) : 1;
        if (level.isClientSide()) {
            return InteractionResultHolder.sidedSuccess(box, true);
        }
        if (!DollarBoxInventory.insertLooseCoinsExact(player, requested)) {
            return InteractionResultHolder.fail(box);
        }
        // The count drops only after the coins were inserted in full, so a failed insert leaves
        // the box as it was.
        setMedalCount(box, count - requested);
        player.getInventory().setChanged();
        return InteractionResultHolder.sidedSuccess(box, false);
    }

    @Override
    public boolean overrideOtherStackedOnMe(
            ItemStack stack, ItemStack other, Slot slot, ClickAction action,
            Player player, SlotAccess access) {
        // Anything but a non-empty coin stack returns false and gets normal click handling.
        if (!other.is(JapanesePachislotMod.SLOT_COIN.get()) || other.isEmpty()) return false;
        // A locked slot still returns true, swallowing the click instead of handing it back to
        // normal slot handling.
        if (!slot.allowModification(player)) return true;
        if (DollarBoxInventory.storeIntoSpecificBox(player, stack, other)) {
            slot.setChanged();
            // On success the cursor holds what is left of the coins, or EMPTY once all were
            // stored.
            access.set(other.isEmpty() ? ItemStack.EMPTY : other);
        }
        return true;
    }

    @Override
    public void inventoryTick(
            ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        // Re-applies the clamped count and its derived stack size and model.
        if (!level.isClientSide()) {
            setMedalCount(stack, getMedalCount(stack));
        }
    }

    @Override
    public void appendHoverText(
            ItemStack stack, TooltipContext context, List<Component> tooltipComponents,
            TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.translatable(
                "tooltip.japanese_pachislot.dollar_box_medals",
                getMedalCount(stack), CAPACITY));
        tooltipComponents.add(Component.translatable(
                "tooltip.japanese_pachislot.dollar_box_stackable"));
    }
}
