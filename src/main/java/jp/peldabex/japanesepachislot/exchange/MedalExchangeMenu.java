/*
 * Server and client menu for a medal exchange machine, laid out over the machine's container slots
 * plus the player's inventory. The server builds it around the machine's block entity, while the
 * client builds it from a BlockPos read off the network over a same-sized local container that the
 * server's slot sync fills. Three data values (required count, whether a transaction is active,
 * whether one has started) are read live from the machine on the server and synced to the client
 * copy. Button presses, validity checks and closing all look the block entity up again at the
 * stored position rather than using the constructor reference.
 */
package jp.peldabex.japanesepachislot.exchange;

import jp.peldabex.japanesepachislot.JapanesePachislotMod;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/**
 * Menu slot 0 is the input, slots 1-5 are the outputs, slot 6 shows the required goods
 * and slots 7-11 are hidden display slots; the player inventory follows from slot 12.
 */
public final class MedalExchangeMenu extends AbstractContainerMenu {
    /**
     * Stored as an immutable copy so live() and stillValid() keep checking the machine's original
     * position.
     */
    private final BlockPos pos;
    private final Player owner;
    /**
     * Null on the client, where no block entity reference is passed in.
     */
    @Nullable
    private final MedalExchangeBlockEntity machine;
    /**
     * Index 0 is the required count, 1 the active flag and 2 the started flag, each flag as 0 or
     * 1.
     */
    private final ContainerData data;

    public static final int CONFIRM = 0;

    /**
     * Client-side constructor: the opening packet must carry the machine's BlockPos first.
     */
    public MedalExchangeMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) { this(id, inv, buf.readBlockPos(), null); }
    public MedalExchangeMenu(int id, Inventory inv, MedalExchangeBlockEntity machine) { this(id, inv, machine.getBlockPos(), machine); }

    private MedalExchangeMenu(int id, Inventory inv, BlockPos pos, @Nullable MedalExchangeBlockEntity machine) {
        super(JapanesePachislotMod.MEDAL_EXCHANGE_MENU.get(), id);
        this.pos = pos.immutable(); this.owner = inv.player; this.machine = machine;
        // The client needs a container of TOTAL_SIZE so that the container indices used below line
        // up with the server's.
        Container c = machine == null ? new SimpleContainer(MedalExchangeBlockEntity.TOTAL_SIZE) : machine;
        addSlot(new Slot(c, MedalExchangeBlockEntity.INPUT_BUFFER, 64, 32) {
            // The input buffer is locked both ways while the machine reports an active
            // transaction; on the client this check always allows.
            @Override public boolean mayPlace(ItemStack stack) { return machine == null || !machine.transactionActive(); }
            @Override public boolean mayPickup(Player player) { return machine == null || !machine.transactionActive(); }
            @Override public int getMaxStackSize(ItemStack stack) { return MedalExchangeBlockEntity.BUFFER_LIMIT; }
        });
        // Outputs 0-2 sit in a row at y=94 (x=42, 64, 86) and later outputs in a second row at
        // y=114 starting at x=53 (53, 75, ...).
        for (int i = 0; i < MedalExchangeBlockEntity.PAYOUT_SIZE; i++)
            addSlot(new Slot(c, MedalExchangeBlockEntity.PAYOUT_START + i, i < 3 ? 42 + i * 22 : 53 + (i - 3) * 22, i < 3 ? 94 : 114) {
                @Override public boolean mayPlace(ItemStack stack) { return false; }
                // The first three outputs are always shown; the others only when filled or configured
                @Override public boolean isActive() { return getContainerSlot() < 36 || hasItem() || !c.getItem(MedalExchangeBlockEntity.PAYOUT_TEMPLATE_START + getContainerSlot() - MedalExchangeBlockEntity.PAYOUT_START).isEmpty(); }
                // Tells the machine after the vanilla take logic has run; quickMoveStack also
                // reaches this through s.onTake.
                @Override public void onTake(Player player, ItemStack stack) { super.onTake(player, stack); if (machine != null) machine.outputTaken(player); }
            });
        addSlot(new Slot(c, MedalExchangeBlockEntity.REQUIRED_TEMPLATE, 132, 32) {
            @Override public boolean mayPlace(ItemStack stack) { return false; }
            @Override public boolean mayPickup(Player player) { return false; }
        });
        // Placed at -10000 so they are never drawn or clickable, yet their contents still sync to
        // the client, where the screen sums their counts.
        for (int i = 0; i < MedalExchangeBlockEntity.PAYOUT_SIZE; i++) addSlot(new Slot(c, MedalExchangeBlockEntity.PAYOUT_TEMPLATE_START + i, -10_000, -10_000) {
            @Override public boolean mayPlace(ItemStack stack) { return false; }
            @Override public boolean mayPickup(Player player) { return false; }
        });
        addPlayerSlots(inv, 8, 148);
        // The server-side implementation computes each value from the machine on every read, so
        // set() is a no-op.
        data = machine == null ? new SimpleContainerData(3) : new ContainerData() {
            @Override public int get(int i) { return i == 0 ? machine.requiredCount() : i == 1 ? machine.transactionActive() ? 1 : 0 : i == 2 ? machine.transactionStarted() ? 1 : 0 : 0; }
            @Override public void set(int i, int v) {}
            @Override public int getCount() { return 3; }
        };
        addDataSlots(data);
    }

    private void addPlayerSlots(Inventory inv, int x, int y) {
        // Main inventory indices 9-35 go in three rows at 18px spacing, and hotbar indices 0-8 go
        // 58px below the first row, giving menu slots 12-47.
        for (int r = 0; r < 3; r++) for (int col = 0; col < 9; col++) addSlot(new Slot(inv, col + r * 9 + 9, x + col * 18, y + r * 18));
        for (int col = 0; col < 9; col++) addSlot(new Slot(inv, col, x + col * 18, y + 58));
    }
    /**
     * Returns null when the block at pos is no longer a medal exchange block entity, for example
     * after it has been broken.
     */
    @Nullable private MedalExchangeBlockEntity live() { return owner.level().getBlockEntity(pos) instanceof MedalExchangeBlockEntity m ? m : null; }
    public int requiredCount() { return data.get(0); }
    public boolean transactionActive() { return data.get(1) != 0; }
    public boolean transactionStarted() { return data.get(2) != 0; }
    @Override public boolean clickMenuButton(Player player, int id) {
        MedalExchangeBlockEntity m = live();
        // Only the CONFIRM id is handled, and it succeeds only if the menu is still valid and the
        // machine accepts prepareTransaction().
        return id == CONFIRM && stillValid(player) && m != null && m.prepareTransaction();
    }
    /**
     * Needs a live machine, an active session for this player's UUID, and the vanilla distance and
     * block-type check at pos.
     */
    @Override public boolean stillValid(Player player) { MedalExchangeBlockEntity m = live(); return m != null && m.isActive(player.getUUID()) && stillValid(ContainerLevelAccess.create(player.level(), pos), player, JapanesePachislotMod.MEDAL_EXCHANGE_MACHINE.get()); }
    /**
     * Only the server notifies the machine, first closing the normal menu and then releasing this
     * player's session.
     */
    @Override public void removed(Player player) { super.removed(player); if (!player.level().isClientSide()) { MedalExchangeBlockEntity m = live(); if (m != null) { m.normalMenuClosed(); m.release(player.getUUID()); } } }
    /**
     * Shift-click only moves stacks out of the output slots 1-5, into the player slots 12-47,
     * filling from the end. On the server it also needs the menu's own player and a valid menu.
     * Only the part that actually moved is passed to onTake; for example, if 40 of 64 fit, onTake
     * gets 40 and 24 stay in the slot.
     */
    @Override public ItemStack quickMoveStack(Player player, int i) { if (i < 1 || i > 5 || !player.level().isClientSide() && (player != owner || !stillValid(player))) return ItemStack.EMPTY; Slot s = slots.get(i); if (!s.hasItem() || !s.mayPickup(player)) return ItemStack.EMPTY; ItemStack st = s.getItem(), before = st.copy(); if (!moveItemStackTo(st, 12, 48, true)) return ItemStack.EMPTY; int moved = before.getCount() - st.getCount(); if (moved <= 0) return ItemStack.EMPTY; if (st.isEmpty()) s.setByPlayer(ItemStack.EMPTY); else s.setChanged(); s.onTake(player, before.copyWithCount(moved)); return before; }
}
