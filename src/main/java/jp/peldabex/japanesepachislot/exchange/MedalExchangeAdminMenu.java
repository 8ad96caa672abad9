/*
 * Server-and-client menu through which a player who holds the machine's lock and a maintenance key
 * edits the exchange's templates and storage. On the server its slots wrap the block entity
 * itself. On the client they wrap an empty placeholder of the same size, which menu sync fills,
 * and the two mode flags arrive as data slots read from the machine. Button clicks reach
 * clickMenuButton, which looks the block entity up again and rechecks access before changing
 * anything, and closing the menu releases the lock.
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
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class MedalExchangeAdminMenu extends AbstractContainerMenu {
    /**
     * Button ids that the screen sends and clickMenuButton matches; any other id is refused.
     */
    public static final int TOGGLE_AUTO = 30;
    public static final int TOGGLE_INFINITE = 31;
    private final BlockPos pos;
    private final Player owner;
    /**
     * Null on the client, where the constructor knows only the position read from the buffer.
     */
    @Nullable private final MedalExchangeBlockEntity machine;
    /**
     * Index 0 is auto-confirm and index 1 is infinite payout, each 1 for on and 0 for off.
     */
    private final ContainerData data;

    public MedalExchangeAdminMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        this(id, inv, buf.readBlockPos(), null);
    }

    public MedalExchangeAdminMenu(int id, Inventory inv, MedalExchangeBlockEntity blockEntity) {
        this(id, inv, blockEntity.getBlockPos(), blockEntity);
    }

    private MedalExchangeAdminMenu(int id, Inventory inv, BlockPos pos, @Nullable MedalExchangeBlockEntity machine) {
        super(JapanesePachislotMod.MEDAL_EXCHANGE_ADMIN_MENU.get(), id);
        this.pos = pos.immutable();
        this.owner = inv.player;
        this.machine = machine;
        // The placeholder keeps client slot indices matching the server's, since sync addresses
        // slots by the order they were added.
        var container = machine == null ? new SimpleContainer(MedalExchangeBlockEntity.TOTAL_SIZE) : machine;
        // Slot order is fixed: required template (container index 38), five payout templates, 16
        // input storage, 16 output storage, 27 inventory, 9 hotbar.
        addSlot(config(container, MedalExchangeBlockEntity.REQUIRED_TEMPLATE, 80, 21));
        for (int i = 0; i < MedalExchangeBlockEntity.PAYOUT_SIZE; i++) {
            addSlot(config(container, MedalExchangeBlockEntity.PAYOUT_TEMPLATE_START + i, 36 + i * 22, 57));
        }
        for (int r = 0; r < 2; r++) for (int c = 0; c < 8; c++) addSlot(storage(container, MedalExchangeBlockEntity.INPUT_STORAGE_START + r * 8 + c, 17 + c * 18, 91 + r * 18));
        for (int r = 0; r < 2; r++) for (int c = 0; c < 8; c++) addSlot(storage(container, MedalExchangeBlockEntity.OUTPUT_STORAGE_START + r * 8 + c, 17 + c * 18, 133 + r * 18));
        // Inventory indices start at 9 because 0 to 8 are the hotbar, which is added next at y
        // 232.
        for (int r = 0; r < 3; r++) for (int c = 0; c < 9; c++) addSlot(new Slot(inv, c + r * 9 + 9, 8 + c * 18, 174 + r * 18));
        for (int c = 0; c < 9; c++) addSlot(new Slot(inv, c, 8 + c * 18, 232));
        // On the server every read queries the machine, so the synced flags follow its current
        // state; set does nothing because the flags change only through the toggle methods.
        this.data = machine == null ? new SimpleContainerData(2) : new ContainerData() { public int get(int i) { return i == 0 ? machine.autoConfirm() ? 1 : 0 : i == 1 ? machine.infinitePayout() ? 1 : 0 : 0; } public void set(int i, int v) {} public int getCount() { return 2; } };
        addDataSlots(data);
    }

    private Slot storage(Container container, int i, int x, int y) {
        // Storage lets slot coins stack to MEDAL_INTERNAL_LIMIT (3000), while other items keep
        // their normal maximum.
        return new Slot(container, i, x, y) { public int getMaxStackSize(ItemStack s) { return s.is(JapanesePachislotMod.SLOT_COIN.get()) ? MedalExchangeBlockEntity.MEDAL_INTERNAL_LIMIT : s.getMaxStackSize(); } };
    }

    private Slot config(Container container, int i, int x, int y) {
        // Caps a template placed here at one normal stack of its item, which also caps the price
        // or payout count that the template sets.
        return new Slot(container, i, x, y) { public int getMaxStackSize(ItemStack s) { return s.getMaxStackSize(); } };
    }

    /**
     * Returns null once the block at pos is broken or is no longer an exchange block entity.
     */
    @Nullable private MedalExchangeBlockEntity live() { return this.owner.level().getBlockEntity(this.pos) instanceof MedalExchangeBlockEntity be ? be : null; }
    public boolean auto() { return this.data.get(0) != 0; }
    public boolean infinite() { return this.data.get(1) != 0; }

    @Override public boolean clickMenuButton(Player player, int id) {
        var machine = live(); if (machine == null || !stillValid(player)) return false;
        if (id == TOGGLE_AUTO) { machine.toggleAuto(); return true; }
        // Returns false with nothing changed when the player lacks permission level 2.
        if (id == TOGGLE_INFINITE) return machine.toggleInfinite(player);
        return false;
    }

    /**
     * All three must hold: the player has the lock, carries the maintenance key in either hand,
     * and passes the standard distance and block check for the exchange machine at pos.
     */
    @Override public boolean stillValid(Player player) {
        var machine = live();
        return machine != null && machine.isActive(player.getUUID())
                && (player.getMainHandItem().is(JapanesePachislotMod.MAINTENANCE_KEY.get()) || player.getOffhandItem().is(JapanesePachislotMod.MAINTENANCE_KEY.get()))
                && stillValid(ContainerLevelAccess.create(player.level(), pos), player, JapanesePachislotMod.MEDAL_EXCHANGE_MACHINE.get());
    }

    @Override public void removed(Player player) {
        super.removed(player);
        // The lock lives on the server, and release ignores a player who does not hold it.
        if (!player.level().isClientSide()) { var machine = live(); if (machine != null) machine.release(player.getUUID()); }
    }
    /**
     * Shift-clicking moves nothing in this menu.
     */
    @Override public ItemStack quickMoveStack(Player player, int i) { return ItemStack.EMPTY; }
}
