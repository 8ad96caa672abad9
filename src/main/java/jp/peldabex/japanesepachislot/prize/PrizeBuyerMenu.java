/*
 * Container menu for the buyer block with two modes chosen by the admin flag. Normal mode shows
 * the three rates read-only and runs the exchange on button 0. Admin mode, valid only while the
 * player holds the maintenance key, sets a rate by clicking its slot with a carried stack and
 * nudges counts with buttons 10–15. Slots 0–2 are the entity's rate container, 3–29 the main
 * inventory and 30–38 the hotbar. Position and flag reach the client through the open buffer, and
 * each server action rechecks stillValid and looks up the entity by position.
 */
package jp.peldabex.japanesepachislot.prize;

import jp.peldabex.japanesepachislot.JapanesePachislotMod;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class PrizeBuyerMenu extends AbstractContainerMenu {
    private final Player owner; private final BlockPos pos; public final boolean admin;
    /**
     * Reads the position and then the flag, the same order open writes them.
     */
    public PrizeBuyerMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) { this(id, inv, buf.readBlockPos(), buf.readBoolean()); }
    public PrizeBuyerMenu(int id, Inventory inv, BlockPos pos, boolean admin) {
        super(JapanesePachislotMod.PRIZE_BUYER_MENU.get(), id); owner = inv.player; this.pos = pos; this.admin = admin;
        // With no buyer entity at the position, the rate slots bind to a throwaway three-slot
        // container.
        PrizeBuyerBlockEntity machine = live(); SimpleContainer rates = machine == null ? new SimpleContainer(3) : machine.rates;
        for (int i = 0; i < 3; i++) addSlot(new Slot(rates, i, 104, 22 + i * 27) {
            // Rate slots reject normal placing and taking; they are changed only through clicked
            // and clickMenuButton.
            @Override public boolean mayPlace(ItemStack stack) { return false; }
            @Override public boolean mayPickup(Player player) { return false; }});
        for (int r = 0; r < 3; r++) for (int c = 0; c < 9; c++) addSlot(new Slot(inv, 9 + r * 9 + c, 8 + c * 18, 132 + r * 18));
        for (int c = 0; c < 9; c++) addSlot(new Slot(inv, c, 8 + c * 18, 190));
    }

    public static void open(ServerPlayer p, BlockPos pos, boolean admin) {
        p.openMenu(new SimpleMenuProvider((id, inv, player) -> new PrizeBuyerMenu(id, inv, pos, admin),
            Component.literal(admin ? "景品買取設定" : "景品買取")), b -> { b.writeBlockPos(pos); b.writeBoolean(admin); });
    }
    private PrizeBuyerBlockEntity live() { return owner.level().getBlockEntity(pos) instanceof PrizeBuyerBlockEntity p ? p : null; }
    private boolean holdsMaintenanceKey(Player p) { return p.getMainHandItem().is(JapanesePachislotMod.MAINTENANCE_KEY.get()) || p.getOffhandItem().is(JapanesePachislotMod.MAINTENANCE_KEY.get()); }
    /**
     * Valid only for the opening player while not spectating and while the entity exists. In admin
     * mode a maintenance key is also required in either hand. The vanilla check then requires the
     * PRIZE_BUYER block at the position and the player within reach.
     */
    @Override public boolean stillValid(Player p) { return p == owner && !p.isSpectator() && live() != null && (!admin || holdsMaintenanceKey(p)) && stillValid(ContainerLevelAccess.create(p.level(), pos), p, JapanesePachislotMod.PRIZE_BUYER.get()); }

    @Override public void clicked(int slot, int button, ClickType type, Player player) {
        // Inventory slots and outside-window clicks keep the normal container handling.
        if (slot < 0 || slot >= 3) { super.clicked(slot, button, type, player); return; }
        if (!admin || player.level().isClientSide() || !stillValid(player) || type != ClickType.PICKUP) return;
        // The carried stack is copied, not consumed, and capped at its max stack size; clicking
        // with an empty hand clears that rate.
        ItemStack item = getCarried().copy(); if (!item.isEmpty()) item.setCount(Math.min(item.getCount(), item.getMaxStackSize()));
        live().rates.setItem(slot, item); broadcastChanges();
    }

    @Override public boolean clickMenuButton(Player player, int id) {
        if (player.level().isClientSide() || !stillValid(player)) return false;
        if (!admin) { if (id != 0) return false; boolean ok = live().exchange(player); broadcastChanges(); return ok; }
        // Two ids per row: (id-10)/2 picks the rate slot, even ids decrement and odd ids
        // increment, so id 13 adds one to slot 1. An empty rate cannot be adjusted.
        if (id < 10 || id > 15) return false; ItemStack stack = live().rates.getItem((id - 10) / 2); if (stack.isEmpty()) return false;
        // Count stays within [1, max stack size], so "-" on 1 stays 1 and "+" on 64 diamonds stays
        // 64.
        int count = Math.max(1, Math.min(stack.getMaxStackSize(), stack.getCount() + ((id % 2) == 0 ? -1 : 1)));
        live().rates.setItem((id - 10) / 2, stack.copyWithCount(count)); broadcastChanges(); return true;
    }

    @Override public ItemStack quickMoveStack(Player player, int index) {
        // Rate slots and out-of-range indices move nothing.
        if (index < 3 || index >= 39) return ItemStack.EMPTY; Slot slot = slots.get(index); if (!slot.hasItem()) return ItemStack.EMPTY;
        // Main-inventory slots (3–29) move to the hotbar (30–38), and hotbar slots move back to
        // the main inventory.
        ItemStack stack = slot.getItem(), copy = stack.copy(); if (index < 30 ? !moveItemStackTo(stack, 30, 39, false) : !moveItemStackTo(stack, 3, 30, false)) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged(); slot.onTake(player, stack); return copy;
    }
}
