/*
 * Container menu for the exchange machine. On the server it wraps the block entity; on the client
 * it is built from the block position alone and is backed by an empty container and plain data
 * slots that the menu sync fills. It adds the output slot, which can only be taken from and which
 * charges medals, and the template slot, which is display-only and moved off-screen in the buffet
 * layout. The 36 player inventory slots follow. Closing the menu on the server clears the output
 * and releases the player's hold.
 */
package jp.peldabex.japanesepachislot.prize;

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
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class PrizeExchangeMenu extends AbstractContainerMenu {
    private final BlockPos pos;
    private final Player owner;
    @Nullable private final PrizeExchangeBlockEntity machine;
    private final ContainerData data;
    /**
     * Computed on both sides from the block at pos; it chooses the slot layout and the screen
     * layout.
     */
    private final boolean buffet;
    public boolean isBuffet() { return buffet; }

    public PrizeExchangeMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        // Client constructor: the buffer carries only the position, so there is no block entity.
        this(id, inventory, buffer.readBlockPos(), null);
    }

    public PrizeExchangeMenu(int id, Inventory inventory, PrizeExchangeBlockEntity machine) {
        this(id, inventory, machine.getBlockPos(), machine);
    }

    private PrizeExchangeMenu(int id, Inventory inventory, BlockPos pos, @Nullable PrizeExchangeBlockEntity machine) {
        super(JapanesePachislotMod.PRIZE_EXCHANGE_MENU.get(), id);
        this.pos = pos.immutable();
        this.owner = inventory.player;
        this.buffet = owner.level().getBlockState(pos).getBlock() instanceof PrizeBuffetBlock;
        this.machine = machine;
        // The client uses a blank container whose slot contents arrive through menu sync.
        Container container = machine == null ? new SimpleContainer(PrizeExchangeBlockEntity.TOTAL_SIZE) : machine;
        addSlot(new Slot(container, PrizeExchangeBlockEntity.OUTPUT_SLOT, buffet ? 104 : 80, buffet ? 30 : 62) {
            @Override public boolean mayPlace(ItemStack stack) { return false; }
            @Override public boolean mayPickup(Player player) {
                // The client only predicts from whether the slot has an item; the server decides
                // through canTakePrize.
                if (player.level().isClientSide()) return !getItem().isEmpty();
                return machine != null && machine.canTakePrize(player);
            }
            // Always takes the whole stack, whatever amount was requested, because commitPrizeTake
            // needs the exact template count.
            @Override public ItemStack remove(int amount) { return super.remove(getItem().getCount()); }
            @Override public void onTake(Player player, ItemStack stack) {
                // Payment happens here, and the normal take handling runs only after the charge
                // succeeds.
                if (machine != null && machine.commitPrizeTake(player, stack)) super.onTake(player, stack);
            }
        });
        // In the buffet layout the template slot is moved off-screen.
        addSlot(new Slot(container, PrizeExchangeBlockEntity.PAYOUT_TEMPLATE, buffet ? -1000 : 80, buffet ? -1000 : 34) {
            @Override public boolean mayPlace(ItemStack stack) { return false; }
            @Override public boolean mayPickup(Player player) { return false; }
        });
        addPlayerSlots(inventory, 8, buffet ? 74 : 100);
        // Index 0 is the price, 1 is auto trade and 2 is infinite payout. The server reads live
        // values and ignores writes, while the client stores the synced values.
        data = machine == null ? new SimpleContainerData(3) : new ContainerData() {
            @Override public int get(int index) { return switch (index) {
                case 0 -> machine.requiredMedals(); case 1 -> machine.autoTrade() ? 1 : 0;
                case 2 -> machine.infinitePayout() ? 1 : 0; default -> 0;
            }; }
            @Override public void set(int index, int value) {}
            @Override public int getCount() { return 3; }
        };
        addDataSlots(data);
    }

    private void addPlayerSlots(Inventory inventory, int x, int y) {
        // Main inventory indices 9-35 form three rows, and the hotbar 0-8 sits 58 pixels below the
        // first row.
        for (int row = 0; row < 3; row++) for (int col = 0; col < 9; col++)
            addSlot(new Slot(inventory, col + row * 9 + 9, x + col * 18, y + row * 18));
        for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, x + col * 18, y + 58));
    }

    public int requiredMedals() { return data.get(0); }
    public boolean autoTrade() { return data.get(1) != 0; }

    @Nullable private PrizeExchangeBlockEntity live() {
        return owner.level().getBlockEntity(pos) instanceof PrizeExchangeBlockEntity found ? found : null;
    }

    @Override public boolean stillValid(Player player) {
        PrizeExchangeBlockEntity found = live();
        // Valid only while the block entity exists, the player still holds it, and the usual
        // distance and block check passes.
        return found != null && found.isActive(player.getUUID()) && stillValid(
                ContainerLevelAccess.create(player.level(), pos), player, found.getBlockState().getBlock());
    }

    @Override public void removed(Player player) {
        super.removed(player);
        // Only the server clears the output and releases the hold.
        if (player.level().isClientSide()) return;
        PrizeExchangeBlockEntity found = live();
        if (found != null) { found.normalMenuClosed(player); found.release(player.getUUID()); }
    }

    /**
     * Shift-clicking moves nothing.
     */
    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
}
