/*
 * Connects one slot machine block to its open screen: on the server the menu wraps the block
 * entity in a read-only ContainerData of 43 int values, and on the client it holds a plain
 * SimpleContainerData that receives those values through the menu's data slots. The getters decode
 * the shared indices back into numbers, booleans, enums and nullable values, so client rendering
 * and server logic read the same fields. Player input arrives as integer button ids in
 * clickMenuButton: small ids map to single machine actions, and reel stops carry their whole
 * payload packed into one id tagged with a marker. The menu stays valid only while this player
 * holds the machine's play session, and closing it on the server ends that session.
 */
package jp.peldabex.japanesepachislot.menu;

import jp.peldabex.japanesepachislot.JapanesePachislotMod;
import jp.peldabex.japanesepachislot.slot.BonusDefinition;
import jp.peldabex.japanesepachislot.slot.BonusPremium;
import jp.peldabex.japanesepachislot.slot.BonusTable;
import jp.peldabex.japanesepachislot.slot.GameFlagDefinition;
import jp.peldabex.japanesepachislot.slot.GameFlagTable;
import jp.peldabex.japanesepachislot.slot.PayLine;
import jp.peldabex.japanesepachislot.slot.ReelSet;
import jp.peldabex.japanesepachislot.slot.ReelWindow;
import jp.peldabex.japanesepachislot.slot.SlotAction;
import jp.peldabex.japanesepachislot.slot.SlotBonusType;
import jp.peldabex.japanesepachislot.slot.SlotGameState;
import jp.peldabex.japanesepachislot.slot.SlotMachineBlockEntity;
import jp.peldabex.japanesepachislot.slot.SlotReel;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class SlotMachineMenu extends AbstractContainerMenu {
    // プレイヤーインベントリは画面に表示せず、この台専用のUIだけを表示する。
    public static final int INSERT_ONE_COIN_BUTTON = 0;
    /**
     * Plain action ids are small non-negative numbers, so they never have the stop marker bits set
     * and cannot be mistaken for a packed stop press.
     */
    public static final int BET_BUTTON = 1;
    public static final int BET_ONE_BUTTON = 7;
    public static final int LEVER_BUTTON = 2;
    public static final int THIRD_STOP_RELEASE_BUTTON = 3;
    public static final int PREMIUM_ID_DOWN_BUTTON = 4;
    public static final int PREMIUM_ID_UP_BUTTON = 5;
    public static final int BONUS_SKIP_BUTTON = 6;
    /**
     * The marker sets bits 29 and 30, and decodeStopButton requires both. The packed stop fields
     * use bits 0 to 28 (the elapsed field ends at bit 14 + 15 - 1 = 28), so the marker never
     * overlaps them.
     */
    private static final int STOP_BUTTON_MARKER = 0x60000000;
    /**
     * Indices into the synced data, shared by machineData on the server and the getters on the
     * client. Each 64-bit value is split into a LOW and a HIGH index. DATA_COUNT must stay one
     * past the last index, currently 42 + 1 = 43, so that both sides allocate the same number of
     * slots.
     */
    private static final int CREDIT = 0;
    private static final int BET = 1;
    private static final int PAYOUT = 2;
    private static final int GAME_LOW = 3;
    private static final int GAME_HIGH = 4;
    private static final int LEFT_POS = 5;
    private static final int CENTER_POS = 6;
    private static final int RIGHT_POS = 7;
    private static final int SETTING = 8;
    private static final int BONUS_FLAG = 9;
    private static final int BONUS_TYPE = 10;
    private static final int GAME_STATE = 11;
    private static final int STOPPED_MASK = 12;
    private static final int NEXT_STOP_SEQUENCE = 13;
    private static final int BONUS_PAYOUT_TOTAL = 14;
    private static final int BONUS_ACTIVE = 15;
    private static final int WINNING_LINES = 16;
    private static final int WINNING_SYMBOLS = 17;
    private static final int WINNING_SEQUENCE = 18;
    private static final int WINNING_TICK_LOW = 19;
    private static final int WINNING_TICK_HIGH = 20;
    private static final int CURRENT_FLAG = 21;
    private static final int HELD_BONUS = 22;
    private static final int REEL_PREDICTION = 23;
    private static final int REPLAY_PENDING = 24;
    private static final int PAYOUT_REMAINING = 25;
    private static final int BIG_COUNT_LOW = 26;
    private static final int BIG_COUNT_HIGH = 27;
    private static final int REG_COUNT_LOW = 28;
    private static final int REG_COUNT_HIGH = 29;
    private static final int BONUS_TARGET_LINE = 30;
    private static final int CHANCE_LAMP = 31;
    private static final int PREMIUM_ID = 32;
    private static final int PREMIUM_SEQUENCE = 33;
    private static final int PREMIUM_TICK_LOW = 34;
    private static final int PREMIUM_TICK_HIGH = 35;
    private static final int FREEZE_TICK_LOW = 36;
    private static final int FREEZE_TICK_HIGH = 37;
    private static final int TEST_MODE = 38;
    private static final int FORCED_PREMIUM_ID = 39;
    private static final int SINCE_BONUS_LOW = 40;
    private static final int SINCE_BONUS_HIGH = 41;
    private static final int ALTERNATE_FIRST_STOP = 42;
    private static final int DATA_COUNT = 43;

    /**
     * Stored as an immutable copy, so a mutable position passed in cannot later move the menu to
     * another block.
     */
    private final BlockPos machinePos;
    /**
     * On the server this reads the machine live on every access. On the client it is a local store
     * that only the data-slot sync fills.
     */
    private final ContainerData data;
    private final Player player;

    /**
     * Client-side construction: the open buffer must begin with the machine's block position. No
     * block entity is passed, so the data falls back to an empty local store of DATA_COUNT values.
     */
    public SlotMachineMenu(final int containerId, final Inventory inventory, final RegistryFriendlyByteBuf buffer) {
        this(containerId, inventory, buffer.readBlockPos(), null);
    }

    /**
     * Server-side construction with the real machine, whose position and live data back the menu.
     */
    public SlotMachineMenu(final int containerId, final Inventory inventory, final SlotMachineBlockEntity machine) {
        this(containerId, inventory, machine.getBlockPos(), machine);
    }

    private SlotMachineMenu(
            final int containerId,
            final Inventory inventory,
            final BlockPos machinePos,
            final @Nullable SlotMachineBlockEntity machine
    ) {
        super(JapanesePachislotMod.SLOT_MACHINE_MENU.get(), containerId);
        this.machinePos = machinePos.immutable();
        this.player = inventory.player;
        // Both branches yield DATA_COUNT values and are registered in the same order, so data
        // index n refers to the same field on both sides.
        this.data = machine == null ? new SimpleContainerData(DATA_COUNT) : machineData(machine);
        addDataSlots(data);
        addHiddenPlayerInventory(inventory);
    }

    /**
     * Slot numbers 9 to 35 are the main inventory rows, for example row 2, column 8 gives 8 + 2 *
     * 9 + 9 = 35. The final loop adds hotbar slots 0 to 8 after them.
     */
    private void addHiddenPlayerInventory(final Inventory inventory) {
        // プレイヤーインベントリは画面外の座標にスロットとして配置する。
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(inventory, column + row * 9 + 9, -10_000, -10_000));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, -10_000, -10_000));
        }
    }

    /**
     * Each get reads the machine at call time. Longs are split with an int cast for the low half
     * and an unsigned shift by 32 for the high half: a game count of 5_000_000_000 gives low
     * 705032704 and high 1. Enums travel as ordinals, flags and bonuses as table network indices,
     * booleans as 1 or 0, and unknown indices as 0.
     */
    private static ContainerData machineData(final SlotMachineBlockEntity machine) {
        return new ContainerData() {
            @Override
            public int get(final int index) {
                return switch (index) {
                    case CREDIT -> machine.getCredit();
                    case BET -> machine.getBetAmount();
                    case PAYOUT -> machine.getPayout();
                    case GAME_LOW -> (int) machine.getGameCount();
                    case GAME_HIGH -> (int) (machine.getGameCount() >>> 32);
                    case LEFT_POS -> machine.getReelPosition(SlotReel.LEFT);
                    case CENTER_POS -> machine.getReelPosition(SlotReel.CENTER);
                    case RIGHT_POS -> machine.getReelPosition(SlotReel.RIGHT);
                    case SETTING -> machine.getSetting();
                    case BONUS_FLAG -> machine.hasBonusFlag() ? 1 : 0;
                    case BONUS_TYPE -> machine.getBonusType().ordinal();
                    case GAME_STATE -> machine.getGameState().ordinal();
                    case STOPPED_MASK -> machine.getStoppedReelMask();
                    case NEXT_STOP_SEQUENCE -> machine.getNextStopSequence();
                    case BONUS_PAYOUT_TOTAL -> machine.getBonusPayoutTotal();
                    case BONUS_ACTIVE -> machine.isBonusActive() ? 1 : 0;
                    case WINNING_LINES -> machine.getWinningLineMask();
                    case WINNING_SYMBOLS -> machine.getWinningSymbolMask();
                    case WINNING_SEQUENCE -> machine.getWinningFlashSequence();
                    case WINNING_TICK_LOW -> (int) machine.getWinningFlashGameTick();
                    case WINNING_TICK_HIGH -> (int) (machine.getWinningFlashGameTick() >>> 32);
                    case CURRENT_FLAG -> GameFlagTable.networkIndex(machine.getCurrentGameFlag());
                    case HELD_BONUS -> BonusTable.networkIndex(machine.getHeldBonusFlag());
                    case REEL_PREDICTION -> machine.isClientReelPredictionEnabled() ? 1 : 0;
                    case REPLAY_PENDING -> machine.isReplayPending() ? 1 : 0;
                    case PAYOUT_REMAINING -> machine.getPayoutRemaining();
                    case BIG_COUNT_LOW -> (int) machine.getBigCount();
                    case BIG_COUNT_HIGH -> (int) (machine.getBigCount() >>> 32);
                    case REG_COUNT_LOW -> (int) machine.getRegCount();
                    case REG_COUNT_HIGH -> (int) (machine.getRegCount() >>> 32);
                    // Encoded as ordinal + 1, so 0 can mean no target line. getBonusTargetLine
                    // reverses this.
                    case BONUS_TARGET_LINE -> machine.getBonusTargetLine() == null ? 0 :
                            machine.getBonusTargetLine().ordinal() + 1;
                    case CHANCE_LAMP -> machine.isChanceLampLit() ? 1 : 0;
                    case PREMIUM_ID -> machine.getBonusPremium().id();
                    case PREMIUM_SEQUENCE -> machine.getBonusPremiumSequence();
                    case PREMIUM_TICK_LOW -> (int) machine.getBonusPremiumEventTick();
                    case PREMIUM_TICK_HIGH -> (int) (machine.getBonusPremiumEventTick() >>> 32);
                    case FREEZE_TICK_LOW -> (int) machine.getPremiumFreezeUntilTick();
                    case FREEZE_TICK_HIGH -> (int) (machine.getPremiumFreezeUntilTick() >>> 32);
                    case TEST_MODE -> machine.isTestMode() ? 1 : 0;
                    case FORCED_PREMIUM_ID -> machine.getForcedPremiumId();
                    case SINCE_BONUS_LOW -> (int) machine.getGamesSinceBonusEnd();
                    case SINCE_BONUS_HIGH -> (int) (machine.getGamesSinceBonusEnd() >>> 32);
                    case ALTERNATE_FIRST_STOP -> machine.isAlternateFirstStop() ? 1 : 0;
                    default -> 0;
                };
            }

            @Override
            public void set(final int index, final int value) {
                // 読み取り専用: 値は常に台から直接取得する。
            }

            @Override
            public int getCount() {
                return DATA_COUNT;
            }
        };
    }

    public BlockPos getMachinePos() {
        return machinePos;
    }
    public boolean isAlternateFirstStop() { return data.get(ALTERNATE_FIRST_STOP) != 0; }
    public int getCredit() { return data.get(CREDIT); }
    public int getBetAmount() { return data.get(BET); }
    public int getPayout() { return data.get(PAYOUT); }
    /**
     * The low half goes through toUnsignedLong so its sign bit does not spread into the high word.
     * For example, low -1 with high 0 decodes to 4294967295 instead of -1. The same pattern is
     * used by every LOW/HIGH getter below.
     */
    public long getGamesSinceBonusEnd() { return Integer.toUnsignedLong(data.get(SINCE_BONUS_LOW)) | ((long) data.get(SINCE_BONUS_HIGH) << 32); }
    public long getGameCount() { return Integer.toUnsignedLong(data.get(GAME_LOW)) | ((long) data.get(GAME_HIGH) << 32); }
    public int getSetting() { return data.get(SETTING); }

    public int getStoppedReelMask() { return data.get(STOPPED_MASK); }
    public int getNextStopSequence() { return data.get(NEXT_STOP_SEQUENCE); }
    public int getBonusPayoutTotal() { return data.get(BONUS_PAYOUT_TOTAL); }
    public boolean isBonusActive() { return data.get(BONUS_ACTIVE) != 0; }
    public boolean hasHeldBonusFlag() { return data.get(BONUS_FLAG) != 0; }

    public boolean isChanceLampLit() { return data.get(CHANCE_LAMP) != 0; }
    public BonusPremium getBonusPremium() { return BonusPremium.byId(data.get(PREMIUM_ID)); }
    public int getBonusPremiumSequence() { return data.get(PREMIUM_SEQUENCE); }
    public long getBonusPremiumEventTick() { return Integer.toUnsignedLong(data.get(PREMIUM_TICK_LOW)) | ((long) data.get(PREMIUM_TICK_HIGH) << 32); }
    public boolean isTestMode() { return data.get(TEST_MODE) != 0; }

// 試験: 発動させたい前兆の番号(0〜14に制限)。
    public int getForcedPremiumId() { return Math.max(0, Math.min(14, data.get(FORCED_PREMIUM_ID))); }

// 前兆中に停止可能になる絶対ゲームtick。
    public long getPremiumFreezeUntilTick() { return Integer.toUnsignedLong(data.get(FREEZE_TICK_LOW)) | ((long) data.get(FREEZE_TICK_HIGH) << 32); }

// 当選ライン・図柄の点滅表示用の情報。
    public int getWinningLineMask() { return data.get(WINNING_LINES); }
    public int getWinningSymbolMask() { return data.get(WINNING_SYMBOLS); }
    public int getWinningFlashSequence() { return data.get(WINNING_SEQUENCE); }
    public long getWinningFlashGameTick() {
        return Integer.toUnsignedLong(data.get(WINNING_TICK_LOW))
                | ((long) data.get(WINNING_TICK_HIGH) << 32);
    }

// 抽選内容を画面に表示させるための同期枠。
    public GameFlagDefinition getCurrentGameFlag() { return GameFlagTable.byNetworkIndex(data.get(CURRENT_FLAG)); }
    /**
     * The table lookup yields an Optional. An index with no matching bonus becomes null for
     * callers.
     */
    @Nullable public BonusDefinition getHeldBonusDefinition() { return BonusTable.byNetworkIndex(data.get(HELD_BONUS)).orElse(null); }

    @Nullable
    public PayLine getBonusTargetLine() {
        // 0 and any value beyond the PayLine count decode to null. A value of 1 maps to the first
        // PayLine.
        final int encoded = data.get(BONUS_TARGET_LINE);
        final PayLine[] values = PayLine.values();
        return encoded <= 0 || encoded > values.length ? null : values[encoded - 1];
    }
    public boolean isReelPredictionEnabled() { return data.get(REEL_PREDICTION) != 0; }
    public boolean isReplayPending() { return data.get(REPLAY_PENDING) != 0; }
    public int getPayoutRemaining() { return data.get(PAYOUT_REMAINING); }
    public long getBigCount() { return Integer.toUnsignedLong(data.get(BIG_COUNT_LOW)) | ((long) data.get(BIG_COUNT_HIGH) << 32); }
    public long getRegCount() { return Integer.toUnsignedLong(data.get(REG_COUNT_LOW)) | ((long) data.get(REG_COUNT_HIGH) << 32); }
    /**
     * A negative or too-large ordinal falls back to NONE instead of throwing. A fresh client store
     * holding 0 maps to the first constant.
     */
    public SlotBonusType getBonusType() {
        final SlotBonusType[] values = SlotBonusType.values();
        final int ordinal = data.get(BONUS_TYPE);
        return ordinal < 0 || ordinal >= values.length ? SlotBonusType.NONE : values[ordinal];
    }

    /**
     * An out-of-range ordinal falls back to IDLE, mirroring getBonusType.
     */
    public SlotGameState getGameState() {
        final SlotGameState[] values = SlotGameState.values();
        final int ordinal = data.get(GAME_STATE);
        return ordinal < 0 || ordinal >= values.length ? SlotGameState.IDLE : values[ordinal];
    }

    /**
     * The switch covers all three reels and picks the synced position index for each.
     */
    public int getReelPosition(final SlotReel reel) {
        return data.get(switch (reel) {
            case LEFT -> LEFT_POS;
            case CENTER -> CENTER_POS;
            case RIGHT -> RIGHT_POS;
        });
    }

    /**
     * The visible symbols are always derived from ReelSet.DEFAULT and the synced position, not
     * from the machine object, so this also works on the client.
     */
    public ReelWindow getVisibleWindow(final SlotReel reel) {
        return ReelSet.DEFAULT.windowAt(reel, getReelPosition(reel));
    }

    /**
     * Looked up fresh on each call, so a removed or replaced block yields null. On the client this
     * reads the client level.
     */
    public @Nullable SlotMachineBlockEntity getMachine() {
        return player.level().getBlockEntity(machinePos) instanceof SlotMachineBlockEntity machine ? machine : null;
    }

    /**
     * Ends the session for the given player's UUID. If the block entity is gone, nothing is done.
     */
    public void releaseLock(final Player player) {
        final SlotMachineBlockEntity machine = getMachine();
        if (machine != null) {
            machine.endPlaySession(player.getUUID());
        }
    }

    /**
     * Checks run in order: session validity, then machine presence, then stop decoding before the
     * switch, because packed stop ids are large marker-tagged values that no plain case matches.
     * Stop presses and coin inserts call broadcastChanges right away so the synced values update
     * after the action. Any unknown id returns false.
     */
    public boolean clickMenuButton(final Player player, final int buttonId) {
        if (!stillValid(player)) {
            return false;
        }
        final SlotMachineBlockEntity machine = getMachine();
        if (machine == null) {
            return false;
        }
        final StopButtonData stop = decodeStopButton(buttonId);
        if (stop != null) {
            final boolean accepted = machine.tryStop(player, stop.reel(), stop.position(),
                    stop.subPosition(), stop.elapsedUnits(), stop.sequence());
            broadcastChanges();
            return accepted;
        }
        return switch (buttonId) {
            case INSERT_ONE_COIN_BUTTON -> {
                final boolean inserted = machine.tryInsertOneCoin(player);
                broadcastChanges();
                if (!inserted) {
                    // なぜ入らなかったかを直接伝える。
                    final String reason = !machine.isPlayerAuthorized(player)
                            ? "台の操作権限がありません。画面を開き直してください。"
                            : !machine.getGameState().allows(SlotAction.COIN_INSERT)
                            ? "リール停止・払い出し完了後に投入できます。"
                            : machine.getCredit() >= SlotMachineBlockEntity.MAX_CREDIT
                            ? "クレジットが満杯です。"
                            : "投入できるメダルが見つかりません。メダル入りドル箱をインベントリに入れてください。";
                    player.displayClientMessage(Component.literal(reason), false);
                }
                yield inserted;
            }
            case BET_BUTTON -> machine.tryBet(player);
            case BET_ONE_BUTTON -> machine.tryBetOne(player);
            case LEVER_BUTTON -> machine.tryLever(player);
            case THIRD_STOP_RELEASE_BUTTON -> machine.tryReleaseThirdStop(player);
            case PREMIUM_ID_DOWN_BUTTON -> machine.tryAdjustForcedPremium(player, -1);
            case PREMIUM_ID_UP_BUTTON -> machine.tryAdjustForcedPremium(player, 1);
            case BONUS_SKIP_BUTTON -> machine.trySkipBonusForTest(player);
            default -> false;
        };
    }

    /**
     * Bit layout: bits 0 to 1 hold the reel index, 2 to 6 the position (0 to 31), 7 to 11 the
     * sub-position, 12 to 13 the sequence (0 to 3), and 14 to 28 the elapsed units (0 to 32767).
     * Larger inputs are masked, so position 33 becomes 1. For example, reel index 1, position 5,
     * sub 0, sequence 2 and elapsed 100 encode to 0x60192015.
     */
    public static int encodeStopButton(final SlotReel reel, final int position,
            final int subPosition, final int sequence, final int elapsedUnits) {
        // 停止操作を1つのbuttonIdへ詰め込む。上位ビットのマーカーで通常ボタンと区別する。
        return STOP_BUTTON_MARKER
                | (reel.index() & 0x3)
                | ((position & 0x1F) << 2)
                | ((subPosition & 0x1F) << 7)
                | ((sequence & 0x3) << 12)
                | ((elapsedUnits & 0x7FFF) << 14);
    }

    /**
     * Returns null for ids without both marker bits, which hands them to the plain button switch.
     * Reel index 3 also yields null, because only three reels exist. The record fields come out in
     * the order reel, position, sub-position, sequence, elapsed.
     */
    private static @Nullable StopButtonData decodeStopButton(final int buttonId) {
        if ((buttonId & STOP_BUTTON_MARKER) != STOP_BUTTON_MARKER) {
            return null;
        }
        final int reelIndex = buttonId & 0x3;
        if (reelIndex >= SlotReel.values().length) {
            return null;
        }
        return new StopButtonData(
                SlotReel.values()[reelIndex],
                (buttonId >>> 2) & 0x1F,
                (buttonId >>> 7) & 0x1F,
                (buttonId >>> 12) & 0x3,
                (buttonId >>> 14) & 0x7FFF
        );
    }

    /**
     * Carries one decoded stop press from decodeStopButton to the machine's tryStop call.
     */
    private record StopButtonData(
            SlotReel reel,
            int position,
            int subPosition,
            int sequence,
            int elapsedUnits
    ) {
    }

    /**
     * Requires three things: the block entity still exists, this player is the machine's active
     * player, and the standard block-and-reach check passes against the machine's current block.
     * If any of them fails, clicks are rejected and the menu is treated as invalid.
     */
    @Override
    public boolean stillValid(final Player player) {
        final SlotMachineBlockEntity machine = getMachine();
        return machine != null
                && machine.isActivePlayer(player.getUUID())
                && stillValid(
                        ContainerLevelAccess.create(player.level(), machinePos),
                player,
                machine.getBlockState().getBlock()
        );
    }

    @Override
    public void removed(final Player player) {
        super.removed(player);
        // Only the server releases the session. The client-side menu also receives removed, but it
        // must not touch machine state.
        if (!player.level().isClientSide()) {
            releaseLock(player);
        }
    }

    /**
     * Returns EMPTY, so a shift-click on any of the hidden inventory slots moves nothing.
     */
    @Override
    public ItemStack quickMoveStack(final Player player, final int index) {
        return ItemStack.EMPTY;
    }
}
