/*
 * Client-side screen for the slot machine menu. It draws the reels, lamps and counters, and turns
 * each player input into a numbered inventory button click sent to the server. Reels are animated
 * locally from the moment a spin is seen, at 105 symbols per 4.1 seconds. When prediction is
 * enabled, a stop press runs NormalReelController on the client so the reel can start braking
 * toward its final position at once. containerTick then reconciles this local state with the
 * server's stopped-reel mask and reel positions, and sets which buttons are enabled. render rounds
 * the animation clock to the configured frame rate before the vanilla render pass calls renderBg
 * and renderLabels, which draw the reels.
 */
package jp.peldabex.japanesepachislot.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.peldabex.japanesepachislot.JapanesePachislotMod;
import jp.peldabex.japanesepachislot.PachislotClientConfig;
import jp.peldabex.japanesepachislot.api.client.MachinePresentation;
import jp.peldabex.japanesepachislot.menu.SlotMachineMenu;
import jp.peldabex.japanesepachislot.slot.NormalReelController;
import jp.peldabex.japanesepachislot.slot.PayLine;
import jp.peldabex.japanesepachislot.slot.ReelRow;
import jp.peldabex.japanesepachislot.slot.ReelSet;
import jp.peldabex.japanesepachislot.slot.SlotAction;
import jp.peldabex.japanesepachislot.slot.SlotBonusType;
import jp.peldabex.japanesepachislot.slot.SlotGameState;
import jp.peldabex.japanesepachislot.slot.SlotMachineBlockEntity;
import jp.peldabex.japanesepachislot.slot.SlotReel;
import jp.peldabex.japanesepachislot.slot.SlotSymbol;
import jp.peldabex.japanesepachislot.slot.WinningFlashData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;

/**
 * Keeps per-reel animation and prediction state in parallel arrays indexed by SlotReel.index().
 * Each array holds one slot per SlotReel value.
 */
public final class SlotMachineScreen extends AbstractContainerScreen<SlotMachineMenu> {

    private static final ResourceLocation SEVEN_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("japanese_pachislot", "textures/gui/slot/seven.png");
    private static final ResourceLocation BELL_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("japanese_pachislot", "textures/gui/slot/bell.png");
    private static final ResourceLocation BAR_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("japanese_pachislot", "textures/gui/slot/bar.png");
    private static final ResourceLocation CHERRY_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("japanese_pachislot", "textures/gui/slot/cherry.png");
    private static final ResourceLocation REPLAY_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("japanese_pachislot", "textures/gui/slot/replay.png");
    private static final ResourceLocation PIERROT_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("japanese_pachislot", "textures/gui/slot/watermelon.png");
    private static final ResourceLocation ENDERMAN_TEXTURE =
            ResourceLocation.withDefaultNamespace("textures/entity/enderman/enderman.png");
    /**
     * Fallback chance lamp texture, used when no slot machine block entity is found at the menu's
     * position and otherwise passed to MachinePresentation.chanceLamp as the default.
     */
    private static final ResourceLocation GOGO_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("japanese_pachislot", "textures/gui/slot/boom.png");

    /**
     * Reel window x offsets are relative to the GUI origin and sit 82 pixels apart, so each
     * 66-pixel reel leaves a 16-pixel gap.
     */
    private static final int REEL_WIDTH = 66;
    private static final int LEFT_REEL_X = 85;
    private static final int CENTER_REEL_X = 167;
    private static final int RIGHT_REEL_X = 249;
    /**
     * Row r from -2 to 2 is drawn at SYMBOL_FIRST_ROW_Y + (r + 1) * SYMBOL_HEIGHT, giving y = 5,
     * 34, 63, 92 and 121. The scissor band REEL_DRAW_TOP..REEL_DRAW_BOTTOM clips the outer two
     * rows.
     */
    private static final int SYMBOL_HEIGHT = 29;
    private static final int SYMBOL_FIRST_ROW_Y = 34;
    private static final int REEL_DRAW_TOP = 24;
    private static final int REEL_DRAW_BOTTOM = 120;
    private static final int COIN_X = 325;
    /**
     * Equals 4.1e9 / 105, truncated, so the braking animation advances at the same speed as
     * visualPhase and smoothVisualPhase spin the reel.
     */
    private static final long NANOS_PER_SYMBOL = 39_047_619L;
    /**
     * Braking covers at most the last half symbol before the target, and takes twice as long as
     * covering that distance at full speed.
     */
    private static final double STOP_BRAKE_DISTANCE = 0.5;

    /**
     * Winning cells pulse once every 0.5 s for 4 s. The 4 s matches the 80-tick cutoff (80 × 50
     * ms) applied in containerTick.
     */
    private static final long WIN_FLASH_PERIOD_NANOS = 500_000_000L;
    private static final long WIN_FLASH_DURATION_NANOS = 4_000_000_000L;

    /**
     * Shared by every instance of this screen. It is only used to predict stop positions locally,
     * so it must run the same rules as the server for ReelSet.DEFAULT, or predicted stops get
     * corrected after they land.
     */
    private static final NormalReelController CLIENT_REEL_CONTROLLER = new NormalReelController(ReelSet.DEFAULT);

    private Button coinButton;
    private Button betButton;
    private Button leverButton;
    /**
     * Earliest System.nanoTime() at which another lever pull may be sent. It also gates the lever
     * button and lights the Wait lamp.
     */
    private long nextLocalLeverNanos;
    private Button premiumIdUpButton;
    private Button premiumIdDownButton;
    private Button bonusSkipButton;
    private final Button[] stopButtons = new Button[SlotReel.values().length];
    /**
     * True once this client has pressed stop for a reel, or once the server reports it stopped.
     * While true, the reel is drawn by the stop animation instead of the free spin.
     */
    private final boolean[] localStopped = new boolean[SlotReel.values().length];
    /**
     * Per-reel stop animation: the whole-symbol position the braking starts from, the starting
     * sub-position in 1/32 symbol units, the target position, and the forward distance to it in
     * symbols (0 to strip size - 1).
     */
    private final int[] stopAnimationBasePositions = new int[SlotReel.values().length];
    private final double[] stopAnimationStartSubPositions = new double[SlotReel.values().length];
    private final int[] stopAnimationTargets = new int[SlotReel.values().length];
    private final int[] stopAnimationTargetDistances = new int[SlotReel.values().length];
    /**
     * Position sent to the server for the stop press, that is, the current position rounded up to
     * the next whole symbol.
     */
    private final int[] stopInputPositions = new int[SlotReel.values().length];
    private final long[] stopAnimationStartNanos = new long[SlotReel.values().length];
    /**
     * The stop animation never counts as complete until the server has confirmed the reel stopped.
     * Until then the reel rests at the predicted target.
     */
    private final boolean[] stopTargetConfirmed = new boolean[SlotReel.values().length];
    /**
     * Reel positions read from the menu when a spin begins. Every spinning phase is computed as
     * this position plus the symbols moved since localSpinStartNanos.
     */
    private final int[] spinStartPositions = new int[SlotReel.values().length];
    /**
     * Time of the last local stop press, used to undo a stop the server has not confirmed within
     * 10 seconds.
     */
    private final long[] pendingStopSince = new long[SlotReel.values().length];
    /**
     * Prediction inputs for NormalReelController, in the order the reels were stopped locally.
     * They are cleared at each spin start, and an entry is removed when its stop times out.
     */
    private final EnumMap<SlotReel, Integer> predictedStoppedPositions = new EnumMap<>(SlotReel.class);
    private final EnumMap<SlotReel, Integer> predictedStopInputs = new EnumMap<>(SlotReel.class);
    private final List<SlotReel> predictedStopOrder =
            new ArrayList<>(SlotReel.values().length);
    /**
     * Line chosen on the first predicted stop, or taken from the menu when the spin starts. It is
     * handed to later predictions.
     */
    private PayLine predictedBonusTargetLine;
    /**
     * Spin clock origin. Reset when the spin starts and again when a premium freeze ends, which
     * restarts the spinning phase from spinStartPositions.
     */
    private long localSpinStartNanos;
    private long nextLocalStopNanos;
    /**
     * Animation clock for the current frame, rounded down to the reel FPS limit in render.
     */
    private long frameNanos;
    /**
     * Count of stops already made this game (0, 1 or 2 before the third). Used for the stop
     * payload and the third-stop special cases.
     */
    private int localNextStopSequence;
    private static final int COIN_Y = 196;
    private static final int COIN_WIDTH = 64;
    private static final int COIN_HEIGHT = 20;
    /**
     * Set by a non-frozen third stop press. The next stop-key release or left mouse release then
     * sends button 3.
     */
    private boolean awaitingThirdStopRelease;
    /**
     * State seen at the end of the previous containerTick, used to detect entering and leaving
     * SPINNING/STOPPING.
     */
    private SlotGameState previousState = SlotGameState.IDLE;

    /**
     * Sequence counters copied from the menu. A change in either marks a new winning flash or a
     * new premium effect.
     */
    private int observedWinningSequence;
    /**
     * Bits from WinningFlashData.cellBit for the cells that should pulse. Zero means nothing
     * flashes.
     */
    private int flashingSymbolMask;
    private long winningFlashStartNanos = -1L;
    private ReelSpinSound reelSpinSound;
    private int observedPremiumSequence;
    /**
     * Start of the current premium effect, passed as elapsed milliseconds to ChanceLampAppearance.
     * -1 means no premium has been seen.
     */
    private long premiumStartNanos = -1L;
    private boolean premiumFreezeWasActive;
    /**
     * One bit per reel index. Under premium 7 each reel stopped locally gets blacked out until the
     * next spin start clears the mask.
     */
    private int premiumBlackoutMask;
    /**
     * When the spin sound was last requested. ReelSpinSound keeps playing for 1 s after this even
     * before the server reports a reel state.
     */
    private long reelSpinRequestedNanos = -1L;

    public SlotMachineScreen(SlotMachineMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 400;
        this.imageHeight = 254;
        // Moves the inventory label far below the GUI so it is never visible.
        this.inventoryLabelY = 10_000;
    }

    @Override
    protected void init() {
        super.init();

        // Widget positions are absolute, so they add leftPos/topPos, unlike the relative
        // coordinates used in renderLabels.
        coinButton = addRenderableWidget(
                new CoinInsertButton(leftPos + COIN_X, topPos + COIN_Y,
                        pressed -> sendCoinInsert(1))
        );

        betButton = addRenderableWidget(
                new MaxBetButton(leftPos + 20, topPos + 175,
                        pressed -> sendMaxBet())
        );

        // Button id 2 is the lever. sendMenuButton throttles it.
        leverButton = addRenderableWidget(
                new LeverButton(leftPos + 37, topPos + 210,
                        pressed -> sendMenuButton(2, 1))
        );
        // Button ids 5 and 4 step the forced premium id up and down. They are shown only in test
        // mode, and scrolling over the same area sends the same ids.
        premiumIdUpButton = addRenderableWidget(Button.builder(
                        Component.literal("▲"),
                        pressed -> sendMenuButton(5, 1)
                )
                .bounds(leftPos - 52, topPos + 24, 38, 20)
                .build());
        premiumIdDownButton = addRenderableWidget(Button.builder(
                        Component.literal("▼"),
                        pressed -> sendMenuButton(4, 1)
                )
                .bounds(leftPos - 52, topPos + 74, 38, 20)
                .build());

        // The skip button's bounds come from TestFlagPanel, and render later draws that panel at
        // this button's position and width.
        bonusSkipButton = addRenderableWidget(Button.builder(
                Component.literal("スキップ"),
                pressed -> sendMenuButton(6, 1)
        )
                .bounds(TestFlagPanel.x(width, leftPos), TestFlagPanel.buttonY(height, topPos),
                        TestFlagPanel.width(width), 20)
                .build());
        bonusSkipButton.visible = menu.isTestMode();

        // Each stop button is 24 pixels wide and centred under its reel: (66 - 24) / 2 = 21 pixels
        // from the reel's left edge.
        stopButtons[SlotReel.LEFT.index()] = addRenderableWidget(new StopButton(
                        leftPos + LEFT_REEL_X + (REEL_WIDTH - 24) / 2,
                        topPos + 194,
                        pressed -> sendStop(SlotReel.LEFT)
                )
        );
        stopButtons[SlotReel.CENTER.index()] = addRenderableWidget(new StopButton(
                        leftPos + CENTER_REEL_X + (REEL_WIDTH - 24) / 2,
                        topPos + 194,
                        pressed -> sendStop(SlotReel.CENTER)
                )
        );
        stopButtons[SlotReel.RIGHT.index()] = addRenderableWidget(new StopButton(
                        leftPos + RIGHT_REEL_X + (REEL_WIDTH - 24) / 2,
                        topPos + 194,
                        pressed -> sendStop(SlotReel.RIGHT)
                )
        );
    }

    /**
     * Button id 0 inserts coins. amount is the number of clicks sent, one coin per click.
     */
    private void sendCoinInsert(int amount) {
        sendMenuButton(0, amount);
    }

    /**
     * Sends buttonId repeatCount times through the game mode. Nothing is sent while the client has
     * no game mode.
     */
    private void sendMenuButton(int buttonId, int repeatCount) {
        if (minecraft == null || minecraft.gameMode == null) {
            return;
        }

        // A lever press inside the 1.85 s window is dropped silently. The window is set only when
        // a press actually passes.
        if (buttonId == 2) {
            // レバーの連打をクライアント側で抑止する。
            long now = System.nanoTime();
            if (now < nextLocalLeverNanos) {
                return;
            }
            nextLocalLeverNanos = now + 1_850_000_000L;
        }

        // With repeatCount 0 or below, the loop sends nothing.
        for (int index = 0; index < repeatCount; index++) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, buttonId);
        }
    }

    /**
     * Button id 1 adds one bet per click.
     */
    private void sendMaxBet() {
        // 上限までの不足分だけ、クレジットの範囲で投入する。
        int betLimit = menu.getGameState() == SlotGameState.BONUS
                ? 2
                : 3;
        // Example: in a normal game with bet 1 and credit 5, min(3 - 1, 5) = 2 clicks. With credit
        // 0, or a bet already at or above the limit, the value is zero or negative and clamps to
        // zero clicks.
        int betNeeded = Math.min(betLimit - menu.getBetAmount(), menu.getCredit());
        sendMenuButton(1, Math.max(0, betNeeded));
    }

    /**
     * Handles a stop press: it builds the stop payload, optionally predicts the final position,
     * starts the local braking animation, and sends the payload. It does nothing inside the 100 ms
     * stop interval, outside a reel state, or for a reel already stopped locally.
     */
    private void sendStop(SlotReel reel) {
        if (!stopIntervalReady()) {
            return;
        }

        if (!isReelState(menu.getGameState()) || localStopped[reel.index()]) {
            return;
        }

        // プレミアム14ではチャンスランプ消灯中の第3停止をローカルで止めず、サーバーへ送るだけにする。
        boolean thirdStopFreeze = menu.getBonusPremium().id() == 14
                && !menu.isChanceLampLit() && localNextStopSequence == 2;
        // visualPhase uses the coarse 10 ms clock whose units are also encoded in the payload. The
        // animation below uses smoothVisualPhase for a visually continuous start.
        VisualPhase phase = visualPhase(reel);
        int index = reel.index();
        // 途中まで進んだコマは次のコマへ切り上げて停止入力位置とする。
        int stopInputPosition = ReelSet.DEFAULT.normalizePosition(
                reel,
                phase.position() + (phase.subPosition() == 0 ? 0 : 1)
        );
        // The payload is used directly as the button id, so every field sent to the server is
        // packed into that int.
        int payload = SlotMachineMenu.encodeStopButton(
                reel,
                stopInputPosition,
                phase.subPosition(),
                localNextStopSequence,
                phase.elapsedUnits()
        );
        // In this case the reel keeps spinning on screen. Only the 100 ms interval is set,
        // localNextStopSequence does not advance, and no release is awaited.
        if (thirdStopFreeze) {
            nextLocalStopNanos = System.nanoTime() + 100_000_000L;
            sendMenuButton(payload, 1);
            return;
        }
        // Only a third stop that is not frozen waits for the key or mouse release.
        if (localNextStopSequence == 2) {
            awaitingThirdStopRelease = true;
        }

        long now = System.nanoTime();
        int selectedPosition = stopInputPosition;
        // Without prediction the reel brakes toward the input position, and containerTick
        // retargets it once the server position arrives.
        if (menu.isReelPredictionEnabled()) {
            EnumSet<SlotReel> remaining = EnumSet.allOf(SlotReel.class);
            remaining.removeAll(predictedStoppedPositions.keySet());
            // The maps and list are copied, so the controller sees a snapshot that later stops in
            // this game do not change.
            NormalReelController.StopContext context = new NormalReelController.StopContext(
                    menu.getCurrentGameFlag(),
                    menu.getHeldBonusDefinition(),
                    menu.isBonusActive(),
                    reel,
                    stopInputPosition,
                    Map.copyOf(predictedStoppedPositions),
                    Map.copyOf(predictedStopInputs),
                    remaining,
                    List.copyOf(predictedStopOrder),
                    predictedBonusTargetLine,
                    menu.isAlternateFirstStop()
            );
            NormalReelController.StopResult result = CLIENT_REEL_CONTROLLER.determineStop(context);
            // A rejected prediction falls back to the rounded input position, which is still
            // recorded as this reel's stop.
            if (result.accepted()) {
                selectedPosition = result.finalPosition();
                // The bonus line is taken only from the first stop of the game, when no earlier
                // stop is recorded.
                if (predictedStopOrder.isEmpty() && result.bonusLine() != null) {
                    predictedBonusTargetLine = result.bonusLine();
                }
            }
            predictedStoppedPositions.put(reel, selectedPosition);
            predictedStopInputs.put(reel, stopInputPosition);
            predictedStopOrder.add(reel);
        }
        // Marking the reel stopped here switches drawReel to stoppingVisualPhase from the next
        // frame.
        localStopped[index] = true;
        if (menu.getBonusPremium().id() == 7) {
            premiumBlackoutMask |= 1 << index;
        }
        // The braking starts from the smooth phase at this instant, so the reel does not jump when
        // the animation takes over.
        VisualPhase animationStartPhase = smoothVisualPhase(reel, now);
        stopAnimationBasePositions[index] = animationStartPhase.position();
        stopAnimationStartSubPositions[index] =
                animationStartPhase.fraction()
                        * 32.0;
        stopInputPositions[index] = stopInputPosition;
        stopAnimationTargets[index] = selectedPosition;
        // Forward distance in symbols, wrapping around the strip. Example: for a 21-symbol strip,
        // a start at 19 and a target at 2 give floorMod(-17, 21) = 4.
        stopAnimationTargetDistances[index] = Math.floorMod(
                selectedPosition - animationStartPhase.position(),
                ReelSet.DEFAULT.strip(reel).size()
        );
        stopAnimationStartNanos[index] = now;
        // The animation stays open-ended until containerTick sees the server confirm this reel.
        stopTargetConfirmed[index] = false;
        pendingStopSince[index] = now;
        // Advances the local stop count before the server answers, so a quick next press gets the
        // next sequence number.
        localNextStopSequence++;
        nextLocalStopNanos = now + 100_000_000L;
        sendMenuButton(payload, 1);
    }

    /**
     * True once 100 ms have passed since the last stop press. It gates both sendStop and the stop
     * buttons' active flag.
     */
    private boolean stopIntervalReady() {
        return System.nanoTime() >= nextLocalStopNanos;
    }


    /**
     * Runs each client tick. It tracks the premium and winning-flash sequences, starts and stops
     * the spin sound, resets local state when a spin starts, reconciles local stops with the
     * server, undoes stale stops, and recomputes which buttons are enabled. The order matters:
     * previousState is updated last so each transition is seen once.
     */
    @Override
    protected void containerTick() {
        super.containerTick();
        SlotGameState state = menu.getGameState();
        int premiumSequence = menu.getBonusPremiumSequence();
        // premiumStartNanos restarts only when the menu's sequence number changes, not on every
        // tick of the effect.
        if (premiumSequence != observedPremiumSequence) {
            observedPremiumSequence = premiumSequence;
            premiumStartNanos = System.nanoTime();
        }

        boolean premiumFreeze = isPremiumFreezeActive();
        int winningSequence = menu.getWinningFlashSequence();
        if (winningSequence != observedWinningSequence) {
            observedWinningSequence = winningSequence;
            // Without a loaded level the current tick is 0, so the elapsed time clamps to 0 and
            // the flash starts fresh.
            long currentTick = minecraft != null && minecraft.level != null
                    ? minecraft.level.getGameTime()
                    : 0L;
            // 入賞時のゲームtickから経過時間を求め、遅れて届いた場合も同じ時刻に点滅を終える。
            long elapsedTicks = Math.max(
                    0L,
                    currentTick - menu.getWinningFlashGameTick()
            );

            // A flash older than 80 ticks (4 s) is dropped outright.
            if (menu.getWinningSymbolMask() == 0
                    || elapsedTicks >= 80L) {
                clearWinningFlash();
            } else {
                flashingSymbolMask = menu.getWinningSymbolMask();
                // Backdates the start so the flash ends at the same moment it would have. Example:
                // arriving 20 ticks late sets the start 1 s in the past, leaving 3 s of pulsing.
                winningFlashStartNanos = System.nanoTime()
                        - elapsedTicks * 50_000_000L;
            }
        }
        // Entering SPINNING or STOPPING from any other state starts a new local game: sound on,
        // flash cleared, clock reset, stop count taken from the server, prediction and blackout
        // state wiped, and each reel's start position captured.
        if (!isReelState(previousState) && isReelState(state)) {
            startReelSpinSound();
            clearWinningFlash();
            localSpinStartNanos = System.nanoTime();
            localNextStopSequence = menu.getNextStopSequence();
            premiumBlackoutMask = 0;
            predictedStoppedPositions.clear();
            predictedStopInputs.clear();
            predictedStopOrder.clear();
            predictedBonusTargetLine = menu.getBonusTargetLine();

            for (SlotReel reel : SlotReel.values()) {
                spinStartPositions[reel.index()] = menu.getReelPosition(reel);
                localStopped[reel.index()] = false;
                stopTargetConfirmed[reel.index()] = false;
            }
        }
        // A premium freeze silences the spin sound. When it ends during a reel state, the clock is
        // reset so spinning resumes from spinStartPositions.
        if (premiumFreeze) {
            stopReelSpinSound();
        } else if (premiumFreezeWasActive && isReelState(state)) {
            localSpinStartNanos = System.nanoTime();
            startReelSpinSound();
        }
        premiumFreezeWasActive = premiumFreeze;
        if (isReelState(previousState) && !isReelState(state)) {
            stopReelSpinSound();
        }

        // The server mask is only trusted in a reel state after at least one stop. Otherwise it is
        // treated as empty.
        int stopped = isReelState(state)
                && menu.getNextStopSequence() > 0
                ? menu.getStoppedReelMask()
                : 0;
        long now = System.nanoTime();
        for (SlotReel reel : SlotReel.values()) {
            int index = reel.index();
            int mask = 1 << reel.index();
            // After the reel state has ended, any reel stopped locally counts as confirmed, even
            // without a mask bit.
            boolean confirmedStoppedOnServer = (stopped & mask) != 0
                    || (!isReelState(state) && localStopped[index]);
            if (confirmedStoppedOnServer) {
                localStopped[index] = true;
                // Retargeting happens once per reel per game, the first time confirmation is seen.
                if (!stopTargetConfirmed[index]) {
                    VisualPhase currentPhase = stoppingVisualPhase(reel, now);
                    int confirmedTarget = menu.getReelPosition(reel);
                    int stripSize = ReelSet.DEFAULT.strip(reel).size();
                    // A correct prediction keeps its running animation. Otherwise braking restarts
                    // from the reel's current on-screen phase toward the server's position.
                    if (!menu.isReelPredictionEnabled()
                            || confirmedTarget != stopAnimationTargets[index]) {
                        stopAnimationBasePositions[index] = currentPhase.position();
                        stopAnimationStartSubPositions[index] = currentPhase.fraction()
                                * 32.0;
                        stopAnimationStartNanos[index] = now;
                        stopAnimationTargets[index] = confirmedTarget;
                        stopAnimationTargetDistances[index] = Math.floorMod(
                                confirmedTarget - currentPhase.position(),
                                stripSize
                        );
                    }
                    stopTargetConfirmed[index] = true;
                }
            } else if (localStopped[index] && now - pendingStopSince[index] > 10_000_000_000L) {
                // 10秒以上サーバーで確定しない停止はローカルの停止状態を取り消す。
                localStopped[index] = false;
                // Undoing the stop also drops the reel from the prediction inputs and takes the
                // stop count back from the server.
                stopTargetConfirmed[index] = false;
                predictedStoppedPositions.remove(reel);
                predictedStopInputs.remove(reel);
                predictedStopOrder.remove(reel);
                localNextStopSequence = menu.getNextStopSequence();
            }
        }
        // Outside a reel state, a reel's local stop flags are cleared only once its stop animation
        // has finished, so drawReel switches to the static path after the reel settles.
        if (!isReelState(state)) {
            localNextStopSequence = menu.getNextStopSequence();
            for (SlotReel reel : SlotReel.values()) {
                int index = reel.index();
                if (!localStopped[index] || stopAnimationComplete(reel, now)) {
                    localStopped[index] = false;
                    stopTargetConfirmed[index] = false;
                    pendingStopSince[index] = 0L;
                }
            }
        }

        boolean showPremiumTest = menu.isTestMode();
        premiumIdUpButton.visible = showPremiumTest;
        bonusSkipButton.visible = showPremiumTest;
        // The skip button is enabled in test mode while a bonus flag is held, a bonus runs, reels
        // spin, or results show.
        bonusSkipButton.active = showPremiumTest
                && (menu.hasHeldBonusFlag()
                || menu.isBonusActive()
                || isReelState(state)
                || state == SlotGameState.RESULT);
        premiumIdDownButton.visible = showPremiumTest;
        // The forced premium id can only change between games, within the range 0 to 14.
        premiumIdUpButton.active = showPremiumTest
                && menu.getForcedPremiumId() < 14
                && !isReelState(state)
                && state != SlotGameState.RESULT;
        premiumIdDownButton.active = showPremiumTest
                && menu.getForcedPremiumId() > 0
                && !isReelState(state)
                && state != SlotGameState.RESULT;
        // Coin insertion is allowed while the bet is below its limit (2 in BONUS, 3 otherwise) or
        // credit is under 50.
        coinButton.active = state.allows(SlotAction.COIN_INSERT)
                && (menu.getBetAmount()
                < (state == SlotGameState.BONUS
                ? 2
                : 3)
                || menu.getCredit() < 50);

        // Since && binds tighter than ||, this reads as: BET_READY with bet under 3 and some
        // credit, or BONUS with bet under 2 and some credit.
        betButton.active = state == SlotGameState.BET_READY
                && menu.getBetAmount() < 3
                && menu.getCredit()
                >= 1
                || state == SlotGameState.BONUS
                && menu.getBetAmount() < 2
                && menu.getCredit() >= 1;

        // The lever needs the local throttle to have passed and a full bonus bet of 2, or any bet
        // from 1 to 3 in BET_READY.
        leverButton.active = System.nanoTime() >= nextLocalLeverNanos
                && (state == SlotGameState.BET_READY
                && menu.getBetAmount() >= 1
                && menu.getBetAmount() <= 3
                || state == SlotGameState.BONUS
                && menu.getBetAmount() == 2);
        // A stop button is enabled only during a reel state, outside the stop interval and any
        // premium freeze, and for a reel neither stopped locally nor in the server mask.
        for (SlotReel reel : SlotReel.values()) {
            stopButtons[reel.index()].active = stopIntervalReady()
                    && isReelState(state)
                    && !premiumFreeze
                    && !localStopped[reel.index()]
                    && (stopped & (1 << reel.index())) == 0;
        }
        previousState = state;
    }


    /**
     * A premium 10 freeze lasts until the level's game time reaches the menu's freeze-until tick.
     * It is false while no level is loaded.
     */
    private boolean isPremiumFreezeActive() {
        return minecraft != null && minecraft.level != null
                && menu.getBonusPremium().id() == 10
                && minecraft.level.getGameTime()
                < menu.getPremiumFreezeUntilTick();
    }

    private static boolean isReelState(SlotGameState state) {
        return state == SlotGameState.SPINNING || state == SlotGameState.STOPPING;
    }

    private void clearWinningFlash() {
        flashingSymbolMask = 0;
        winningFlashStartNanos = -1L;
    }

    /**
     * If the current sound is still active, only the request time is refreshed, which extends its
     * 1 s grace period.
     */
    private void startReelSpinSound() {
        if (minecraft == null) {
            return;
        }
        reelSpinRequestedNanos = System.nanoTime();
        if (reelSpinSound != null
                && minecraft.getSoundManager().isActive(reelSpinSound)) {
            return;
        }

        // Clears any finished sound before a new instance is created and played.
        stopReelSpinSound();
        reelSpinSound = new ReelSpinSound();
        minecraft.getSoundManager().play(reelSpinSound);
    }

    /**
     * Stops the instance both through its own stop flag and through the sound manager, then
     * forgets it and ends the grace period.
     */
    private void stopReelSpinSound() {
        if (reelSpinSound == null) {
            return;
        }

        reelSpinSound.stopNow();
        if (minecraft != null) {
            minecraft.getSoundManager().stop(reelSpinSound);
        }
        reelSpinSound = null;
        reelSpinRequestedNanos = -1L;
    }

    /**
     * Spin loop tied to this screen. Each tick it ends itself if the screen was closed or
     * replaced, or if no reel state is shown and the 1 s grace period has passed.
     */
    private final class ReelSpinSound extends AbstractTickableSoundInstance {
        private ReelSpinSound() {
            super(JapanesePachislotMod.REEL_SPIN_SOUND.get(), SoundSource.BLOCKS, RandomSource.create());
            looping = false;
            delay = 0;
            volume = 10.0F;
            pitch = 1.0F;
            // Relative with no attenuation, so it plays at full level wherever the player stands.
            relative = true;
            attenuation = SoundInstance.Attenuation.NONE;
        }

        @Override
        public void tick() {
            // 回転開始の要求から1秒間は、サーバーの状態が届く前でも再生を続ける。
            boolean awaitingServerSpin = reelSpinRequestedNanos > 0
                    && System.nanoTime() - reelSpinRequestedNanos < 1_000_000_000L;
            if (minecraft == null
                    || minecraft.screen != SlotMachineScreen.this
                    || (!isReelState(menu.getGameState()) && !awaitingServerSpin)) {
                stop();
            }
        }

        /**
         * Lets the outer screen call the protected stop().
         */
        private void stopNow() {
            stop();
        }
    }

    /**
     * Scrolling over the premium id area in test mode steps the id by ceil(|delta|) clicks,
     * clamped to 1 to 14. Scrolling over an enabled coin slot inserts ceil(|delta|) coins, clamped
     * to 1 to 16. Example: a delta of -2.3 sends 3 clicks of button 4 or 3 coins.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollDeltaX, double scrollDeltaY) {
        // The area is x = leftPos-62 to leftPos-4 and y = topPos+24 to topPos+94, which covers
        // both arrow buttons and the number between them.
        if (menu.isTestMode() && scrollDeltaY != 0.0
                && mouseX >= leftPos - 62 && mouseX < leftPos - 4
                && mouseY >= topPos + 24 && mouseY < topPos + 94) {
            int buttonId = scrollDeltaY > 0.0
                    ? 5
                    : 4;
            int repeatCount = Math.min(14, Math.max(1,
                    (int) Math.ceil(Math.abs(scrollDeltaY))));
            sendMenuButton(buttonId, repeatCount);
            return true;
        }
        if (coinButton.active && scrollDeltaY != 0.0
                && mouseX >= leftPos + COIN_X && mouseX < leftPos + COIN_X + COIN_WIDTH
                && mouseY >= topPos + COIN_Y && mouseY < topPos + COIN_Y + COIN_HEIGHT) {
            sendCoinInsert(Math.min(16, Math.max(1,
                    (int) Math.ceil(Math.abs(scrollDeltaY)))));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollDeltaX, scrollDeltaY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Button id 7 bets one coin. It is also allowed in BET_READY at bet 3, where the max bet
        // button is disabled.
        if (PachislotKeyMappings.BET_ONE.matches(keyCode, scanCode)
                && !menu.isReplayPending()
                && (betButton.active
                || menu.getGameState() == SlotGameState.BET_READY
                && menu.getBetAmount() == 3)) {
            playCoinBetSoundOnce();
            sendMenuButton(7, 1);
            return true;
        }
        // Calling onPress directly skips the widget's click sound, so each key path plays it
        // first. For stop buttons this runs the premium-specific playDownSound.
        if (PachislotKeyMappings.MAX_BET.matches(keyCode, scanCode) && betButton.active) {
            playKeyboardButtonSound(betButton);
            betButton.onPress();
            return true;
        }
        // Sends the lever id directly, which goes through the same throttle as the lever button.
        if (PachislotKeyMappings.LEVER.matches(keyCode, scanCode) && leverButton.active) {
            playKeyboardButtonSound(leverButton);
            sendMenuButton(2, 1);
            return true;
        }
        if (PachislotKeyMappings.STOP_LEFT.matches(keyCode, scanCode)
                && stopButtons[SlotReel.LEFT.index()].active) {
            playKeyboardButtonSound(stopButtons[SlotReel.LEFT.index()]);
            stopButtons[SlotReel.LEFT.index()].onPress();
            return true;
        }
        if (PachislotKeyMappings.STOP_CENTER.matches(keyCode, scanCode)
                && stopButtons[SlotReel.CENTER.index()].active) {
            playKeyboardButtonSound(stopButtons[SlotReel.CENTER.index()]);
            stopButtons[SlotReel.CENTER.index()].onPress();
            return true;
        }
        if (PachislotKeyMappings.STOP_RIGHT.matches(keyCode, scanCode)
                && stopButtons[SlotReel.RIGHT.index()].active) {
            playKeyboardButtonSound(stopButtons[SlotReel.RIGHT.index()]);
            stopButtons[SlotReel.RIGHT.index()].onPress();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        // 第3停止は停止キーを離した時点で確定を送る。
        if (awaitingThirdStopRelease
                && (PachislotKeyMappings.STOP_LEFT.matches(keyCode, scanCode)
                || PachislotKeyMappings.STOP_CENTER.matches(keyCode, scanCode)
                || PachislotKeyMappings.STOP_RIGHT.matches(keyCode, scanCode))) {
            sendThirdStopRelease();
            return true;
        }
        return super.keyReleased(keyCode, scanCode, modifiers);
    }

    /**
     * Any left mouse release while a third stop is pending sends the release, wherever the pointer
     * is.
     */
    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        boolean result = super.mouseReleased(mouseX, mouseY, button);
        if (button == 0 && awaitingThirdStopRelease) {
            sendThirdStopRelease();
        }
        return result;
    }

    /**
     * Button id 3 confirms the third stop. The flag is cleared first so a second release sends
     * nothing.
     */
    private void sendThirdStopRelease() {
        awaitingThirdStopRelease = false;
        sendMenuButton(3, 1);
    }

    private void playKeyboardButtonSound(Button button) {
        if (minecraft != null) {
            button.playDownSound(minecraft.getSoundManager());
        }
    }

    private void playCoinBetSoundOnce() {
        if (minecraft == null) {
            return;
        }
        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(
                JapanesePachislotMod.COIN_INSERT_SOUND.get(), 1.0F, 1.0F));
    }

    private void addInactiveButton(Component label, int x, int y, int width, int height) {
        Button button = Button.builder(label, pressed -> {
        }).bounds(x, y, width, height).build();
        button.active = false;
        addRenderableWidget(button);
    }

    private final class StopButton extends Button {
        private long pressedUntilNanos;

        /**
         * Wraps the given action so each press, by mouse or by key, also keeps the pressed look
         * for 160 ms.
         */
        private StopButton(int x, int y, OnPress onPress) {
            super(x, y, 24, 24, Component.empty(), button -> {
                if (button instanceof StopButton stopButton) {
                    stopButton.pressedUntilNanos = System.nanoTime() + 160_000_000L;
                }
                onPress.onPress(button);
            }, DEFAULT_NARRATION);
        }

        /**
         * Premium 8 mutes every stop while the chance lamp is unlit. Premium 14 mutes only the
         * unlit third stop, the same case that sendStop sends without stopping the reel locally.
         * Premium 9 replaces the normal sound with two announcement sounds.
         */
        @Override
        public void playDownSound(SoundManager soundManager) {
            int premiumId = menu.getBonusPremium().id();
            if (premiumId == 8
                    && !menu.isChanceLampLit()) {
                return;
            }
            if (premiumId == 14
                    && !menu.isChanceLampLit() && localNextStopSequence == 2) {
                return;
            }
            if (premiumId == 9) {
                soundManager.play(SimpleSoundInstance.forUI(
                        JapanesePachislotMod.ANNOUNCEMENT_ANVIL.get(), 1.0F, 1.0F));
                soundManager.play(SimpleSoundInstance.forUI(
                        JapanesePachislotMod.ANNOUNCEMENT_EXPLOSION.get(), 1.0F, 1.0F));
            } else {
                soundManager.play(SimpleSoundInstance.forUI(
                        JapanesePachislotMod.STOP_BUTTON_SOUND.get(), 1.0F, 15.0F));
            }
        }

        @Override
        protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY,
                                    float partialTick) {
            // 押下直後の短い時間は押し込んだ見た目を保つ。
            boolean pressed = isHovered && Minecraft.getInstance().mouseHandler.isLeftPressed()
                    || System.nanoTime() < pressedUntilNanos;
            // A darker red edge shows while held or during the 160 ms after a press. Disabled
            // buttons use grey tones.
            int edge = pressed ? 0xFF350000 : 0xFFE02020;
            guiGraphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(),
                    active ? edge : 0xFF351C1C);
            guiGraphics.fill(getX() + 2, getY() + 2, getX() + getWidth() - 2,
                    getY() + getHeight() - 2, active ? 0xFFD3D6D8 : 0xFF696D70);
            guiGraphics.fill(getX() + 3, getY() + 3, getX() + getWidth() - 3,
                    getY() + 5, active ? 0xFFF5F7F8 : 0xFF7A7D80);
        }
    }

    /**
     * Silent when pressed, with a yellow outline for 180 ms after each press.
     */
    private static final class CoinInsertButton extends Button {
        private long pressedUntilNanos;

        private CoinInsertButton(int x, int y, OnPress onPress) {
            super(x, y, COIN_WIDTH, COIN_HEIGHT,
                    Component.translatable("button.japanese_pachislot.coin_slot"), onPress, DEFAULT_NARRATION);
        }

        @Override
        public void playDownSound(SoundManager soundManager) {
        }

        @Override
        public void onPress() {
            pressedUntilNanos = System.nanoTime() + 180_000_000L;
            super.onPress();
        }

        @Override
        protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY,
                                    float partialTick) {
            super.renderWidget(guiGraphics, mouseX, mouseY, partialTick);
            if (System.nanoTime() < pressedUntilNanos) {
                guiGraphics.renderOutline(getX(), getY(), getWidth(), getHeight(), 0xFFFFFF80);
            }
        }
    }

    /**
     * Plays the coin insert sound three times at 0, 2 and 4 tick delays.
     */
    private static final class MaxBetButton extends Button {
        private MaxBetButton(int x, int y, OnPress onPress) {
            super(x, y, 58, 24, Component.literal("MAX BET"), onPress, DEFAULT_NARRATION);
        }

        @Override
        public void playDownSound(SoundManager soundManager) {
            // コイン投入SEを3回、2tickずつずらして重ねる。
            for (int index = 0; index < 3; index++) {
                var sound = SimpleSoundInstance.forUI(
                        JapanesePachislotMod.COIN_INSERT_SOUND.get(), 1.0F, 1.0F);
                if (index == 0) {
                    soundManager.play(sound);
                } else {
                    soundManager.playDelayed(sound, index * 2);
                }
            }
        }

        @Override
        protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY,
                                    float partialTick) {
            int x = getX();
            int y = getY();
            int edge = 0xFF220000;
            // Lighter red while hovered, dark red while disabled.
            int face = active ? (isHovered ? 0xFFFF3333 : 0xFFDC1818) : 0xFF4A0808;
            guiGraphics.fill(x, y, x + getWidth(), y + getHeight(), edge);
            guiGraphics.fill(x + 2, y + 2, x + getWidth() - 2, y + getHeight() - 2, face);
            guiGraphics.drawCenteredString(Minecraft.getInstance().font, getMessage(), x + getWidth() / 2,
                    y + 8, active ? 0xFFFFFFFF : 0xFF7A5555);
        }
    }

    private static final class LeverButton extends Button {
        private LeverButton(int x, int y, OnPress onPress) {
            super(x, y, 24, 24, Component.empty(), onPress, DEFAULT_NARRATION);
        }

        @Override
        protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY,
                                    float partialTick) {
            int x = getX();
            int y = getY();
            int outline = active ? 0xFFFFFFFF : 0xFF4A4A4A;
            int fill = active ? 0xFF050505 : 0xFF151515;
            guiGraphics.fill(x, y, x + getWidth(), y + getHeight(), outline);
            guiGraphics.fill(x + 2, y + 2, x + getWidth() - 2, y + getHeight() - 2, fill);
        }
    }

    /**
     * With limit 0 the clock is the current time. Otherwise it snaps down to a frame boundary
     * measured from the spin start. Example: at 30 FPS and 50 ms elapsed, floor(1.5) = 1 frame, so
     * the clock reads spin start + 33.3 ms.
     */
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // リール描画用の時計を、設定されたFPS上限のフレーム境界へ丸める。
        long now = System.nanoTime();
        long elapsed = Math.max(0L, now - localSpinStartNanos);
        int frameLimit = PachislotClientConfig.REEL_FPS_LIMIT.get();
        frameNanos = frameLimit == 0
                ? now
                : localSpinStartNanos + (long) (Math.floor(
                elapsed * (double) frameLimit / 1.0E9)
                * (1.0E9 / frameLimit));
        // The vanilla pass calls renderBg and renderLabels, which read frameNanos to draw the
        // reels.
        super.render(guiGraphics, mouseX, mouseY, partialTick);

        // Machine presentation is drawn at z 300, above the reels and widgets, in GUI-relative
        // coordinates.
        if (minecraft.level != null && minecraft.level.getBlockEntity(menu.getMachinePos())
                instanceof SlotMachineBlockEntity machine) {
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(leftPos, topPos, 300.0F);
            MachinePresentation.screen(machine, guiGraphics, partialTick);
            guiGraphics.pose().popPose();
        }
        // Drawn after the vanilla pass in whole-screen coordinates.
        drawMachineStatistics(guiGraphics);
        TestFlagPanel.draw(guiGraphics, font, menu, bonusSkipButton.getX(),
                bonusSkipButton.getY(), bonusSkipButton.getWidth());
        renderTooltip(guiGraphics, mouseX, mouseY);
    }

    /**
     * The background skin comes from SlotUiSkin for the machine at the menu's position, with null
     * passed when no slot machine block entity is there.
     */
    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        SlotMachineBlockEntity machine = minecraft != null && minecraft.level != null
                && minecraft.level.getBlockEntity(menu.getMachinePos())
                instanceof SlotMachineBlockEntity blockEntity ? blockEntity : null;
        guiGraphics.blit(SlotUiSkin.texture(machine), leftPos, topPos, 0.0F, 0.0F, imageWidth, imageHeight,
                imageWidth, imageHeight);
    }

    /**
     * Drawn inside the vanilla container translation, so coordinates here are relative to the GUI
     * origin. The scissor calls inside drawReel still add leftPos/topPos because scissor regions
     * are in screen space.
     */
    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        drawBonusSideLights(guiGraphics);
        drawReel(guiGraphics, SlotReel.LEFT, LEFT_REEL_X);
        drawReel(guiGraphics, SlotReel.CENTER, CENTER_REEL_X);
        drawReel(guiGraphics, SlotReel.RIGHT, RIGHT_REEL_X);
        drawBetLamps(guiGraphics);
        SlotGameState state = menu.getGameState();
        int premiumSequence = menu.getBonusPremiumSequence();
        if (premiumSequence != observedPremiumSequence) {
            observedPremiumSequence = premiumSequence;
            premiumStartNanos = System.nanoTime();
        }
        isPremiumFreezeActive();
        // Lamp states mirror the button states computed in containerTick. The Wait lamp also
        // lights during the lever throttle, while reels spin, and on the result screen.
        drawStatusLamp(guiGraphics, "Start", 332, 31,
                leverButton != null && leverButton.active, 0xFFFF4040);
        drawStatusLamp(guiGraphics, "Replay", 332, 55, menu.isReplayPending(), 0xFF60D8FF);
        drawStatusLamp(guiGraphics, "Wait", 332, 79,
                System.nanoTime() < nextLocalLeverNanos || isReelState(state) || state == SlotGameState.RESULT,
                0xFFFFE060);
        drawStatusLamp(guiGraphics, "Insert", 332, 103,
                coinButton != null && coinButton.active, 0xFFFFF0A0);
        guiGraphics.drawCenteredString(font, "Medals", 350, 111,
                coinButton != null && coinButton.active ? 0xFFFFF0A0 : SlotUiTheme.TEXT_OFF);
        drawGogoLamp(guiGraphics, menu.isChanceLampLit());
        drawCounter(guiGraphics, "CREDIT", menu.getCredit(), 118);

        // COUNT shows 777 under premium 12 with the lamp lit. During a bonus it shows coins paid
        // so far, total minus remaining, floored at 0. Otherwise it shows 0.
        int countValue = menu.getBonusPremium().id() == 12
                && menu.isChanceLampLit()
                ? 777
                : menu.isBonusActive()
                ? Math.max(0, menu.getBonusPayoutTotal() - menu.getPayoutRemaining())
                : 0;
        drawCounter(guiGraphics, "COUNT", countValue, 200);
        drawCounter(guiGraphics, "PAYOUT", menu.getPayout(), 282);


        // テストモードでは強制プレミアム番号をGUIの左外側に表示する。
        if (menu.isTestMode()) {
            // x = -33 is the centre of the premium buttons, which start 52 pixels left of the GUI
            // and are 38 wide.
            guiGraphics.drawCenteredString(font, "PREMIUM", -33, 8, 0xFFFFD94A);
            guiGraphics.fill(-62, 48, -4, 71, 0xFF080808);
            guiGraphics.drawCenteredString(font, Integer.toString(menu.getForcedPremiumId()),
                    -33, 55, 0xFFFFFF);
        }
    }

    /**
     * Redraws only SEVEN symbols over the reel windows, using the same phase choice and row layout
     * as drawReel, without the premium 3 darkening.
     */
    private void drawSevenHighlights(GuiGraphics guiGraphics) {
        for (SlotReel reel : SlotReel.values()) {
            int x = switch (reel) {
                case LEFT -> LEFT_REEL_X;
                case CENTER -> CENTER_REEL_X;
                case RIGHT -> RIGHT_REEL_X;
            };
            // A reel is drawn still during a premium freeze, or when no reel state is shown and it
            // is not finishing a local stop.
            boolean staticReel = isPremiumFreezeActive()
                    || (!isReelState(menu.getGameState())
                    && !localStopped[reel.index()]);
            VisualPhase phase = staticReel
                    ? new VisualPhase(menu.getReelPosition(reel), 0, 0)
                    : localStopped[reel.index()]
                    ? stoppingVisualPhase(reel, frameNanos)
                    : smoothVisualPhase(reel, frameNanos);
            double offset = phase.fraction()
                    * SYMBOL_HEIGHT;
            guiGraphics.enableScissor(leftPos + x, topPos + REEL_DRAW_TOP,
                    leftPos + x + REEL_WIDTH, topPos + REEL_DRAW_BOTTOM);
            for (int row = -2; row <= 2; row++) {
                // Row r shows the symbol at position - r, so the symbol one index ahead appears
                // above the middle row.
                SlotSymbol symbol = ReelSet.DEFAULT.symbolAt(reel, phase.position() - row);
                if (symbol != SlotSymbol.SEVEN) {
                    continue;
                }
                guiGraphics.pose().pushPose();
                guiGraphics.pose().translate(0.0F, (float) offset, 0.0F);
                drawSymbolRaw(guiGraphics, symbol, x, SYMBOL_FIRST_ROW_Y + (row + 1) * SYMBOL_HEIGHT);
                guiGraphics.pose().popPose();
            }
            guiGraphics.disableScissor();
        }
    }

    /**
     * During a BIG or REG bonus, pulses two vertical light bars at x = 7 and x = 384 in 2-pixel
     * bands from y = 18 to 236. It returns early for any other bonus type.
     */
    @SuppressWarnings("deprecation")
    private void drawBonusSideLights(GuiGraphics guiGraphics) {
        if (!menu.isBonusActive()) {
            return;
        }
        boolean bigBonus = menu.getBonusType() == SlotBonusType.BIG;
        if (!bigBonus && menu.getBonusType() != SlotBonusType.REG) {
            return;
        }
        // Seconds within a repeating 20 s cycle.
        double cycle = (System.nanoTime() % 20_000_000_000L) / 1_000_000_000.0;
        // Overall pulse from 0 to 1 over the cycle. It is 1 at the cycle start and 0 at its
        // midpoint.
        double alarm = 0.5 + 0.5 * Math.cos(cycle * Math.PI * 2.0);
        for (int y = 18; y < 237; y += 2) {
            // リール窓の下端付近は光らせない。
            if (y >= 120 && y < 130) {
                continue;
            }
            // Wave along the bar with a 110-pixel wavelength, shifting with the cycle.
            double phase = 0.5 + 0.5 * Math.cos(
                    (y / 110.0 - cycle) * Math.PI * 2.0);
            // Brightness ranges from 0.16 up to 1.0. Example: with alarm and phase both at 1, it
            // is 0.16 + 0.84 × 1 × 1 = 1.0.
            float brightness = (float) (0.16 + 0.84 * alarm * (0.35 + 0.65 * phase));
            // BIG cycles through the hues along the bar. REG keeps hue 0, a fixed red.
            float hue = bigBonus
                    ? (float) ((y / 230.0 - cycle * 0.35)
                    - Math.floor(y / 230.0 - cycle * 0.35))
                    : 0.0F;
            int color = Mth.hsvToRgb(hue, bigBonus ? 0.85F : 1.0F, brightness);
            // Each band has a translucent halo 2 pixels wider on each side, a solid 9-pixel core,
            // and a paler 2-pixel centre stripe.
            for (int x : new int[]{7, 384}) {
                guiGraphics.fill(x - 2, y, x + 11, y + 2, 0x55000000 | color);
                guiGraphics.fill(x, y, x + 9, y + 2, 0xFF000000 | color);
                int centerColor = Mth.hsvToRgb(hue,
                        bigBonus ? 0.45F : 0.85F,
                        Math.min(1.0F, brightness * 1.2F));
                guiGraphics.fill(x + 3, y, x + 5, y + 2, 0xFF000000 | centerColor);
            }
        }
    }

    /**
     * Draws a panel in the screen's top-right corner with games since the last bonus, BIG count
     * and REG count, right-aligned above the GUI at z 400.
     */
    private void drawMachineStatistics(GuiGraphics guiGraphics) {
        String[] lines = {
                String.format(Locale.ROOT, "%03d G",
                        Math.max(0L, menu.getGamesSinceBonusEnd())),
                String.format(Locale.ROOT, "%02d B",
                        Math.max(0L, menu.getBigCount())),
                String.format(Locale.ROOT, "%02d R",
                        Math.max(0L, menu.getRegCount())),
        };
        int[] colors = {0xFFFFD94A, 0xFFFF4D5E, 0xFF65C8FF};
        int border = 4;
        int padding = 4;
        int contentWidth = 0;
        for (String line : lines) {
            contentWidth = Math.max(contentWidth, font.width(line));
        }
        // 狭い画面では枠を外へ広げず、パネル幅を縮める。
        int maxWidth = Math.max(9, width - border * 2);
        int panelWidth = Math.min(contentWidth + padding * 2, maxWidth);
        // Three lines at 11 pixels each plus padding, minus the trailing gap: 8 + 33 - 4 = 37
        // pixels.
        int panelHeight = padding * 2 + lines.length * 11 - 4;
        int left = width - border - panelWidth;
        int top = border;
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(0.0F, 0.0F, 400.0F);
        guiGraphics.fill(left, top, left + panelWidth, top + panelHeight, 0xCC080808);
        for (int i = 0; i < lines.length; i++) {
            // Lines wider than the panel are shrunk to fit and never enlarged. The divisor is at
            // least 1, so an empty line cannot divide by zero.
            float scale = Math.min(1.0F,
                    (panelWidth - padding * 2.0F) / Math.max(1, font.width(lines[i])));
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(width - border - padding - font.width(lines[i]) * scale,
                    top + padding + i * 11, 0.0F);
            guiGraphics.pose().scale(scale, scale, 1.0F);
            guiGraphics.drawString(font, lines[i], 0, 0, colors[i], false);
            guiGraphics.pose().popPose();
        }
        guiGraphics.pose().popPose();
    }

    private void drawBetLamps(GuiGraphics guiGraphics) {
        int bet = menu.getBetAmount();
        for (int lamp = 3; lamp >= 1; lamp--) {
            // Lamp 3 sits on top at y = 41, lamp 2 at 72 and lamp 1 at 103. A lamp lights when the
            // bet is at least its number.
            int y = 41 + (3 - lamp) * 31;
            boolean lit = bet >= lamp;
            guiGraphics.fill(40, y - 4, 70, y + 18,
                    lit ? 0xFFE7D728 : SlotUiTheme.LAMP_OFF);
            guiGraphics.drawCenteredString(font, Integer.toString(lamp), 55, y,
                    lit ? 0xFFFFFFFF : SlotUiTheme.TEXT_OFF);
        }
    }

    private void drawStatusLamp(GuiGraphics guiGraphics, String label, int x, int y,
                                boolean lit, int litColor) {
        // The Insert lamp is 4 pixels taller so the Medals label drawn at y = 111 sits on it.
        guiGraphics.fill(x - 4, y - 3, x + 40, y + (label.equals("Insert") ? 17 : 13),
                lit ? 0xFF4A4A12 : SlotUiTheme.LAMP_OFF);
        guiGraphics.drawCenteredString(font, label, x + 18, y,
                lit ? litColor : SlotUiTheme.TEXT_OFF);
    }

    /**
     * Values are clamped to 0 to 999 and zero-padded to three digits.
     */
    private void drawCounter(GuiGraphics guiGraphics, String label, int value, int centerX) {
        int displayValue = Math.max(0, Math.min(999, value));
        guiGraphics.fill(centerX - 33, 138, centerX + 33, 160, 0xFF03070B);
        guiGraphics.drawCenteredString(font,
                String.format(Locale.ROOT, "%03d", displayValue), centerX, 144,
                0xFFFF3C4D);
        guiGraphics.drawCenteredString(font, label, centerX, 165, 0xFFFFD94A);
    }

    @SuppressWarnings("deprecation")
    private void drawGogoLamp(GuiGraphics guiGraphics, boolean lit) {
        // Milliseconds since the premium started. With no premium, a value far in the future is
        // passed instead.
        long elapsed = premiumStartNanos < 0L
                ? Long.MAX_VALUE / 1_000_000L
                : (System.nanoTime() - premiumStartNanos) / 1_000_000L;
        int color = ChanceLampAppearance.color(lit, menu.getBonusPremium().id(), elapsed);
        // The lamp texture is tinted with the RGB part of the colour. The tint is reset to white
        // after drawing, so later draws are not tinted.
        guiGraphics.setColor(((color >> 16) & 0xFF) / 255.0F,
                ((color >> 8) & 0xFF) / 255.0F, (color & 0xFF) / 255.0F, 1.0F);
        ResourceLocation lampTexture = GOGO_TEXTURE;
        if (minecraft.level != null && minecraft.level.getBlockEntity(menu.getMachinePos())
                instanceof SlotMachineBlockEntity machine) {
            lampTexture = MachinePresentation.chanceLamp(machine, GOGO_TEXTURE);
        }
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Draws the full 1478×1064 source image scaled down to 62×44.
        guiGraphics.blit(lampTexture, 18, 131, 62, 44,
                0.0F, 0.0F, 1478, 1064, 1478, 1064);
        RenderSystem.disableBlend();
        guiGraphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Moving path: when not frozen and a reel state is shown or a local stop is animating, the
     * five rows are drawn from the spin or stop phase, shifted down by fraction × 29 pixels.
     * Static path: rows come from the server position, and only the three visible rows can flash.
     * Both paths end with the premium blackout.
     */
    private void drawReel(GuiGraphics guiGraphics, SlotReel reel, int x) {
        if (!isPremiumFreezeActive()
                && (isReelState(menu.getGameState()) || localStopped[reel.index()])) {
            VisualPhase phase = localStopped[reel.index()]
                    ? stoppingVisualPhase(reel, frameNanos)
                    : smoothVisualPhase(reel, frameNanos);
            guiGraphics.enableScissor(leftPos + x, topPos + REEL_DRAW_TOP,
                    leftPos + x + REEL_WIDTH, topPos + REEL_DRAW_BOTTOM);
            double offset = phase.fraction()
                    * SYMBOL_HEIGHT;
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(0.0F, (float) offset, 0.0F);
            for (int row = -2; row <= 2; row++) {
                SlotSymbol symbol = ReelSet.DEFAULT.symbolAt(reel, phase.position() - row);
                drawSymbol(guiGraphics, symbol, x, SYMBOL_FIRST_ROW_Y + (row + 1) * SYMBOL_HEIGHT);
            }
            guiGraphics.pose().popPose();
            guiGraphics.disableScissor();
            drawPremiumReelBlackout(guiGraphics, reel, x);
            return;
        }

        int position = menu.getReelPosition(reel);
        guiGraphics.enableScissor(leftPos + x, topPos + REEL_DRAW_TOP,
                leftPos + x + REEL_WIDTH, topPos + REEL_DRAW_BOTTOM);
        for (int row = -2; row <= 2; row++) {
            SlotSymbol symbol = ReelSet.DEFAULT.symbolAt(reel, position - row);
            int y = SYMBOL_FIRST_ROW_Y + (row + 1) * SYMBOL_HEIGHT;
            // Rows -1, 0 and 1 are the top, middle and bottom cells that can take part in a
            // winning flash. Rows -2 and 2 only peek into the window.
            if (row == -1) {
                drawStoppedSymbol(guiGraphics, symbol, reel, ReelRow.TOP, x, y);
            } else if (row == 0) {
                drawStoppedSymbol(guiGraphics, symbol, reel, ReelRow.MIDDLE, x, y);
            } else if (row == 1) {
                drawStoppedSymbol(guiGraphics, symbol, reel, ReelRow.BOTTOM, x, y);
            } else {
                drawSymbol(guiGraphics, symbol, x, y);
            }
        }
        guiGraphics.disableScissor();
        drawPremiumReelBlackout(guiGraphics, reel, x);
    }

    /**
     * Covers a blacked-out reel's window with almost opaque black, in the GUI-relative coordinates
     * of renderLabels.
     */
    private void drawPremiumReelBlackout(
            GuiGraphics guiGraphics,
            SlotReel reel,
            int reelX
    ) {
        if ((premiumBlackoutMask & (1 << reel.index())) != 0) {
            guiGraphics.fill(reelX, REEL_DRAW_TOP, reelX + REEL_WIDTH,
                    REEL_DRAW_BOTTOM, 0xF0000000);
        }
    }

    /**
     * Dims a stopped cell by the flash brightness if its bit is set in flashingSymbolMask, then
     * resets the tint.
     */
    private void drawStoppedSymbol(GuiGraphics guiGraphics, SlotSymbol symbol,
                                   SlotReel reel, ReelRow row, int x, int y) {
        int cellBit = WinningFlashData.cellBit(reel, row);
        float brightness = (flashingSymbolMask & cellBit) == 0
                ? 1.0F : winningFlashBrightness();
        guiGraphics.setColor(brightness, brightness, brightness, 1.0F);
        drawSymbol(guiGraphics, symbol, x, y);
        guiGraphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Returns 1 when no flash runs. The flash is cleared once its 4 s duration is past, or if the
     * start lies in the future.
     */
    private float winningFlashBrightness() {
        if (winningFlashStartNanos < 0L) {
            return 1.0F;
        }
        long elapsed = System.nanoTime() - winningFlashStartNanos;
        if (elapsed < 0L || elapsed >= WIN_FLASH_DURATION_NANOS) {
            clearWinningFlash();
            return 1.0F;
        }
        // Cosine pulse from 1.0 down to 0.3 and back. Example: 250 ms into a period gives 0.65 +
        // 0.35 × cos(π) = 0.3.
        double phase = (elapsed % WIN_FLASH_PERIOD_NANOS) / (double) WIN_FLASH_PERIOD_NANOS;
        return (float) (0.65 + 0.35 * Math.cos(phase * Math.PI * 2.0));
    }

    /**
     * Closing the screen stops the spin sound and clears the flash.
     */
    @Override
    public void removed() {
        stopReelSpinSound();
        clearWinningFlash();
        super.removed();
    }

    /**
     * Once the animation is complete, the reel rests exactly on the target. Before that, braking
     * progress in symbols is split into whole symbols added to the base position and a 0 to 31
     * sub-position.
     */
    private VisualPhase stoppingVisualPhase(SlotReel reel, long now) {
        int index = reel.index();
        int basePosition = stopAnimationBasePositions[index];
        if (stopAnimationComplete(reel, now)) {
            return new VisualPhase(stopAnimationTargets[index], 0, 0);
        }

        double progress = stoppingProgress(index, now);

        int completedMovement = (int) Math.floor(progress);
        // Capped at 31 so rounding never produces a sub-position of 32.
        int subPosition = Math.min(31,
                (int) Math.floor(
                        (progress - completedMovement)
                                * 32.0));
        int position = ReelSet.DEFAULT.normalizePosition(reel, basePosition + completedMovement);
        return new VisualPhase(position, subPosition, 0, progress - completedMovement);
    }

    /**
     * Complete means the server has confirmed the stop and the braking time has fully elapsed.
     * This uses the same brake start and length as stoppingProgress.
     */
    private boolean stopAnimationComplete(SlotReel reel, long now) {
        int index = reel.index();
        if (!stopTargetConfirmed[index]) {
            return false;
        }
        double startProgress = stopAnimationStartSubPositions[index]
                / 32.0;
        double elapsedProgress = Math.max(
                0L,
                now - stopAnimationStartNanos[index]
        ) / (double) NANOS_PER_SYMBOL;
        double target = stopAnimationTargetDistances[index];
        double brakeStart = Math.max(startProgress, target - STOP_BRAKE_DISTANCE);
        double brakeLength = target - brakeStart;
        // With no braking room, for example when the start fraction already exceeds the target
        // distance of 0, the animation counts as done at once.
        if (brakeLength <= 0.0) {
            return true;
        }
        return startProgress + elapsedProgress >= brakeStart + brakeLength * 2.0;
    }

    /**
     * Progress in symbols since the stop began. It is linear at full spin speed up to the brake
     * start, then decelerates evenly and ends exactly on the target, clamped there afterwards.
     */
    private double stoppingProgress(int index, long now) {
        double startProgress = stopAnimationStartSubPositions[index]
                / 32.0;
        double elapsedProgress = Math.max(
                0L,
                now - stopAnimationStartNanos[index]
        ) / (double) NANOS_PER_SYMBOL;
        double linearProgress = startProgress + elapsedProgress;
        double target = stopAnimationTargetDistances[index];
        double brakeStart = Math.max(startProgress, target - STOP_BRAKE_DISTANCE);
        if (linearProgress <= brakeStart) {
            return linearProgress;
        }
        double brakeLength = target - brakeStart;
        if (brakeLength <= 0.0) {
            return target;
        }
        // 制動区間は等減速で目標位置に達する。
        double brakeDuration = brakeLength * 2.0;
        double brakeElapsed = Math.min(brakeDuration, linearProgress - brakeStart);
        // Speed falls from 1 to 0 over the braking time, so the distance covered is half of it.
        // Example: target 3 and start 0.25 give brake start 2.5, length 0.5 and time 1.0. When
        // linear progress reaches 3.0, the reel is at 2.5 + 0.5 - 0.25 / 2 = 2.875, and it lands
        // on 3 when linear progress reaches 3.5.
        return brakeStart
                + brakeElapsed
                - brakeElapsed * brakeElapsed / (2.0 * brakeDuration);
    }

    /**
     * Integer spin phase on a 10 ms clock, at 105 symbols per 410 units (4.1 s). Example: at 1 s,
     * 100 units give 100 × 105 × 32 / 410 = 819 32nds, so the reel has moved 25 symbols with
     * sub-position 819 & 31 = 19.
     */
    private VisualPhase visualPhase(SlotReel reel) {
        int elapsedUnits = (int) Math.min(
                Integer.MAX_VALUE,
                Math.max(0L, (System.nanoTime() - localSpinStartNanos) / 10_000_000L)
        );
        // Counts whole 32nds of a symbol. The mask 0x1F keeps the remainder 0 to 31.
        long subPixelFrames = elapsedUnits * 105L
                * 32L
                / 410L;
        int movedSymbols = (int) (
                subPixelFrames / 32L
        );
        int position = ReelSet.DEFAULT.normalizePosition(
                reel,
                spinStartPositions[reel.index()] + movedSymbols
        );
        return new VisualPhase(
                position,
                (int) (subPixelFrames
                        & 0x1FL),
                elapsedUnits
        );
    }

    /**
     * Same speed as visualPhase, but continuous in nanoseconds. Example: at 1 s, progress is
     * 25.61, so the reel has moved 25 symbols with fraction 0.61 and sub-position 19. Whole steps
     * are reduced modulo the strip size before being added.
     */
    private VisualPhase smoothVisualPhase(SlotReel reel, long now) {
        double progress =
                Math.max(0L, now - localSpinStartNanos)
                        * 105.0
                        / 4.1E9;
        long steps = (long) Math.floor(progress);
        int stripSize = ReelSet.DEFAULT.strip(reel).size();
        int position = ReelSet.DEFAULT.normalizePosition(
                reel, spinStartPositions[reel.index()] + (int) (steps % stripSize));
        double fraction = progress - steps;
        return new VisualPhase(
                position,
                (int) (fraction * 32.0),
                0,
                fraction
        );
    }

    /**
     * One reel's phase: the whole-symbol position, a 0 to 31 sub-position, the 10 ms units elapsed
     * (set only by visualPhase), and the fractional part of the symbol used for the pixel offset.
     */
    private record VisualPhase(
            int position,
            int subPosition,
            int elapsedUnits,
            double fraction
    ) {
        /**
         * Derives the fraction from the sub-position, so 16 becomes 0.5.
         */
        private VisualPhase(int position, int subPosition, int elapsedUnits) {
            this(
                    position,
                    subPosition,
                    elapsedUnits,
                    subPosition / 32.0
            );
        }
    }

    /**
     * Under premium 3 with the chance lamp lit, every symbol except SEVEN is drawn at 30%
     * brightness, and the tint is reset afterwards.
     */
    private void drawSymbol(GuiGraphics guiGraphics, SlotSymbol symbol, int x, int y) {
        boolean darkenNonSeven =
                menu.getBonusPremium().id() == 3
                        && menu.isChanceLampLit()
                        && symbol != SlotSymbol.SEVEN;
        if (darkenNonSeven) {
            guiGraphics.setColor(0.3F, 0.3F, 0.3F, 1.0F);
        }
        drawSymbolRaw(guiGraphics, symbol, x, y);
        if (darkenNonSeven) {
            guiGraphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    private void drawSymbolRaw(
            GuiGraphics guiGraphics,
            SlotSymbol symbol,
            int x,
            int y
    ) {
        // A machine-specific sprite, if the presentation returns one, replaces the built-in
        // artwork. It is centred horizontally in the reel.
        if (minecraft.level != null && minecraft.level.getBlockEntity(menu.getMachinePos())
                instanceof SlotMachineBlockEntity machine) {
            MachinePresentation.SymbolSprite sprite =
                    MachinePresentation.symbol(machine, symbol);
            if (sprite != null) {
                guiGraphics.blit(sprite.texture(), x + (REEL_WIDTH - sprite.width()) / 2, y - 4,
                        sprite.width(), sprite.height(), sprite.u(), sprite.v(),
                        sprite.sourceWidth(), sprite.sourceHeight(),
                        sprite.textureWidth(), sprite.textureHeight());
                return;
            }
        }
        // Built-in artwork for each known symbol, each placed and sized by hand within the
        // 66-pixel reel.
        if (symbol == SlotSymbol.SEVEN) {
            guiGraphics.blit(SEVEN_TEXTURE, x + 3, y - 5, 60, 29,
                    0.0F, 0.0F, 128, 64, 128, 64);
        } else if (symbol == SlotSymbol.BELL) {
            guiGraphics.blit(BELL_TEXTURE, x + 20, y - 4, 26, 26,
                    0.0F, 0.0F, 64, 64, 64, 64);
        } else if (symbol == SlotSymbol.BAR) {
            // Scales the bar by 1.1 about its centre: move to the cell centre, scale, then shift
            // back by half the 56×23 image.
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(x + 33.0F, y + 8.5F, 0.0F);
            guiGraphics.pose().scale(1.1F, 1.1F, 1.0F);
            guiGraphics.pose().translate(-28.0F, -11.5F, 0.0F);
            guiGraphics.blit(BAR_TEXTURE, 0, 0, 56, 23,
                    0.0F, 0.0F, 128, 64, 128, 64);
            guiGraphics.pose().popPose();
        } else if (symbol == SlotSymbol.ENDERMAN) {
            // 黒い下地の上にエンダーマンの顔部分(8x8)を21px四方で描く。
            int maskX = x + 22;
            guiGraphics.fill(maskX, y - 4, maskX + 21, y + 17, 0xFF000000);
            guiGraphics.blit(ENDERMAN_TEXTURE, x + 22, y - 4, 21, 21,
                    8.0F, 8.0F, 8, 8, 64, 32);
        } else if (symbol == SlotSymbol.CHERRY) {
            guiGraphics.blit(CHERRY_TEXTURE, x + 16, y - 4, 34, 26,
                    0.0F, 0.0F, 1024, 1024, 1024, 1024);
        } else if (symbol == SlotSymbol.REPLAY) {
            guiGraphics.blit(REPLAY_TEXTURE, x + 11, y - 4, 44, 26,
                    0.0F, 0.0F, 1024, 1024, 1024, 1024);
        } else if (symbol == SlotSymbol.WATERMELON) {
            guiGraphics.blit(PIERROT_TEXTURE, x + 17, y - 5, 31, 29,
                    0.0F, 0.0F, 1024, 1024, 1024, 1024);
        } else {
            // Any other symbol is shown as its uppercased id in small dark text.
            Component label = Component.literal(symbol.id().toUpperCase());
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(x + 33.0F, y + 2.0F, 0.0F);
            guiGraphics.pose().scale(0.65F, 0.65F, 1.0F);
            guiGraphics.drawCenteredString(font, label, 0, 0, 0x202020);
            guiGraphics.pose().popPose();
        }
    }
}
