/*
 * Holds the state of an exchange machine that trades a priced input item for up to five payout
 * stacks, with template slots setting the items and counts on each side. prepareTransaction stages
 * the payout in slots 33 to 37, taking it from output storage unless infinite payout is on. The
 * first outputTaken call then moves the price from the input buffer into input storage, and the
 * transaction ends once every payout slot is empty. normalMenuClosed, or the periodic tick check
 * when the lock holder leaves, returns a staged payout that has not yet been paid for. One player
 * at a time holds the machine through tryAcquire and release.
 */
package jp.peldabex.japanesepachislot.exchange;

import java.util.UUID;

import jp.peldabex.japanesepachislot.JapanesePachislotMod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

import org.jetbrains.annotations.Nullable;

public final class MedalExchangeBlockEntity extends BlockEntity implements Container, MenuProvider {
    /**
     * Layout: 0 to 15 input storage, 16 to 31 output storage, and 32 the input buffer that holds
     * the price being offered.
     */
    public static final int INPUT_STORAGE_START = 0, OUTPUT_STORAGE_START = 16, STORAGE_SIZE = 16, INPUT_BUFFER = 32;
    /**
     * 33 to 37 hold the staged payout, 38 the required template and 39 to 43 the payout templates;
     * each template's item and count set the price or one payout stack.
     */
    public static final int PAYOUT_START = 33, PAYOUT_SIZE = 5, REQUIRED_TEMPLATE = 38, PAYOUT_TEMPLATE_START = 39, TOTAL_SIZE = 44;
    public static final int MEDAL_INTERNAL_LIMIT = 3000, BUFFER_LIMIT = 48000;
    private NonNullList<ItemStack> items = NonNullList.withSize(TOTAL_SIZE, ItemStack.EMPTY);
    /**
     * Used only to carry the price through save and load; prices are otherwise read from the
     * template count through requiredCount().
     */
    private int requiredCount = 1;
    /**
     * Filled from the template counts just before saving, and used on load to restore them.
     */
    private final int[] payoutCounts = {1,1,1,1,1};
    /**
     * transactionActive means a payout is staged; transactionStarted means the price has already
     * been charged, after which the staged payout is never rolled back.
     */
    private boolean autoConfirm, infinitePayout, transactionActive, transactionStarted;
    /**
     * The player holding the lock, or null when the machine is free; it is not saved.
     */
    @Nullable private UUID activePlayer;
    /**
     * This flag is not saved, so the upper-half check runs on the first server tick after each
     * load.
     */
    private boolean cabinetStructureChecked;
    // One bit per template slot; set while the slot still holds its built-in default
    private int defaultTemplateMask = 0b00011;

    public MedalExchangeBlockEntity(BlockPos pos, BlockState state) {
        super(JapanesePachislotMod.MEDAL_EXCHANGE_BLOCK_ENTITY.get(), pos, state);
        items.set(REQUIRED_TEMPLATE, new ItemStack(Items.DIAMOND, 1));
        items.set(PAYOUT_TEMPLATE_START, new ItemStack(JapanesePachislotMod.SLOT_COIN.get(), 46));
        infinitePayout = true;
        autoConfirm = false;
    }

    @Override public Component getDisplayName() { return Component.translatable("screen.japanese_pachislot.medal_exchange"); }
    @Override public AbstractContainerMenu createMenu(int id, Inventory inv, Player player) { return new MedalExchangeMenu(id, inv, this); }
    /**
     * The lock is granted when free or already held by the same player, so the holder can reopen
     * the machine.
     */
    public boolean tryAcquire(UUID playerId) { if (activePlayer != null && !activePlayer.equals(playerId)) return false; activePlayer = playerId; return true; }
    public void release(UUID playerId) { if (playerId.equals(activePlayer)) activePlayer = null; }
    public boolean isActive(UUID playerId) { return playerId.equals(activePlayer); }
    /**
     * An empty template counts as 0.
     */
    public int requiredCount() { var s = items.get(REQUIRED_TEMPLATE); return s.isEmpty() ? 0 : s.getCount(); }
    public int payoutCount(int i) { var s = items.get(PAYOUT_TEMPLATE_START + i); return s.isEmpty() ? 0 : s.getCount(); }
    public boolean autoConfirm() { return autoConfirm; }
    public boolean infinitePayout() { return infinitePayout; }
    public boolean transactionActive() { return transactionActive; }
    public boolean transactionStarted() { return transactionStarted; }
    public void toggleAuto() { autoConfirm = !autoConfirm; setChanged(); }
    /**
     * Without permission level 2 this returns false and leaves the flag as it was.
     */
    public boolean toggleInfinite(Player player) { if (!player.hasPermissions(2)) return false; infinitePayout = !infinitePayout; setChanged(); return true; }

    /**
     * Needs no open transaction, a matching input of at least the required count, and room in
     * input storage. It also needs one or more payout templates and, unless infinite, enough stock
     * in output storage for all of them, templates of the same item counted together.
     */
    public boolean canPrepare() {
        if (transactionActive) return false;
        var required = items.get(REQUIRED_TEMPLATE); var input = items.get(INPUT_BUFFER);
        if (required.isEmpty() || input.isEmpty() || !ItemStack.isSameItemSameComponents(required, input) || input.getCount() < requiredCount()) return false;
        // The price moves into input storage on the first take, so room for it is checked now.
        if (!canAcceptInput(required, requiredCount())) return false;
        boolean any = false;
        // need adds up this template and every earlier template of the same item, so the last one
        // checks the combined total: coins x46 in slot 39 and coins x10 in slot 41 need 56 coins
        // in stock when i reaches 2.
        for (int i = 0; i < PAYOUT_SIZE; i++) { var t = items.get(PAYOUT_TEMPLATE_START + i); if (t.isEmpty()) continue; any = true; int need = 0; for (int j = 0; j <= i; j++) if (ItemStack.isSameItemSameComponents(items.get(PAYOUT_TEMPLATE_START + j), t)) need += payoutCount(j); if (!infinitePayout && countInOutput(t) < need) return false; }
        return any;
    }
    public boolean prepareTransaction() {
        if (!canPrepare()) return false;
        // An empty template clears its payout slot. In infinite mode the payout is a fresh copy
        // and stock is untouched; otherwise it is removed from output storage, which canPrepare
        // has just shown holds enough.
        for (int i = 0; i < PAYOUT_SIZE; i++) { var t = items.get(PAYOUT_TEMPLATE_START + i); if (t.isEmpty()) items.set(PAYOUT_START + i, ItemStack.EMPTY); else items.set(PAYOUT_START + i, infinitePayout ? t.copyWithCount(payoutCount(i)) : removeFromOutput(t, payoutCount(i))); }
        // No price is charged here; outputTaken charges it on the first take.
        transactionActive = true; transactionStarted = false; setChanged(); return true;
    }
    public void outputTaken(Player player) {
        if (!transactionActive) return;
        if (!transactionStarted) {
            var required = items.get(REQUIRED_TEMPLATE); var input = items.get(INPUT_BUFFER);
            // If the buffer no longer covers the price, nothing is charged and the transaction
            // stays active and unstarted.
            if (required.isEmpty() || input.getCount() < requiredCount() || !ItemStack.isSameItemSameComponents(required, input)) return;
            var paid = input.copyWithCount(requiredCount()); input.shrink(requiredCount()); if (input.isEmpty()) items.set(INPUT_BUFFER, ItemStack.EMPTY);
            insertInputStorage(paid); transactionStarted = true;
        }
        boolean empty = true; for (int i = 0; i < PAYOUT_SIZE; i++) if (!items.get(PAYOUT_START + i).isEmpty()) empty = false;
        // With auto-confirm on, the next transaction is staged at once if the buffer still covers
        // another price.
        if (empty) { transactionActive = false; transactionStarted = false; if (autoConfirm) prepareTransaction(); }
        setChanged();
    }
    public void normalMenuClosed() {
        // Only an unpaid transaction is rolled back; once the price is charged, the staged payout
        // stays for the player to take.
        if (!transactionActive || transactionStarted) return;
        // A finite payout goes back into output storage, while infinite payout copies are simply
        // cleared.
        for (int i = 0; i < PAYOUT_SIZE; i++) { var s = items.get(PAYOUT_START + i); if (!s.isEmpty() && !infinitePayout) insertOutputStorage(s); items.set(PAYOUT_START + i, ItemStack.EMPTY); }
        transactionActive = false; setChanged();
    }
    /**
     * Adds up free room slot by slot and stops as soon as it covers amount; an empty slot offers
     * the template's whole internal limit, for example 3000 for coins.
     */
    private boolean canAcceptInput(ItemStack template, int amount) { int room = 0; for (int i = 0; i < STORAGE_SIZE; i++) { var s = items.get(INPUT_STORAGE_START + i); if (s.isEmpty()) room += internalLimit(template); else if (ItemStack.isSameItemSameComponents(s, template)) room += Math.max(0, internalLimit(s) - s.getCount()); if (room >= amount) return true; } return false; }
    private int countInOutput(ItemStack template) { int total = 0; for (int i = 0; i < STORAGE_SIZE; i++) { var s = items.get(OUTPUT_STORAGE_START + i); if (ItemStack.isSameItemSameComponents(s, template)) total += s.getCount(); } return total; }
    /**
     * Returns a stack of the full amount and takes stock from the earliest matching slots first;
     * it relies on the caller having checked countInOutput.
     */
    private ItemStack removeFromOutput(ItemStack template, int amount) { var paid = template.copyWithCount(amount); int left = amount; for (int i = 0; i < STORAGE_SIZE && left > 0; i++) { var s = items.get(OUTPUT_STORAGE_START + i); if (!ItemStack.isSameItemSameComponents(s, template)) continue; int take = Math.min(left, s.getCount()); s.shrink(take); left -= take; if (s.isEmpty()) items.set(OUTPUT_STORAGE_START + i, ItemStack.EMPTY); } return paid; }
    private void insertInputStorage(ItemStack stack) { insertStorage(stack, INPUT_STORAGE_START); }
    private void insertOutputStorage(ItemStack stack) { insertStorage(stack, OUTPUT_STORAGE_START); }
    /**
     * Uses two passes: it first tops up matching stacks to their internal limit, then fills empty
     * slots with at most one limit each. For example, 5000 coins into empty storage leave 3000 in
     * the first slot and 2000 in the second, and anything past the 16 slots stays in the passed
     * stack.
     */
    private void insertStorage(ItemStack stack, int start) {
        for (int i = start; i < start + STORAGE_SIZE && !stack.isEmpty(); i++) { var s = items.get(i); if (s.isEmpty() || !ItemStack.isSameItemSameComponents(s, stack)) continue; int limit = internalLimit(s); int move = Math.min(stack.getCount(), limit - s.getCount()); if (move > 0) { s.grow(move); stack.shrink(move); } }
        for (int i = start; i < start + STORAGE_SIZE && !stack.isEmpty(); i++) if (items.get(i).isEmpty()) { int move = Math.min(stack.getCount(), internalLimit(stack)); items.set(i, stack.copyWithCount(move)); stack.shrink(move); }
    }
    /**
     * This is the same cap as getMaxStackSize and the menu's storage slots.
     */
    private static int internalLimit(ItemStack stack) { return stack.is(JapanesePachislotMod.SLOT_COIN.get()) ? MEDAL_INTERNAL_LIMIT : stack.getMaxStackSize(); }

    public void dropPhysicalContents() {
        if (level == null || level.isClientSide()) return;
        for (int i = 0; i < TOTAL_SIZE; i++) {
            // Built-in default templates are discarded instead of dropped
            boolean template = i >= REQUIRED_TEMPLATE && (defaultTemplateMask & (1 << (i - REQUIRED_TEMPLATE))) != 0;
            // A template whose bit setItem has cleared drops like any other stack.
            if (template) { items.set(i, ItemStack.EMPTY); continue; }
            ItemStack stack = items.get(i);
            while (!stack.isEmpty()) {
                // Stored stacks can exceed the item's normal maximum, so drops are split: with a
                // maximum of 64, a stack of 3000 leaves as 46 drops of 64 and one of 56.
                int amount = Math.min(stack.getCount(), stack.getMaxStackSize());
                Containers.dropItemStack(level, worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5, stack.copyWithCount(amount));
                stack.shrink(amount);
            }
            items.set(i, ItemStack.EMPTY);
        }
    }
    @Override public void clearContent() { items.clear(); setChanged(); }
    @Override public int getContainerSize() { return TOTAL_SIZE; }
    @Override public boolean isEmpty() { for (var s : items) if (!s.isEmpty()) return false; return true; }
    @Override public ItemStack getItem(int slot) { return items.get(slot); }
    @Override public ItemStack removeItem(int slot, int amount) { var out = ContainerHelper.removeItem(items, slot, amount); if (!out.isEmpty()) setChanged(); return out; }
    @Override public ItemStack removeItemNoUpdate(int slot) { return ContainerHelper.takeItem(items, slot); }
    /**
     * Any write to a template slot, even of the same item, clears its default bit, so that
     * template drops when the block is broken. Writing the input buffer while auto-confirm is on
     * and no transaction is open tries to stage a transaction at once.
     */
    @Override public void setItem(int slot, ItemStack stack) { if (slot >= REQUIRED_TEMPLATE) defaultTemplateMask &= ~(1 << (slot - REQUIRED_TEMPLATE)); items.set(slot, stack); setChanged(); if (slot == INPUT_BUFFER && autoConfirm && !transactionActive) prepareTransaction(); }
    public void serverTick() {
        if (level == null || level.isClientSide()) return;
        // Runs once per load and places the upper half above only if that space is air and lies
        // below the top build row.
        if (!cabinetStructureChecked) { cabinetStructureChecked = true; if (worldPosition.getY() < level.getMaxBuildHeight() - 1 && level.getBlockState(worldPosition.above()).isAir()) level.setBlock(worldPosition.above(), getBlockState().setValue(MedalExchangeBlock.HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL); }
        // The lock holder is checked only once every 20 game ticks.
        if (level == null || level.isClientSide() || activePlayer == null || level.getGameTime() % 20 != 0) return;
        var player = ((ServerLevel) level).getServer().getPlayerList().getPlayer(activePlayer);
        // A holder who is offline, in another level or more than 8 blocks (64 squared) from the
        // block's centre loses the lock, and any unpaid transaction is rolled back.
        if (player == null || player.level() != level || player.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5) > 64.0) { normalMenuClosed(); activePlayer = null; setChanged(); }
    }
    @Override public boolean stillValid(Player player) { return Container.stillValidBlockEntity(this, player); }
    @Override public int getMaxStackSize(ItemStack stack) { return stack.is(JapanesePachislotMod.SLOT_COIN.get()) ? MEDAL_INTERNAL_LIMIT : stack.getMaxStackSize(); }

    @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries); tag.putInt("DefaultTemplateMask", defaultTemplateMask);
        // Template counts are copied into payoutCounts before that array is written.
        ContainerHelper.saveAllItems(tag, items, registries); tag.putInt("RequiredCount", requiredCount()); for (int i=0;i<PAYOUT_SIZE;i++) payoutCounts[i]=payoutCount(i);
        tag.putIntArray("PayoutCounts", payoutCounts); tag.putBoolean("AutoConfirm", autoConfirm); tag.putBoolean("InfinitePayout", infinitePayout);
        // The transaction flags are saved, so a staged or charged transaction survives a reload.
        tag.putBoolean("TransactionActive", transactionActive); tag.putBoolean("TransactionStarted", transactionStarted);
    }
    @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // A fresh list makes slots missing from the tag load as empty, and a tag without
        // DefaultTemplateMask reads as 0, so no template is treated as a default.
        super.loadAdditional(tag, registries); defaultTemplateMask = tag.getInt("DefaultTemplateMask"); items = NonNullList.withSize(TOTAL_SIZE, ItemStack.EMPTY); ContainerHelper.loadAllItems(tag, items, registries);
        // A saved count below 1, or a missing entry, becomes 1.
        requiredCount = Math.max(1, tag.getInt("RequiredCount")); int[] saved = tag.getIntArray("PayoutCounts");
        for (int i=0;i<PAYOUT_SIZE;i++) payoutCounts[i] = saved.length>i ? Math.max(1, saved[i]) : 1;
        // Restored counts are capped at the item's max stack size, so a saved 200 on a 64-stack
        // item becomes 64.
        if (!items.get(REQUIRED_TEMPLATE).isEmpty()) items.get(REQUIRED_TEMPLATE).setCount(Math.min(items.get(REQUIRED_TEMPLATE).getMaxStackSize(), requiredCount));
        for (int i=0;i<PAYOUT_SIZE;i++) if (!items.get(PAYOUT_TEMPLATE_START+i).isEmpty()) items.get(PAYOUT_TEMPLATE_START+i).setCount(Math.min(items.get(PAYOUT_TEMPLATE_START+i).getMaxStackSize(), payoutCounts[i]));
        autoConfirm = tag.getBoolean("AutoConfirm"); infinitePayout = tag.getBoolean("InfinitePayout"); transactionActive = tag.getBoolean("TransactionActive"); transactionStarted = tag.getBoolean("TransactionStarted");
    }
}
