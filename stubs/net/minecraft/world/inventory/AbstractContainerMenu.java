// Stand-in for Minecraft's AbstractContainerMenu (not the game's code): slots, data slots, clicks, the carried stack, and the copy to the client menu.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractContainerMenu {
    /** Slot id of a click outside the menu window: the carried stack is thrown. */
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    @Nullable
    private final MenuType<?> menuType;
    public final int containerId;
    public final NonNullList<Slot> slots = NonNullList.create();
    private final List<ContainerData> dataSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    /**
     * The client's menu for this server menu, set when the menu is opened for the client's player;
     * broadcastChanges copies slot contents, data slots and the carried stack into it.
     */
    @Nullable
    public AbstractContainerMenu clientCopy;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        dataSlots.add(data);
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /** The block at the bound position is still the given block, and the player is within 8 blocks of it. */
    protected static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(block) && closeEnough(player, pos), true);
    }

    private static boolean closeEnough(Player player, BlockPos pos) {
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    /** On the server, gives the carried stack back to the player's inventory, dropping what does not fit. */
    public void removed(Player player) {
        if (!carried.isEmpty() && !player.level().isClientSide()) {
            ItemStack stack = carried;
            player.getInventory().add(stack);
            if (!stack.isEmpty()) player.drop(stack, false);
        }
        carried = ItemStack.EMPTY;
    }

    /**
     * Copies what differs to the client menu: every slot's stack (into the client's slot of the
     * same index), every data slot value, and the carried stack.
     */
    public void broadcastChanges() {
        AbstractContainerMenu client = clientCopy;
        if (client == null) return;
        for (int i = 0; i < slots.size() && i < client.slots.size(); i++) {
            ItemStack stack = slots.get(i).getItem();
            Slot target = client.slots.get(i);
            if (!same(stack, target.getItem())) target.set(stack.copy());
        }
        for (int d = 0; d < dataSlots.size() && d < client.dataSlots.size(); d++) {
            ContainerData from = dataSlots.get(d), to = client.dataSlots.get(d);
            for (int i = 0; i < from.getCount() && i < to.getCount(); i++) {
                int value = from.get(i);
                if (to.get(i) != value) to.set(i, value);
            }
        }
        if (!same(carried, client.carried)) client.carried = carried.copy();
    }

    private static boolean same(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) return a.isEmpty() && b.isEmpty();
        return a.getCount() == b.getCount() && ItemStack.isSameItemSameComponents(a, b);
    }

    /** A slot click: PICKUP (left/right) and QUICK_MOVE (shift) are handled; other click types do nothing. */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (clickType == ClickType.PICKUP && (button == 0 || button == 1)) {
            pickup(slotId, button == 0 ? ClickAction.PRIMARY : ClickAction.SECONDARY, player);
        } else if (clickType == ClickType.QUICK_MOVE && (button == 0 || button == 1)) {
            if (slotId < 0 || slotId >= slots.size()) return;
            Slot slot = slots.get(slotId);
            if (!slot.mayPickup(player)) return;
            ItemStack moved = quickMoveStack(player, slotId);
            // Moves again while the slot still holds the same item and something moved last time.
            while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                moved = quickMoveStack(player, slotId);
            }
        }
    }

    private void pickup(int slotId, ClickAction action, Player player) {
        if (slotId == SLOT_CLICKED_OUTSIDE) {
            if (!carried.isEmpty()) {
                if (action == ClickAction.PRIMARY) {
                    player.drop(carried, true);
                    carried = ItemStack.EMPTY;
                } else {
                    player.drop(carried.copyWithCount(1), true);
                    carried.shrink(1);
                    if (carried.isEmpty()) carried = ItemStack.EMPTY;
                }
            }
            return;
        }
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        ItemStack inSlot = slot.getItem();
        ItemStack held = carried;
        // Either item may take over the click: the carried one first, then the one in the slot
        // (a box absorbing coins dropped onto it).
        if (held.overrideStackedOnOther(slot, action, player)
                || inSlot.overrideOtherStackedOnMe(held, slot, action, player, carriedAccess())) {
            return;
        }
        if (inSlot.isEmpty()) {
            if (!held.isEmpty()) {
                setCarried(slot.safeInsert(held, action == ClickAction.PRIMARY ? held.getCount() : 1));
            }
        } else if (slot.mayPickup(player)) {
            if (held.isEmpty()) {
                int count = action == ClickAction.PRIMARY ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                slot.tryRemove(count, Integer.MAX_VALUE, player).ifPresent(taken -> {
                    setCarried(taken);
                    slot.onTake(player, taken);
                });
            } else if (slot.mayPlace(held)) {
                if (ItemStack.isSameItemSameComponents(inSlot, held)) {
                    setCarried(slot.safeInsert(held, action == ClickAction.PRIMARY ? held.getCount() : 1));
                } else if (held.getCount() <= slot.getMaxStackSize(held)) {
                    setCarried(inSlot);
                    slot.setByPlayer(held);
                }
            } else if (ItemStack.isSameItemSameComponents(inSlot, held)) {
                slot.tryRemove(inSlot.getCount(), held.getMaxStackSize() - held.getCount(), player).ifPresent(taken -> {
                    held.grow(taken.getCount());
                    slot.onTake(player, taken);
                });
            }
        }
        if (carried.isEmpty()) carried = ItemStack.EMPTY;
        slot.setChanged();
    }

    private SlotAccess carriedAccess() {
        return new SlotAccess() {
            @Override
            public ItemStack get() {
                return carried;
            }

            @Override
            public boolean set(ItemStack stack) {
                carried = stack;
                return true;
            }
        };
    }

    /**
     * Moves the stack into the slots from start (inclusive) to end (exclusive), backwards when
     * reverse: first onto matching stacks up to each slot's limit, then into the first empty slot
     * that accepts it. The stack shrinks by what moved; true when anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
                Slot slot = slots.get(reverse ? end - 1 - n : start + n);
                ItemStack target = slot.getItem();
                if (target.isEmpty() || !ItemStack.isSameItemSameComponents(stack, target) || !slot.mayPlace(stack)) continue;
                int room = slot.getMaxStackSize(target) - target.getCount();
                if (room <= 0) continue;
                int count = Math.min(room, stack.getCount());
                stack.shrink(count);
                target.grow(count);
                slot.setChanged();
                moved = true;
            }
        }
        for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
            Slot slot = slots.get(reverse ? end - 1 - n : start + n);
            if (slot.hasItem() || !slot.mayPlace(stack)) continue;
            int count = Math.min(stack.getCount(), slot.getMaxStackSize(stack));
            if (count <= 0) continue;
            slot.setByPlayer(stack.split(count));
            slot.setChanged();
            moved = true;
            break;
        }
        return moved;
    }
}
