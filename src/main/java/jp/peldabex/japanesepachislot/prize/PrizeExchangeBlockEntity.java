/*
 * Runs a prize exchange machine that holds twenty slots: nine for medals it has received, nine for
 * payout stock, one output slot and one payout template. Only one player can hold the machine at a
 * time, through tryAcquire. Every five game ticks serverTick checks that this player is still
 * online, in the same level and close by. If so, it copies the template into the output slot.
 * Taking the output goes through canTakePrize and then commitPrizeTake: the player's medals are
 * charged through DollarBoxInventory, stock is removed unless payout is infinite, and the medals
 * are stored. Each setChanged also sends a block update, so clients get the price and the
 * template.
 */
package jp.peldabex.japanesepachislot.prize;

import java.util.UUID;

import jp.peldabex.japanesepachislot.JapanesePachislotMod;
import jp.peldabex.japanesepachislot.item.DollarBoxInventory;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class PrizeExchangeBlockEntity extends BlockEntity implements Container, MenuProvider {
    /**
     * Slot layout: 0-8 hold medals, 9-17 hold payout stock, 18 is the output and 19 is the
     * template, which together make the twenty slots of TOTAL_SIZE.
     */
    public static final int MEDAL_STORAGE_START = 0;
    public static final int MEDAL_STORAGE_SIZE = 9;
    public static final int PAYOUT_STORAGE_START = 9;
    public static final int PAYOUT_STORAGE_SIZE = 9;
    public static final int OUTPUT_SLOT = 18;
    public static final int PAYOUT_TEMPLATE = 19;
    public static final int TOTAL_SIZE = 20;
    /**
     * Per-slot cap for coin stacks in this container, so the nine medal slots together hold at
     * most 27,000 medals.
     */
    public static final int INTERNAL_MEDAL_LIMIT = 3000;
    /**
     * Upper bound on the price, applied by the setter and again whenever the price is read back
     * from a tag.
     */
    public static final int MAX_REQUIRED_MEDALS = 999_999;

    private NonNullList<ItemStack> items = NonNullList.withSize(TOTAL_SIZE, ItemStack.EMPTY);
    private int requiredMedals = 1;
    private boolean infinitePayout = true;
    private boolean autoTrade = true;
    /**
     * True when initializeBuffetPrize placed the template; such a template cannot be removed
     * through the container and is never dropped as an item.
     */
    private boolean generatedTemplate;
    /**
     * The player who currently holds the machine, or null when it is free; it is not written by
     * saveAdditional, so a reload leaves the machine free.
     */
    @Nullable private UUID activePlayer;

    public PrizeExchangeBlockEntity(BlockPos pos, BlockState state) {
        super(JapanesePachislotMod.PRIZE_EXCHANGE_BLOCK_ENTITY.get(), pos, state);
    }

    @Override public Component getDisplayName() { return Component.translatable("screen.japanese_pachislot.prize_exchange"); }

    @Override public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        return new PrizeExchangeMenu(id, inventory, this);
    }

    /**
     * Succeeds when the machine is free or already held by the same id. For example, if A holds
     * it, B gets false and A gets true again.
     */
    public boolean tryAcquire(UUID id) {
        if (activePlayer != null && !activePlayer.equals(id)) return false;
        activePlayer = id; setChanged();
        return true;
    }

    /**
     * Only the current holder can release; any other id is ignored. The id must be non-null
     * because equals is called on it.
     */
    public void release(UUID id) {
        if (id.equals(activePlayer)) { activePlayer = null; setChanged(); }
    }

    /**
     * Returns false whenever nobody holds the machine, because equals against null is false.
     */
    public boolean isActive(UUID id) { return id.equals(activePlayer); }

    public int requiredMedals() { return requiredMedals; }
    public boolean infinitePayout() { return infinitePayout; }
    public boolean autoTrade() { return autoTrade; }

    public ItemStack payoutTemplate() { return items.get(PAYOUT_TEMPLATE); }

    public boolean generatedTemplate() { return generatedTemplate; }

    /**
     * Does nothing for a template a player set. It also empties the output so that a copy of the
     * generated prize cannot still be taken.
     */
    public void clearGeneratedTemplate() {
        if (!generatedTemplate) return;
        items.set(PAYOUT_TEMPLATE, ItemStack.EMPTY);
        items.set(OUTPUT_SLOT, ItemStack.EMPTY);
        generatedTemplate = false;
        setChanged();
    }

    /**
     * Works only on the server and only for a PrizeBuffetBlock. It resolves the item from the
     * prize's registry id and count, adds Unbreaking III for the hoe prize, and sets the price to
     * the prize cost.
     */
    public void initializeBuffetPrize(BuffetPlacementLottery.Prize prize) {
        if (level == null || level.isClientSide() || !(getBlockState().getBlock() instanceof PrizeBuffetBlock)) return;
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(prize.itemId));
        ItemStack template = new ItemStack(item, prize.count);
        // An empty result, such as a zero count or an id that resolves to air, is treated as a
        // fatal setup error.
        if (template.isEmpty()) throw new IllegalStateException("Missing buffet prize " + prize.itemId);
        if (prize == BuffetPlacementLottery.Prize.HOE) {
            Holder<Enchantment> unbreaking = level.registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT)
                    .getOrThrow(Enchantments.UNBREAKING);
            template.enchant(unbreaking, 3);
        }
        items.set(PAYOUT_TEMPLATE, template);
        generatedTemplate = true;
        requiredMedals = prize.cost;
        setChanged();
    }

    public boolean setRequiredMedals(Player player, int value) {
        // Clamps to 1..999,999; for example, 0 becomes 1 and 2,000,000 becomes 999,999.
        requiredMedals = Math.max(1, Math.min(MAX_REQUIRED_MEDALS, value));
        setChanged();
        return true;
    }

    public boolean toggleInfinite(Player player) {
        // Needs permission level 2; otherwise it returns false and the flag stays unchanged.
        if (!player.hasPermissions(2)) return false;
        infinitePayout = !infinitePayout; setChanged();
        return true;
    }

    public boolean toggleAutoTrade(Player player) {
        autoTrade = !autoTrade;
        setChanged();
        return true;
    }

    /**
     * Copies the template into the output only when auto trade is on, the caller holds the
     * machine, the output is empty, a template exists and there is enough stock. Medals are not
     * checked here; that happens when the prize is taken.
     */
    public boolean prepareOutput(Player player) {
        if (!autoTrade || !isActive(player.getUUID()) || !items.get(OUTPUT_SLOT).isEmpty()) return false;
        ItemStack template = items.get(PAYOUT_TEMPLATE);
        if (template.isEmpty()) return false;
        // For example, a template of 4 items with only 3 matching items spread over the stock
        // slots returns false.
        if (!infinitePayout && countPayoutStock(template) < template.getCount()) return false;
        items.set(OUTPUT_SLOT, template.copy());
        setChanged();
        return true;
    }

    private boolean canPurchase(Player player) {
        ItemStack template = items.get(PAYOUT_TEMPLATE);
        // The price is checked against both the free medal storage and the player's available
        // medals before any medals move.
        return autoTrade && isActive(player.getUUID()) && !template.isEmpty()
                && (infinitePayout || countPayoutStock(template) >= template.getCount())
                && canStoreReceivedMedals(requiredMedals)
                && DollarBoxInventory.countAvailableMedals(player) >= requiredMedals;
    }

    public boolean canTakePrize(Player player) {
        ItemStack output = items.get(OUTPUT_SLOT), template = payoutTemplate();
        // The output must still match the template in item, components and count, so an output
        // that no longer matches a changed template cannot be taken.
        return !output.isEmpty() && ItemStack.isSameItemSameComponents(output, template)
                && output.getCount() == template.getCount() && canPurchase(player);
    }

    public boolean commitPrizeTake(Player player, ItemStack taken) {
        ItemStack template = payoutTemplate();
        // Rechecks everything on the stack actually taken, then charges the player. If
        // consumeMedalsExact fails, no stock or medals in the machine change.
        if (taken.isEmpty() || !ItemStack.isSameItemSameComponents(taken, template)
                || taken.getCount() != template.getCount() || !canPurchase(player)
                || !DollarBoxInventory.consumeMedalsExact(player, requiredMedals)) return false;
        if (!infinitePayout) removePayoutStock(template, template.getCount());
        insertReceivedMedals(requiredMedals);
        setChanged();
        return true;
    }

    /**
     * Adds up the counts of stacks in the nine stock slots that have the same item and components
     * as target.
     */
    private int countPayoutStock(ItemStack target) {
        int count = 0;
        for (int i = PAYOUT_STORAGE_START; i < PAYOUT_STORAGE_START + PAYOUT_STORAGE_SIZE; i++) {
            ItemStack stack = items.get(i);
            if (ItemStack.isSameItemSameComponents(stack, target)) count += stack.getCount();
        }
        return count;
    }

    /**
     * Drains matching slots in order until amount is reached and shrinks them in place. Stock
     * already drained is not put back when it runs short, so callers check countPayoutStock first,
     * as canPurchase does.
     */
    private ItemStack removePayoutStock(ItemStack target, int amount) {
        ItemStack result = target.copyWithCount(amount);
        int remaining = amount;
        for (int i = PAYOUT_STORAGE_START; i < PAYOUT_STORAGE_START + PAYOUT_STORAGE_SIZE && remaining > 0; i++) {
            ItemStack stack = items.get(i);
            if (!ItemStack.isSameItemSameComponents(stack, target)) continue;
            int take = Math.min(stack.getCount(), remaining);
            stack.shrink(take);
            remaining -= take;
            if (stack.isEmpty()) items.set(i, ItemStack.EMPTY);
        }
        return remaining == 0 ? result : ItemStack.EMPTY;
    }

    private void insertPayoutStock(ItemStack stack) {
        insertStorage(stack, PAYOUT_STORAGE_START, PAYOUT_STORAGE_SIZE, false);
    }

    /**
     * Empty slots count as 3,000 of room, coin slots count their free space and any other item
     * counts as none. For example, one slot with 2,500 coins and eight foreign stacks give 500, so
     * a price of 600 fails.
     */
    private boolean canStoreReceivedMedals(int amount) {
        long room = 0;
        for (int i = MEDAL_STORAGE_START; i < MEDAL_STORAGE_START + MEDAL_STORAGE_SIZE; i++) {
            ItemStack stack = items.get(i);
            if (stack.isEmpty()) room += INTERNAL_MEDAL_LIMIT;
            else if (stack.is(JapanesePachislotMod.SLOT_COIN.get())) room += Math.max(0, INTERNAL_MEDAL_LIMIT - stack.getCount());
            if (room >= amount) return true;
        }
        return false;
    }

    private void insertReceivedMedals(int amount) {
        // This may be one stack far above the normal stack size; insertStorage splits it into
        // slots of at most 3,000.
        ItemStack medals = new ItemStack(JapanesePachislotMod.SLOT_COIN.get(), amount);
        insertStorage(medals, MEDAL_STORAGE_START, MEDAL_STORAGE_SIZE, true);
    }

    /**
     * Works in two passes: first it tops up matching stacks to the limit, then it fills empty
     * slots. For example, 5,000 medals with 2,800 already in slot 0 fill slot 0 to 3,000, put
     * 3,000 in slot 1 and 1,800 in slot 2. What does not fit stays in stack.
     */
    private void insertStorage(ItemStack stack, int start, int size, boolean medals) {
        int limit = medals ? INTERNAL_MEDAL_LIMIT : stack.getMaxStackSize();
        for (int i = start; i < start + size && !stack.isEmpty(); i++) {
            ItemStack current = items.get(i);
            if (!current.isEmpty() && ItemStack.isSameItemSameComponents(current, stack)) {
                // The max with zero keeps a stack already over the limit from getting a negative
                // move.
                int moved = Math.min(stack.getCount(), Math.max(0, limit - current.getCount()));
                current.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int i = start; i < start + size && !stack.isEmpty(); i++) {
            if (!items.get(i).isEmpty()) continue;
            int moved = Math.min(stack.getCount(), limit);
            items.set(i, stack.copyWithCount(moved));
            stack.shrink(moved);
        }
    }

    public void normalMenuClosed(Player player) {
        // The output is only an unpaid copy of the template, so it is cleared when the menu
        // closes.
        if (!items.get(OUTPUT_SLOT).isEmpty()) { items.set(OUTPUT_SLOT, ItemStack.EMPTY); setChanged(); }
    }

    public void serverTick() {
        // Runs only on the server, only while someone holds the machine, and only every fifth game
        // tick.
        if (level == null || level.isClientSide() || activePlayer == null || level.getGameTime() % 5L != 0L) return;
        Player player = ((ServerLevel) level).getServer().getPlayerList().getPlayer(activePlayer);
        // A squared distance of 64 is 8 blocks from the block centre. A player who is offline, in
        // another level or too far away loses the hold.
        if (player == null || player.level() != level || player.distanceToSqr(worldPosition.getX() + .5,
                worldPosition.getY() + .5, worldPosition.getZ() + .5) > 64) { activePlayer = null; setChanged(); return; }
        prepareOutput(player);
    }

    /**
     * The output and a generated template are cleared without dropping, since neither is a real
     * deposited item. Other slots drop in chunks of the item's max stack size; for example, at 64
     * per stack, 3,000 coins drop as 46 stacks of 64 and one of 56.
     */
    public void dropPhysicalContents() {
        if (level == null || level.isClientSide()) return;
        for (int i = 0; i < TOTAL_SIZE; i++) {
            if (i == OUTPUT_SLOT || (i == PAYOUT_TEMPLATE && generatedTemplate)) { items.set(i, ItemStack.EMPTY); continue; }
            ItemStack stack = items.get(i);
            while (!stack.isEmpty()) {
                int amount = Math.min(stack.getCount(), stack.getMaxStackSize());
                Containers.dropItemStack(level, worldPosition.getX() + .5, worldPosition.getY() + .5,
                        worldPosition.getZ() + .5, stack.copyWithCount(amount));
                stack.shrink(amount);
            }
            items.set(i, ItemStack.EMPTY);
        }
    }

    @Override public int getContainerSize() { return TOTAL_SIZE; }
    @Override public boolean isEmpty() { for (ItemStack stack : items) if (!stack.isEmpty()) return false; return true; }
    @Override public ItemStack getItem(int slot) { return items.get(slot); }
    @Override public ItemStack removeItem(int slot, int amount) {
        // A generated template cannot be taken out through container access.
        if (slot == PAYOUT_TEMPLATE && generatedTemplate) return ItemStack.EMPTY;
        ItemStack result = ContainerHelper.removeItem(items, slot, amount);
        if (!result.isEmpty()) setChanged();
        return result;
    }
    @Override public ItemStack removeItemNoUpdate(int slot) {
        if (slot == PAYOUT_TEMPLATE && generatedTemplate) return ItemStack.EMPTY;
        return ContainerHelper.takeItem(items, slot);
    }
    @Override public void setItem(int slot, ItemStack stack) { items.set(slot, stack); setChanged(); }
    @Override public void clearContent() { items.clear(); setChanged(); }
    @Override public boolean stillValid(Player player) { return Container.stillValidBlockEntity(this, player); }
    /**
     * Coins may stack to 3,000 in any slot of this container, matching the limit used for medal
     * storage.
     */
    @Override public int getMaxStackSize(ItemStack stack) { return stack.is(JapanesePachislotMod.SLOT_COIN.get()) ? INTERNAL_MEDAL_LIMIT : stack.getMaxStackSize(); }

    @Override public void setChanged() {
        super.setChanged();
        // The block update makes clients fetch getUpdatePacket, which carries only the price and
        // the template.
        if (level != null && !level.isClientSide()) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    /**
     * Only the price and the template are sent, which is what the screens show; stock, medals and
     * flags stay on the server.
     */
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("RequiredMedals", requiredMedals);
        ItemStack template = items.get(PAYOUT_TEMPLATE);
        if (!template.isEmpty()) tag.put("PayoutTemplate", template.save(registries));
        return tag;
    }

    @Override public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        // A missing key reads as 0, which the clamp turns into 1.
        requiredMedals = Math.max(1, Math.min(MAX_REQUIRED_MEDALS, tag.getInt("RequiredMedals")));
        items.set(PAYOUT_TEMPLATE, tag.contains("PayoutTemplate")
                ? ItemStack.parseOptional(registries, tag.getCompound("PayoutTemplate")) : ItemStack.EMPTY);
    }

    @Override public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet,
                                       HolderLookup.Provider registries) {
        handleUpdateTag(packet.getTag(), registries);
    }

    @Override @Nullable public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        NonNullList<ItemStack> persisted = NonNullList.withSize(TOTAL_SIZE, ItemStack.EMPTY);
        // The output slot is left out so that the unpaid copy is never saved; loadAdditional also
        // empties it.
        for (int i = 0; i < TOTAL_SIZE; i++) if (i != OUTPUT_SLOT) persisted.set(i, items.get(i));
        ContainerHelper.saveAllItems(tag, persisted, registries);
        tag.putInt("RequiredMedals", requiredMedals);
        tag.putBoolean("InfinitePayout", infinitePayout);
        tag.putBoolean("AutoTrade", autoTrade);
        tag.putBoolean("GeneratedTemplate", generatedTemplate);
    }

    @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        items = NonNullList.withSize(TOTAL_SIZE, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, items, registries);
        items.set(OUTPUT_SLOT, ItemStack.EMPTY);
        requiredMedals = Math.max(1, Math.min(MAX_REQUIRED_MEDALS, tag.getInt("RequiredMedals")));
        infinitePayout = tag.getBoolean("InfinitePayout");
        // When the key is missing, auto trade is treated as on.
        autoTrade = !tag.contains("AutoTrade") || tag.getBoolean("AutoTrade");
        generatedTemplate = tag.getBoolean("GeneratedTemplate");
    }
}
