/*
 * Stores the medal count of every box in a stack, bottom box first and top box last. Each
 * server-side change goes through sync, which writes the box count into the block's LAYERS and
 * sends a block update; clients then receive the full list through getUpdateTag. The list is saved
 * as the int array BoxMedals and is clamped and capped again when loaded.
 */
package jp.peldabex.japanesepachislot.decoration;

import java.util.ArrayList;
import java.util.List;

import jp.peldabex.japanesepachislot.JapanesePachislotMod;
import jp.peldabex.japanesepachislot.item.DollarBoxItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class PlacedDollarBoxEntity extends BlockEntity {
    /**
     * Holds 0 to 12 entries, each between 0 and DollarBoxItem.CAPACITY.
     */
    private final List<Integer> medals = new ArrayList<>();

    public PlacedDollarBoxEntity(BlockPos pos, BlockState state) {
        super(JapanesePachislotMod.PLACED_DOLLAR_BOX_ENTITY.get(), pos, state); }
    public List<Integer> counts() { return List.copyOf(medals); }

    /**
     * Replaces the whole stack with a single box.
     */
    public void initialize(int count) { medals.clear(); medals.add(Math.clamp(count, 0, DollarBoxItem.CAPACITY)); sync(); }

    public boolean canAdd(int count) {
        // An empty stack must first be started by initialize, and twelve is the LAYERS maximum.
        if (medals.isEmpty() || medals.size() >= 12) return false;
        // A box at CAPACITY can only be stacked while fewer than two boxes exist. For example,
        // with [CAPACITY] any add is allowed, with [CAPACITY, 5] every add is refused, and with
        // [5, 5] adding 3 is allowed until there are twelve boxes.
        boolean full = count >= DollarBoxItem.CAPACITY || medals.stream().anyMatch(x -> x >= DollarBoxItem.CAPACITY);
        return !full || medals.size() < 2;
    }
    public boolean add(int count) { if (!canAdd(count)) return false; medals.add(Math.clamp(count, 0, DollarBoxItem.CAPACITY)); sync(); return true; }

    public ItemStack takeLast() {
        if (level == null || level.isClientSide() || medals.isEmpty()) return ItemStack.EMPTY;
        ItemStack stack = new ItemStack(JapanesePachislotMod.DOLLAR_BOX.get());
        // The top box's count is copied onto a new dollar box item.
        DollarBoxItem.setMedalCount(stack, medals.remove(medals.size() - 1)); setChanged();
        // Taking the last box clears the block position, so an empty stack never stays in the
        // world.
        if (medals.isEmpty()) level.removeBlock(worldPosition, false); else sync();
        return stack;
    }

    private void sync() {
        setChanged();
        if (level == null || level.isClientSide()) return;
        // max(1, ...) keeps LAYERS within its 1..12 range even while the list is empty.
        BlockState state = getBlockState(), updated = state.setValue(PlacedDollarBoxBlock.LAYERS, Math.max(1, medals.size()));
        level.setBlock(worldPosition, updated, Block.UPDATE_ALL);
        // Sending the block update makes clients request getUpdatePacket, which carries the medal
        // list.
        level.sendBlockUpdated(worldPosition, state, updated, Block.UPDATE_ALL);
    }

    public List<ItemStack> drops() {
        return medals.stream().map(count -> { ItemStack stack = new ItemStack(JapanesePachislotMod.DOLLAR_BOX.get()); DollarBoxItem.setMedalCount(stack, count); return stack; }).toList();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries); tag.putIntArray("BoxMedals", medals.stream().mapToInt(Integer::intValue).toArray());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries); medals.clear();
        // Input that is longer than twelve entries or out of range is cut and clamped to the same
        // limits that add enforces.
        for (int count : tag.getIntArray("BoxMedals")) { if (medals.size() == 12) break; medals.add(Math.clamp(count, 0, DollarBoxItem.CAPACITY)); }
    }

    /**
     * The update tag is the full save data, so clients get the same BoxMedals list the server
     * stores.
     */
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return saveWithoutMetadata(registries); }
    @Override public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
}
