/*
 * Runs the maintenance screen of a slot machine on both server and client. On the server it reads
 * live values from the block entity through a read-only ContainerData view. On the client, which
 * is opened from a buffer carrying only the block position, it uses a SimpleContainerData that
 * vanilla data-slot sync fills. Fractional values travel as integers in tenths, and the getters
 * divide them back. Button ids reach clickMenuButton, which re-checks validity and hands each
 * change to the block entity; closing the menu releases the player on the server.
 */
package jp.peldabex.japanesepachislot.menu;

import jp.peldabex.japanesepachislot.JapanesePachislotMod;
import jp.peldabex.japanesepachislot.slot.GameFlagTable;
import jp.peldabex.japanesepachislot.slot.SlotBonusType;
import jp.peldabex.japanesepachislot.slot.SlotMachineBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class SlotMachineMaintenanceMenu extends AbstractContainerMenu {
    /**
     * Button ids passed to clickMenuButton; client and server must use the same values.
     */
    public static final int SETTING_UP = 0;
    public static final int SETTING_DOWN = 1;
    public static final int TOGGLE_TEST_MODE = 2;
    public static final int BGM_VOLUME_DOWN = 3;
    public static final int BGM_VOLUME_UP = 4;
    public static final int TOGGLE_REEL_PREDICTION = 5;
    public static final int TOGGLE_STRICT_REELS = 6;

    /**
     * Indices into the data slots. DATA_COUNT must stay one above the highest index, since it
     * sizes both the client SimpleContainerData and getCount.
     */
    private static final int SETTING = 0;
    private static final int TEST_MODE = 1;
    private static final int EXPECTED_RATE_TENTHS = 2;
    private static final int BIG_DENOMINATOR_TENTHS = 3;
    private static final int REG_DENOMINATOR_TENTHS = 4;
    private static final int BGM_VOLUME = 5;
    private static final int REEL_PREDICTION = 6;
    private static final int STRICT_REELS = 7;
    private static final int DATA_COUNT = 8;

    private final BlockPos machinePos;
    private final Player player;
    private final ContainerData data;

    public SlotMachineMaintenanceMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        // Client-side constructor: only the position is read from the buffer, so no machine is
        // attached and every value comes from sync.
        this(containerId, inventory, buffer.readBlockPos(), null);
    }

    public SlotMachineMaintenanceMenu(int containerId, Inventory inventory, SlotMachineBlockEntity machine) {
        this(containerId, inventory, machine.getBlockPos(), machine);
    }

    private SlotMachineMaintenanceMenu(
            int containerId,
            Inventory inventory,
            BlockPos pos,
            @Nullable SlotMachineBlockEntity machine
    ) {
        super(JapanesePachislotMod.SLOT_MACHINE_MAINTENANCE_MENU.get(), containerId);
        // Stores an immutable position so a mutable BlockPos passed in cannot shift the lookup key
        // later.
        this.machinePos = pos.immutable();
        this.player = inventory.player;
        // Without a machine (client side) the values arrive through synced data slots.
        this.data = machine == null ? new SimpleContainerData(DATA_COUNT) : new ContainerData() {
            @Override
            public int get(int index) {
                return switch (index) {
                    case SETTING -> machine.getSetting();
                    case TEST_MODE -> machine.isTestMode() ? 1 : 0;
                    // In test mode this slot holds -1 as a marker, so getExpectedPayoutRate
                    // returns -0.1. Otherwise a rate of 97.8 is stored as 978.
                    case EXPECTED_RATE_TENTHS -> machine.isTestMode() ? -1 : (int) Math.round(GameFlagTable.table(machine.getSetting()).expectedPayoutRate() * 10.0);
                    case BIG_DENOMINATOR_TENTHS -> denominatorTenths(machine, SlotBonusType.BIG);
                    case REG_DENOMINATOR_TENTHS -> denominatorTenths(machine, SlotBonusType.REG);
                    case BGM_VOLUME -> machine.getBonusMusicVolume();
                    case REEL_PREDICTION -> machine.isClientReelPredictionEnabled() ? 1 : 0;
                    case STRICT_REELS -> machine.isStrictReelValidationEnabled() ? 1 : 0;
                    // Unknown indices read as 0.
                    default -> 0;
                };
            }

            @Override
            public void set(int index, int value) {
            }

            @Override
            public int getCount() {
                return DATA_COUNT;
            }
        };
        // Registers every index as a data slot, so changed values are sent to the client as the
        // menu broadcasts changes.
        addDataSlots(this.data);
    }

    public int getSetting() {
        return this.data.get(SETTING);
    }

    public BlockPos getMachinePos() {
        return this.machinePos;
    }

    public boolean isTestMode() {
        return this.data.get(TEST_MODE) != 0;
    }

    public double getExpectedPayoutRate() {
        // Reverses the tenths encoding: 978 becomes 97.8.
        return this.data.get(EXPECTED_RATE_TENTHS) / 10.0;
    }

    public double getBigDenominator() {
        return this.data.get(BIG_DENOMINATOR_TENTHS) / 10.0;
    }

    public double getRegDenominator() {
        return this.data.get(REG_DENOMINATOR_TENTHS) / 10.0;
    }

    public int getBonusMusicVolume() {
        return this.data.get(BGM_VOLUME);
    }

    public boolean isStrictReelValidationEnabled() {
        return this.data.get(STRICT_REELS) != 0;
    }

    public boolean isReelPredictionEnabled() {
        return this.data.get(REEL_PREDICTION) != 0;
    }

    private static int denominatorTenths(SlotMachineBlockEntity machine, SlotBonusType type) {
        // Test mode fixes the probability at 1/10 for both bonus types, so the slot holds 100 and
        // reads back as 10.0.
        double probability = machine.isTestMode() ? 1.0 / 10.0 : GameFlagTable.table(machine.getSetting()).bonusProbability(type);
        // Example: a probability of 1/240 gives 10 / (1/240) = 2400, which getBigDenominator reads
        // back as 240.0.
        return (int) Math.round(10.0 / probability);
    }

    @Nullable
    private SlotMachineBlockEntity machine() {
        // The block entity is looked up again on each call. The result is null when the block at
        // the position is gone or is another kind.
        return this.player.level().getBlockEntity(this.machinePos) instanceof SlotMachineBlockEntity entity ? entity : null;
    }

    @Override
    public boolean clickMenuButton(Player player, int buttonId) {
        // Validity is re-checked on every press, so a player who has lost the key or the session
        // cannot change settings.
        if (!this.stillValid(player)) {
            return false;
        }
        SlotMachineBlockEntity machine = this.machine();
        if (machine == null) {
            return false;
        }
        return switch (buttonId) {
            // The value is clamped to MIN_SETTING..MAX_SETTING. At the bound the same setting is
            // requested again, and tryChangeSetting decides the result.
            case SETTING_UP -> machine.tryChangeSetting(player, Math.min(GameFlagTable.MAX_SETTING, machine.getSetting() + 1));
            case SETTING_DOWN -> machine.tryChangeSetting(player, Math.max(GameFlagTable.MIN_SETTING, machine.getSetting() - 1));
            case TOGGLE_TEST_MODE -> machine.tryToggleTestMode(player);
            // Volume moves in steps of 10 within 0 to 100; for example, 95 up becomes 100 and 5
            // down becomes 0.
            case BGM_VOLUME_DOWN -> machine.tryChangeBonusMusicVolume(player, Math.max(0, machine.getBonusMusicVolume() - 10));
            case BGM_VOLUME_UP -> machine.tryChangeBonusMusicVolume(player, Math.min(100, machine.getBonusMusicVolume() + 10));
            case TOGGLE_REEL_PREDICTION -> machine.tryToggleClientReelPrediction(player);
            case TOGGLE_STRICT_REELS -> machine.tryToggleStrictReelValidation(player);
            default -> false;
        };
    }

    @Override
    public boolean stillValid(Player player) {
        SlotMachineBlockEntity machine = this.machine();
        // Every condition must hold: the machine exists, this player is its active player,
        // maintenance is allowed, the key is held, and the player is near a block of the same
        // type.
        return machine != null
                && machine.isActivePlayer(player.getUUID())
                && machine.canOpenMaintenance()
                && SlotMachineBlockEntity.holdsMaintenanceKey(player)
                && AbstractContainerMenu.stillValid(ContainerLevelAccess.create(player.level(), this.machinePos), player, machine.getBlockState().getBlock());
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        SlotMachineBlockEntity machine = this.machine();
        // The player's claim on the machine is released only on the server side.
        if (!player.level().isClientSide() && machine != null) {
            machine.releasePlayer(player.getUUID());
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // The menu has no item slots, so shift-clicking moves nothing.
        return ItemStack.EMPTY;
    }
}
