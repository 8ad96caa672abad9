/*
 * Admin menu for a prize exchange block entity. On the server it wraps the live block entity as
 * its container and reads four settings from it through ContainerData. On the client it is built
 * from the block position only, with a placeholder SimpleContainer and SimpleContainerData that
 * synced values fill in. The screen sends button ids 1-4 for the toggles and one-step cost
 * changes, and 1000 + n to set the cost directly. Access needs the block to mark the player active
 * and a maintenance key in either hand, and closing the menu tells the block and releases that
 * player.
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
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * 景品交換機の管理用メニュー。
 * 景品テンプレート・在庫・受け取ったメダルのスロットと、必要枚数などの設定値を扱う。
 */
public final class PrizeExchangeAdminMenu extends AbstractContainerMenu {
    public static final int TOGGLE_INFINITE = 1;
    public static final int TOGGLE_AUTO = 2;
    public static final int COST_DECREASE = 3;
    public static final int COST_INCREASE = 4;
    /**
     * A direct cost of n is sent as id 1000 + n, e.g. 1250 sets 250; the base stays above 1-4 so
     * the two id ranges cannot overlap.
     */
    public static final int SET_COST_BASE = 1000;

    private final BlockPos pos;
    private final Player owner;
    @Nullable
    private final PrizeExchangeBlockEntity machine;
    private final ContainerData data;

    public PrizeExchangeAdminMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        this(id, inventory, buffer.readBlockPos(), null);
    }

    public PrizeExchangeAdminMenu(int id, Inventory inventory, PrizeExchangeBlockEntity machine) {
        this(id, inventory, machine.getBlockPos(), machine);
    }

    private PrizeExchangeAdminMenu(int id, Inventory inventory, BlockPos pos,
                                   @Nullable PrizeExchangeBlockEntity machine) {
        super(JapanesePachislotMod.PRIZE_EXCHANGE_ADMIN_MENU.get(), id);
        this.pos = pos.immutable();
        this.owner = inventory.player;
        this.machine = machine;
        Container container = machine == null ? new SimpleContainer(PrizeExchangeBlockEntity.TOTAL_SIZE) : machine;
        // Menu slot 0 is the prize template; while the template is generated it cannot be picked
        // up or replaced by normal slot handling.
        addSlot(new Slot(container, PrizeExchangeBlockEntity.PAYOUT_TEMPLATE, 80, 45) {
            @Override
            public boolean mayPickup(Player player) {
                return !generatedTemplate();
            }

            @Override
            public boolean mayPlace(ItemStack stack) {
                return !generatedTemplate();
            }
        });
        for (int column = 0; column < 9; column++) {
            // Menu slots 1-9 show the payout stock.
            addSlot(new Slot(container, PrizeExchangeBlockEntity.PAYOUT_STORAGE_START + column, 8 + column * 18, 84));
        }
        for (int column = 0; column < 9; column++) {
            // Menu slots 10-18 map to container indices 0-8, which accept only slot coins, stacked
            // up to INTERNAL_MEDAL_LIMIT.
            addSlot(new Slot(container, column,
                    8 + column * 18, 120) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return stack.is(JapanesePachislotMod.SLOT_COIN.get());
                }

                @Override
                public int getMaxStackSize(ItemStack stack) {
                    return PrizeExchangeBlockEntity.INTERNAL_MEDAL_LIMIT;
                }
            });
        }
        addPlayerSlots(inventory, 8, 158);
        // Data indices are 0 = required medals, 1 = infinite payout, 2 = auto trade, 3 = generated
        // template. The server version reads the machine on every call, so there is nothing to
        // store.
        this.data = machine == null ? new SimpleContainerData(4) : new ContainerData() {
            @Override
            public int get(int index) {
                return switch (index) {
                    case 0 -> machine.requiredMedals();
                    case 1 -> machine.infinitePayout() ? 1 : 0;
                    case 2 -> machine.autoTrade() ? 1 : 0;
                    case 3 -> machine.generatedTemplate() ? 1 : 0;
                    default -> 0;
                };
            }

            @Override
            public void set(int index, int value) {
            }

            @Override
            public int getCount() {
                return 4;
            }
        };
        addDataSlots(data);
    }

    private void addPlayerSlots(Inventory inventory, int left, int top) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(inventory, column + row * 9 + 9, left + column * 18, top + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, left + column * 18, top + 58));
        }
    }

    /**
     * Looks up the block entity again on every call, so a removed or replaced block makes the menu
     * invalid and the buttons inert.
     */
    @Nullable
    private PrizeExchangeBlockEntity live() {
        return owner.level().getBlockEntity(pos) instanceof PrizeExchangeBlockEntity found ? found : null;
    }

    public int requiredMedals() {
        return data.get(0);
    }

    public boolean infinitePayout() {
        return data.get(1) != 0;
    }

    public boolean autoTrade() {
        return data.get(2) != 0;
    }

    /**
     * The server asks the machine directly, while the client relies on synced data index 3.
     */
    private boolean generatedTemplate() {
        return machine != null ? machine.generatedTemplate() : data.get(3) != 0;
    }

    @Override
    public void clicked(int slotIndex, int button, ClickType clickType, Player player) {
        // 生成済みテンプレートは通常の左右クリックでのみ消去し、それ以外の操作は無視する。
        if (slotIndex == 0 && generatedTemplate()) {
            if (clickType != ClickType.PICKUP || button < 0 || button > 1) {
                return;
            }
            if (machine != null) {
                if (!stillValid(player)) {
                    return;
                }
                machine.clearGeneratedTemplate();
            } else {
                // クライアント側ではローカルの表示状態だけを消去する。
                getSlot(0).set(ItemStack.EMPTY);
                // Updates the local copy so the client treats the template as cleared until the
                // next sync.
                data.set(3, 0);
            }
        }
        super.clicked(slotIndex, button, clickType, player);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Every change goes through the block entity's setters with the acting player, and their
        // result becomes this method's result.
        PrizeExchangeBlockEntity found = live();
        if (found == null || !stillValid(player)) {
            return false;
        }
        if (id == TOGGLE_INFINITE) {
            return found.toggleInfinite(player);
        }
        if (id == TOGGLE_AUTO) {
            return found.toggleAutoTrade(player);
        }
        if (id == COST_DECREASE) {
            // Passes current minus or plus one; the setter decides whether the new value is
            // accepted.
            return found.setRequiredMedals(player, found.requiredMedals() - 1);
        }
        if (id == COST_INCREASE) {
            return found.setRequiredMedals(player, found.requiredMedals() + 1);
        }
        // The range is inclusive, so id 1000 requests a cost of 0 and the top id requests
        // MAX_REQUIRED_MEDALS.
        if (id >= SET_COST_BASE && id <= SET_COST_BASE + PrizeExchangeBlockEntity.MAX_REQUIRED_MEDALS) {
            return found.setRequiredMedals(player, id - SET_COST_BASE);
        }
        return false;
    }

    @Override
    public boolean stillValid(Player player) {
        PrizeExchangeBlockEntity found = live();
        // Requires the live block, the player's active session on it, a maintenance key in either
        // hand, and normal reach of the block.
        return found != null
                && found.isActive(player.getUUID())
                && (player.getMainHandItem().is(JapanesePachislotMod.MAINTENANCE_KEY.get())
                || player.getOffhandItem().is(JapanesePachislotMod.MAINTENANCE_KEY.get()))
                && stillValid(ContainerLevelAccess.create(player.level(), pos), player,
                found.getBlockState().getBlock());
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Only the server notifies the block and frees the player's session.
        if (!player.level().isClientSide()) {
            PrizeExchangeBlockEntity found = live();
            if (found != null) {
                found.normalMenuClosed(player);
                found.release(player.getUUID());
            }
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-click moves nothing in this menu.
        return ItemStack.EMPTY;
    }
}
