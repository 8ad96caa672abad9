/*
 * Runs one pachislot cabinet on the server. It takes medals through DollarBoxInventory, draws a
 * game flag at the lever pull, turns each stop press into a final reel position through
 * NormalReelController or an installed MachineAddon, and pays out one medal every
 * PAYOUT_INTERVAL_TICKS. Player actions go coin or bet, then lever, then three stops, each gated
 * by SlotGameState.allows and by the single-player lock in activePlayerUUID; serverTick then
 * resolves the result, runs payouts, delayed sounds and premium freezes, and ends stale sessions.
 * Bonus state moves from a held flag to an active bonus when the stopped reels match it, and back
 * when BonusController reports the bonus finished. Mutations call setChanged, which also schedules
 * a client sync: getUpdateTag carries a reduced observer view, saveAdditional keeps the full
 * state, and loading repairs states that cannot be resumed.
 */
package jp.peldabex.japanesepachislot.slot;

import com.mojang.logging.LogUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.BiFunction;

import jp.peldabex.japanesepachislot.JapanesePachislotMod;
import jp.peldabex.japanesepachislot.api.MachineAddon;
import jp.peldabex.japanesepachislot.api.MachineAddons;
import jp.peldabex.japanesepachislot.api.MachineContext;
import jp.peldabex.japanesepachislot.brochure.BrochureContent;
import jp.peldabex.japanesepachislot.item.DollarBoxInventory;
import jp.peldabex.japanesepachislot.menu.SlotMachineMaintenanceMenu;
import jp.peldabex.japanesepachislot.menu.SlotMachineMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

import org.jetbrains.annotations.Nullable;

public final class SlotMachineBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Id of the installed addon machine; null runs the default machine. installAddon refuses when
     * an id is already present, so after that only loading assigns it.
     */
    private ResourceLocation addonId;
    public BrochureContent getBrochure(){
        // With no addon the default machine's brochure is used; with an addon id it is that
        // addon's brochure, or null when no such addon is registered. Either result is returned
        // only when enabled() is true.
        var data=addonId==null?MachineDataRegistry.defaultMachine().brochure():MachineAddons.find(addonId).map(MachineAddon::brochure).orElse(null);
        return data!=null&&data.enabled()?data:null;
    }
    /**
     * State owned by the addon; each successful addonCall replaces it with the context snapshot.
     * Only the keys Presentation and BonusActive are read here, for the client view and
     * isBonusActive.
     */
    private CompoundTag addonState=new CompoundTag();
    /**
     * Set when an addon callback throws or breaks a result rule; isAddonUnavailable then stays
     * true and addonCall only returns fallbacks. It is saved and loaded with the machine.
     */
    private boolean addonFaulted;
    /**
     * MAX_CREDIT caps the credit counter; medals beyond it go to the dollar box or the physical
     * buffer. PAYOUT_INTERVAL_TICKS is the gap between paid medals, so a 15-medal win takes 30
     * ticks.
     */
    public static final int MAX_CREDIT=50, PAYOUT_INTERVAL_TICKS=2;
    /**
     * Ticks between the BIG fanfare and the start of the BIG background music, applied through
     * pendingBigBgmStartTick.
     */
    private static final int BIG_FANFARE_DURATION_TICKS=141;
    /**
     * True when the addon runs the game logic. An id whose addon is not registered also counts,
     * because the empty lookup falls back to false before the negation, so such a machine keeps
     * taking addon paths, which then return fallbacks.
     */
    private boolean usesAddonLogic(){return addonId!=null&&!MachineAddons.find(addonId).map(MachineAddon::usesBuiltinGame).orElse(false);}
    public @Nullable ResourceLocation getAddonId(){return addonId;}
    /**
     * A copy is returned, so callers cannot change the stored addon state.
     */
    public CompoundTag getAddonPresentation(){return addonState.getCompound("Presentation").copy();}
    /**
     * Also true when an id is set but no addon with that id is registered.
     */
    public boolean isAddonUnavailable(){return addonId!=null&&(addonFaulted||MachineAddons.find(addonId).isEmpty());}
    public boolean installAddon(ResourceLocation id){
        // Installation needs the server side, no player holding the machine, maintenance allowed,
        // nothing owed (credit, pending payout, buffered medals), no held or running bonus, and no
        // addon already installed.
        if(level==null||level.isClientSide()||activePlayerUUID!=null||!canOpenMaintenance()||credit!=0||payoutRemaining!=0||physicalPayoutBuffer!=0||heldBonusFlag!=null||bonusActive||addonId!=null)return false;
        var definition=MachineAddons.find(id).orElse(null);if(definition==null)return false;
        // initialize sees an empty state, bet 0, all reels at position 0 and no stops. Its
        // snapshot is stored only if it returns without throwing, so a failing addon leaves the
        // machine unchanged.
        try{var context=new MachineContext(new CompoundTag(),definition.flags(),0,setting,List.of(0,0,0),List.of());definition.initialize(context);var initialized=context.snapshot();addonId=id;addonState=initialized;addonFaulted=false;setChanged();return true;}
        catch(RuntimeException error){LogUtils.getLogger().error("Cannot initialize addon {}",id,error);return false;}
    }
    /**
     * Builds a context over the current addon state, this game's bet, the setting, the reel
     * positions and the reel indices in stop order.
     */
    private MachineContext addonContext(MachineAddon definition){return new MachineContext(addonState,definition.flags(),currentGameBet,setting,Arrays.stream(reelPositions).boxed().toList(),stopOrder.stream().map(SlotReel::index).toList());}
    /**
     * Runs one addon callback. The new snapshot is committed only when the callback returns
     * non-null and every queued sound id is registered; all ids are checked before any sound
     * plays. Any RuntimeException marks the addon faulted, keeps the previous state and yields
     * fallback.
     */
    private <T> T addonCall(BiFunction<MachineAddon,MachineContext,T> callback,T fallback){
        if(isAddonUnavailable())return fallback;
        try{var definition=MachineAddons.find(addonId).orElseThrow();var context=addonContext(definition);var result=Objects.requireNonNull(callback.apply(definition,context));var next=context.snapshot();for(var cue:context.sounds())if(!BuiltInRegistries.SOUND_EVENT.containsKey(cue.id()))throw new IllegalArgumentException("Unregistered sound: "+cue.id());addonState=next;for(var cue:context.sounds())level.playSound(null,worldPosition,BuiltInRegistries.SOUND_EVENT.get(cue.id()),SoundSource.BLOCKS,cue.volume(),cue.pitch());setChanged();return result;}
        catch(RuntimeException error){addonFaulted=true;LogUtils.getLogger().error("Addon {} disabled at {}",addonId,worldPosition,error);setChanged();return fallback;}
    }
    private int addonStop(SlotReel reel,int input,boolean automatic){
        // The addon returns how far past the input the reel slides; a value outside
        // 0..ReelController.MAX_SLIP faults the addon, and the fallback 0 stops the reel exactly
        // at the input. Example: input 19 with slip 3 gives 22, then wrapped by normalizePosition.
        int slip=addonCall((definition,context)->{int value=definition.stop(context,reel.index(),input,automatic);if(value<0||value>ReelController.MAX_SLIP)throw new IllegalArgumentException("Slip must be 0..4");return value;},0);
        return ReelSet.DEFAULT.normalizePosition(reel,input+slip);
    }
    /**
     * observer=true writes the client view: only a presentation copy and the BonusActive flag. The
     * full save adds the whole addon state, the stop order as reel indices and the spin start
     * positions, which loadAdditional needs to resume an addon game.
     */
    private void saveAddon(CompoundTag tag,boolean observer){if(addonId==null)return;tag.putString("AddonMachine",addonId.toString());tag.putBoolean("AddonFaulted",addonFaulted);if(observer){tag.put("AddonPresentation",getAddonPresentation());tag.putBoolean("AddonBonusActive",addonState.getBoolean("BonusActive"));}else{tag.put("AddonState",addonState.copy());tag.putIntArray("AddonStopOrder",stopOrder.stream().mapToInt(SlotReel::index).toArray());tag.putIntArray("AddonSpinStarts",spinStartPositions);}}
    /**
     * A blank id reads as no addon, and an id that fails to parse also gives null. On the client
     * the addon state is rebuilt with only Presentation and BonusActive, so getAddonPresentation
     * and isBonusActive read the same keys on both sides.
     */
    private void loadAddon(CompoundTag tag,boolean observer){addonId=tag.getString("AddonMachine").isBlank()?null:ResourceLocation.tryParse(tag.getString("AddonMachine"));addonFaulted=tag.getBoolean("AddonFaulted");addonState=observer?new CompoundTag():tag.getCompound("AddonState").copy();if(observer){addonState.put("Presentation",tag.getCompound("AddonPresentation").copy());addonState.putBoolean("BonusActive",tag.getBoolean("AddonBonusActive"));}}
    /**
     * One controller serves every machine; each stop hands it the whole situation in a
     * StopContext.
     */
    private static final NormalReelController REEL_CONTROLLER = new NormalReelController(ReelSet.DEFAULT);
    /**
     * Reels advance SPIN_STEP_NUMERATOR/SPIN_STEP_DENOMINATOR positions per game tick, that is 105
     * positions every 82 ticks; tryStop and autoStopRemainingReels both derive positions from this
     * ratio.
     */
    public static final int SPIN_STEP_NUMERATOR = 105;
    public static final int SPIN_STEP_DENOMINATOR = 82;
    /**
     * Oldest stop input accepted under strict validation, in elapsed units of 5 per tick, so 200
     * units is 40 ticks.
     */
    private static final long MAX_STOP_INPUT_AGE_UNITS = 200L;

    private int credit;
    /**
     * Medals bet for the next game: up to 3 in normal play and 2 in bonus games.
     */
    private int betAmount;
    /**
     * Bet copied at the lever pull; draws, replays and the addon context use it while betAmount
     * may change.
     */
    private int currentGameBet;
    private SlotGameState gameState = SlotGameState.IDLE;
    private final int[] reelPositions = new int[SlotReel.values().length];
    /**
     * Id of a won bonus that has not lined up yet; it stays set across games until the bonus
     * starts or is cleared.
     */
    private @Nullable String heldBonusFlag;
    /**
     * Line the held bonus is aimed at; redrawn at each lever pull while a flag is carried.
     */
    private @Nullable PayLine bonusTargetLine;
    private SlotBonusType bonusType = SlotBonusType.NONE;
    private boolean bonusActive;
    /**
     * Percent from 0 to 100 applied to bonus music volumes.
     */
    private int bonusMusicVolume = 50;
    /**
     * Game tick at which BIG music should start; -1 means none is pending.
     */
    private long pendingBigBgmStartTick = -1L;
    private boolean clientReelPrediction = true;
    /**
     * When on, tryStop recomputes the expected reel position from server time instead of trusting
     * the reported one.
     */
    private boolean strictReelValidation = false;
    private int bonusPayoutTotal;
    private int setting = 3;
    private boolean testMode;
    private int forcedPremiumId;
    private long gameCount;
    private long bigCount;
    private long gamesSinceBonusEnd;
    private long regCount;
    /**
     * Medals paid so far in the current payout, counting up as payoutRemaining counts down.
     */
    private int payout;
    private int payoutRemaining;
    private int payoutTickCounter;
    /**
     * Medals owed that found no room in credit or the dollar box; flushPhysicalPayoutBuffer stores
     * or drops them.
     */
    private int physicalPayoutBuffer;
    /**
     * Where the machine goes once the queued payout ends: the next state, the bet to restore, the
     * replay flag and whether a bonus ends. completePayout applies them.
     */
    private SlotGameState payoutNextState = SlotGameState.BET_READY;
    private int payoutNextBet;
    private boolean payoutNextReplay;
    private boolean finishBonusAfterPayout;
    private int winningLineMask;
    private int winningSymbolMask;
    /**
     * Incremented on each new flash, so a repeat with the same masks can be told from the old one.
     */
    private int winningFlashSequence;
    private long winningFlashGameTick;
    /**
     * Single-player lock: the only player allowed to act, or null when free. It is cleared on
     * every load.
     */
    private UUID activePlayerUUID;
    private boolean observerChanceLampLit;
    /**
     * The one stop event that will light the chance lamp for the held flag; NONE once fired or
     * cleared.
     */
    private BonusAnnouncementTiming bonusAnnouncementTiming = BonusAnnouncementTiming.NONE;
    private boolean bonusAnnouncementSound;
    private BonusPremium bonusPremium = BonusPremium.NONE;
    /**
     * Counted up at each announcement so that readers can detect a new premium event.
     */
    private int bonusPremiumSequence;
    private long bonusPremiumEventTick;
    /**
     * Game tick until which stops are refused; 0 means no freeze. It also delays the spin start
     * sound.
     */
    private long premiumFreezeUntilTick;
    /**
     * Queued premium sounds still to play, the tick of the next one, and whether they are cat
     * sounds or announcement sounds.
     */
    private int premiumSoundBurstsRemaining;
    private long nextPremiumSoundTick;
    private boolean premiumCatSequence;
    /**
     * Reel positions at the lever pull; strict validation and auto stop add elapsed steps to
     * these.
     */
    private final int[] spinStartPositions = new int[SlotReel.values().length];
    /**
     * Positions the player pressed at, before slip; later stops pass them to the controller.
     */
    private final int[] stopInputPositions = new int[SlotReel.values().length];
    private final boolean[] stoppedReels = new boolean[SlotReel.values().length];
    /**
     * Reels in the order they stopped; its size tells which stop this is.
     */
    private final List<SlotReel> stopOrder = new ArrayList<>(SlotReel.values().length);
    private long spinStartGameTick;
    /**
     * Drawn one time in four at each lever pull and passed to the reel controller for every stop
     * of that game.
     */
    private boolean alternateFirstStop;
    public boolean isAlternateFirstStop(){return alternateFirstStop;}
    /**
     * Expected sequence number of the next stop packet; each accepted stop raises it and a lever
     * pull resets it to 0, so repeated or reordered packets fail.
     */
    private int nextStopSequence;
    /**
     * Tick after which resolveResult may run; set 5 ticks after the last stop.
     */
    private long resultResolveGameTick;
    /**
     * True after a replay win, when the bet was restored without taking medals. Such a bet is not
     * refunded at session end, and bet-one is refused while it is set.
     */
    private boolean replayPending;
    private GameFlagDefinition currentGameFlag = GameFlagTable.MISS;
    /**
     * Set by setChanged; serverTick sends one block update for it, at most on every second tick.
     */
    private boolean observerSyncDirty = true;
    /**
     * Not saved, so the upper cabinet half is checked once for each loaded or placed instance.
     */
    private boolean cabinetStructureChecked;

    public SlotMachineBlockEntity(BlockPos pos, BlockState state) {
        this(JapanesePachislotMod.SLOT_MACHINE_BLOCK_ENTITY.get(), pos, state);
    }

    public SlotMachineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public int getReelPosition(SlotReel reel) {
        return reelPositions[reel.index()];
    }

    /**
     * Symbol at the reel's current position in the default reel set.
     */
    public SlotSymbol getVisibleSymbol(SlotReel reel) {
        return ReelSet.DEFAULT.symbolAt(reel, getReelPosition(reel));
    }

    public ReelWindow getVisibleWindow(SlotReel reel) {
        return ReelSet.DEFAULT.windowAt(reel, getReelPosition(reel));
    }

    /**
     * Stores the wrapped position and marks the entity changed only when the position moves.
     */
    public void setReelPosition(SlotReel reel, int position) {
        int normalized = ReelSet.DEFAULT.normalizePosition(reel, position);
        if (reelPositions[reel.index()] != normalized) {
            reelPositions[reel.index()] = normalized;
            setChanged();
        }
    }

    /**
     * The sum is wrapped by normalizePosition, so stepping past the strip end comes round again.
     */
    public void advanceReel(SlotReel reel, int amount) {
        setReelPosition(reel, getReelPosition(reel) + amount);
    }

    public int getCredit() {
        return credit;
    }

    public void setCredit(int credit) {
        // Clamped to 0..MAX_CREDIT, so 60 becomes 50 and -3 becomes 0.
        this.credit = Math.max(0, Math.min(MAX_CREDIT, credit));
        setChanged();
    }

    public int getBetAmount() {
        return betAmount;
    }

    public void setBetAmount(int betAmount) {
        this.betAmount = betAmount;
        setChanged();
    }

    public SlotGameState getGameState() {
        return gameState;
    }

    /**
     * Checks only the UUID lock, not the level and distance that the Player overloads check.
     */
    public boolean tryTransition(UUID playerUUID, SlotGameState nextState) {
        if (!isActivePlayer(playerUUID) || !gameState.canTransitionTo(nextState)) return false;
        gameState = nextState;
        setChanged();
        return true;
    }

    public boolean canPerformAction(UUID playerUUID, SlotAction action) {
        return isActivePlayer(playerUUID) && gameState.allows(action);
    }

    public boolean tryInsertOneCoin(Player player) {
        // A coin fills the bet first and then the credit; in a bonus the bet tops out at 2.
        // Example: bet 3 and credit 50 refuse before any medal is taken.
        int maximumBet = gameState == SlotGameState.BONUS ? 2 : 3;
        if (level == null || level.isClientSide()
                || !canPerformAction(player, SlotAction.COIN_INSERT)
                || (betAmount >= maximumBet && credit >= MAX_CREDIT)) return false;
        // The medal is taken before any counter changes, so a failed take leaves the machine as it
        // was.
        if (!DollarBoxInventory.consumeMedalForSlot(player)) return false;
        if (betAmount < maximumBet) betAmount++;
        else credit++;
        // The first coin moves an idle machine to BET_READY.
        if (gameState == SlotGameState.IDLE) {
            gameState = SlotGameState.BET_READY;
        }
        level.playSound(null, worldPosition, JapanesePachislotMod.COIN_INSERT_SOUND.get(),
                SoundSource.BLOCKS, 0.8F, 1.0F);
        setChanged();
        return true;
    }

    /**
     * A coin sound for other players, due at tick, with playerId left out of the listeners.
     */
    private record ObserverBetSound(long tick, UUID playerId) {
    }

    private final ArrayDeque<ObserverBetSound> observerBetSounds = new ArrayDeque<>();
    /**
     * Earliest tick for the next queued bet sound; tryBet spaces them 2 ticks apart.
     */
    private long nextObserverBetSoundTick;
    /**
     * Player who pulled the lever; kept until the start sound has been played to everyone else.
     */
    private UUID observerStartPlayer;
    private void playObserverStartSound(){
        // If that player is offline, getPlayerByUUID gives null and everyone hears the sound.
        if(level==null||level.isClientSide()||observerStartPlayer==null)return;
        var excluded=level.getPlayerByUUID(observerStartPlayer);
        level.playSound(excluded,worldPosition,JapanesePachislotMod.REEL_SPIN_SOUND.get(),SoundSource.BLOCKS,10f,1f);
        observerStartPlayer=null;
    }
    /** MAXベット中なら1枚掛けに戻し、差分の2枚をクレジット（溢れた分はメダル）へ返す。 */
    public boolean tryBetOne(Player player) {
        // Refused while a replay bet is pending, because that bet was not paid for.
        if (level == null || level.isClientSide() || !canPerformAction(player, SlotAction.BET) || replayPending) return false;
        // Only a full MAX bet in BET_READY is cut back; any other case is a normal one-medal bet.
        if (gameState == SlotGameState.BET_READY && betAmount == 3) {
            betAmount = 1;
            // Example: credit 49 gives returnedCredit 1 and overflow 1; the overflow goes to the
            // dollar box, and whatever it cannot take is handled by flushPhysicalPayoutBuffer.
            int returnedCredit = Math.min(2, Math.max(0, MAX_CREDIT - credit));
            credit += returnedCredit;
            int overflow = 2 - returnedCredit;
            overflow -= DollarBoxInventory.tryStoreMedals(player, overflow);
            physicalPayoutBuffer += overflow; flushPhysicalPayoutBuffer();
            // This sound is due now and does not move nextObserverBetSoundTick.
            observerBetSounds.addLast(new ObserverBetSound(level.getGameTime(), player.getUUID()));
            setChanged();
            return true;
        }
        return tryBet(player);
    }

    public boolean tryBet(Player player) {
        if (level == null || level.isClientSide()) return false;
        // A bonus bet also needs bonusActive; there the cap is 2 medals instead of 3.
        boolean bonusBet = bonusActive && gameState == SlotGameState.BONUS;
        boolean normalBet = gameState == SlotGameState.BET_READY;
        int maximumBet = bonusBet ? 2 : 3;
        if (!canPerformAction(player, SlotAction.BET)
                || (!normalBet && !bonusBet)
                || betAmount >= maximumBet || credit < 1) {
            return false;
        }
        // Each call moves one medal from credit to the bet.
        credit--;
        betAmount++;
        // Example: three bets at tick 100 are heard by others at ticks 100, 102 and 104.
        long soundTick = Math.max(level.getGameTime(), nextObserverBetSoundTick);
        observerBetSounds.addLast(new ObserverBetSound(soundTick, player.getUUID()));
        nextObserverBetSoundTick = soundTick + 2L;
        setChanged();
        return true;
    }

    public boolean tryLever(Player player) {
        // A bonus game starts only with exactly 2 medals bet; a normal game takes 1 to 3.
        boolean bonusLever = bonusActive && gameState == SlotGameState.BONUS && betAmount == 2;
        boolean normalLever = gameState == SlotGameState.BET_READY
                && betAmount >= 1 && betAmount <= 3;
        if (!canPerformAction(player, SlotAction.LEVER) || (!normalLever && !bonusLever) || level == null || level.isClientSide()) return false;
        // With an addon installed, a faulted or missing addon blocks the lever with a message, and
        // addons that run the logic must accept start before the spin begins.
        if (addonId != null) {
            if (isAddonUnavailable()) {
                player.displayClientMessage(Component.literal("機種アドオンが未導入、またはエラーで停止中です。"), true);
                return false;
            }
            // Set before start so that the addon context sees this game's bet.
            currentGameBet = betAmount;
            if (usesAddonLogic() && !addonCall((definition, context) -> {
                definition.start(context, level.getRandom());
                return true;
            }, false)) return false;
        }
        // Records the start positions and clears stop marks; stops are checked against these.
        for (SlotReel reel : SlotReel.values()) {
            spinStartPositions[reel.index()] = reelPositions[reel.index()];
            stoppedReels[reel.index()] = false;
        }
        stopOrder.clear();
        spinStartGameTick = level.getGameTime();
        // One pull in four uses the alternate first-stop control.
        alternateFirstStop = level.getRandom().nextInt(4) == 0;
        nextStopSequence = 0;
        payout = 0;
        replayPending = false;
        winningLineMask = 0;
        winningSymbolMask = 0;
        // A carried flag gets a fresh random target line each game; a flag won below draws its
        // own.
        currentGameBet = betAmount; bonusTargetLine = heldBonusFlag == null ? null
                : PayLine.values()[level.getRandom().nextInt(PayLine.values().length)];
        // Flag choice: addon games always use MISS, bonus games draw from BonusController's role
        // table, and normal games draw from GameFlagTable with the setting, whether a flag is
        // held, test mode and the bet.
        if (usesAddonLogic()) currentGameFlag = GameFlagTable.MISS; else if (bonusLever) currentGameFlag = BonusController.selectGameFlag(level.getRandom().nextInt(BonusController.BONUS_ROLE_RATIO_TOTAL)); else {
            // In test mode with a premium id above 0 and no held flag, a BIG flag is forced so
            // that the premium can be seen.
            boolean forcedPremiumTest = testMode && forcedPremiumId > 0 && heldBonusFlag == null;
            currentGameFlag = forcedPremiumTest?GameFlagTable.forcedBigFlag():GameFlagTable.draw(level.getRandom(), setting, heldBonusFlag != null, testMode, currentGameBet);
            // Only a newly won bonus sets up the announcement and premium; a flag already held
            // keeps its schedule.
            if (heldBonusFlag == null && currentGameFlag.hasBonus()) {
                heldBonusFlag = currentGameFlag.heldBonusId();
                // Timing draw: one in four announces at the lever, the rest wait for the third
                // stop release.
                bonusTargetLine = PayLine.values()[level.getRandom().nextInt(PayLine.values().length)]; bonusType = currentGameFlag.bonusType(); var timing = level.getRandom().nextInt(4) == 0
                        ? BonusAnnouncementTiming.LEVER_ON : BonusAnnouncementTiming.THIRD_STOP_RELEASE;
                // The ordinary sound plays for 7 in 10 third-release announcements and for no
                // lever announcement unless a premium forces it.
                boolean ordinarySound = timing == BonusAnnouncementTiming.THIRD_STOP_RELEASE && level.getRandom().nextInt(10) < 7;
                // A forced premium is taken by id, and some ids also override the timing so that
                // the premium's event can occur.
                if (forcedPremiumTest) { bonusPremium = BonusPremium.byId(forcedPremiumId); if (forcedPremiumId==8||forcedPremiumId==9||forcedPremiumId==14) timing=BonusAnnouncementTiming.THIRD_STOP_RELEASE; else if (forcedPremiumId==10||forcedPremiumId==11) timing=BonusAnnouncementTiming.LEVER_ON; }
                else bonusPremium = bonusType == SlotBonusType.BIG && level.getRandom().nextInt(100) < 18 ? BonusPremium.draw(level.getRandom(), timing) : BonusPremium.NONE;
                // These premiums always play the announcement sound.
                boolean premiumForcesSound = bonusPremium == BonusPremium.SOUND_ONE_THEN_FOUR || bonusPremium == BonusPremium.LATE_GUARANTEED_SOUND_AND_SILENT_CONTROLS
                        || bonusPremium == BonusPremium.LATE_STOP_SOUND_REPLACEMENT || bonusPremium == BonusPremium.EARLY_THREE_SECOND_FREEZE
                        || bonusPremium == BonusPremium.EARLY_GUARANTEED_SOUND || bonusPremium == BonusPremium.LATE_THIRD_STOP_FREEZE;
                scheduleBonusAnnouncement(timing, premiumForcesSound || ordinarySound);
                // EARLY_THREE_SECOND_FREEZE blocks stops for 60 ticks and serverTick lights the
                // lamp when it ends; otherwise a lever-timed announcement fires now.
                if(bonusPremium==BonusPremium.EARLY_THREE_SECOND_FREEZE)premiumFreezeUntilTick = level.getGameTime()+60L; else if (timing == BonusAnnouncementTiming.LEVER_ON) triggerBonusAnnouncement(BonusAnnouncementTiming.LEVER_ON);
            }
        } observerStartPlayer=player.getUUID(); if(level.getGameTime()>=premiumFreezeUntilTick)playObserverStartSound(); if (!bonusLever && (!usesAddonLogic() || !addonState.getBoolean("BonusActive")) && gamesSinceBonusEnd < Long.MAX_VALUE) gamesSinceBonusEnd++; gameCount++;

        // Before this, the start sound reaches other players at once unless a freeze runs, in
        // which case serverTick plays it when the freeze ends. gamesSinceBonusEnd counts only
        // games outside a bonus and stops at Long.MAX_VALUE.
        gameState = SlotGameState.SPINNING;
        setChanged();
        return true;
    }

    /**
     * The sequence number must equal nextStopSequence, so a duplicated or reordered packet is
     * refused, as is a stop for a reel already stopped or any stop during a premium freeze.
     */
    public boolean tryStop(Player player, SlotReel reel, int reportedPosition, int reportedSubPosition, int clientElapsedUnits, int sequence) {
        if (level == null || level.isClientSide()
                || sequence != nextStopSequence
                || stoppedReels[reel.index()]
                || (gameState != SlotGameState.SPINNING && gameState != SlotGameState.STOPPING)
                || !canPerformAction(player, stopAction(reel))
                || clientElapsedUnits<0 || level.getGameTime()<premiumFreezeUntilTick) return false;
        // Bounds on client fields: a position inside the strip, a sub-position 0..31 and elapsed
        // units within 15 bits.
        if(reportedPosition<0||reportedPosition>=ReelSet.DEFAULT.strip(reel).size()||reportedSubPosition<0||reportedSubPosition>31||clientElapsedUnits>32767)return false;
        // LATE_THIRD_STOP_FREEZE: the first try at the third stop before the lamp is lit starts a
        // 60-tick freeze and is refused. serverTick lights the lamp when it ends, and the next
        // press then goes through.
        if(bonusPremium==BonusPremium.LATE_THIRD_STOP_FREEZE&&!observerChanceLampLit&&stopOrder.size()==2){if(premiumFreezeUntilTick==0){premiumFreezeUntilTick=level.getGameTime()+60L;syncObserverStateNow();setChanged();}return false;}
        // The client sends elapsed units modulo 32768; they are rebuilt near the server count
        // (server 32770 and client 32760 give 65528, too far ahead, so 32760). Inputs more than 10
        // ticks ahead or 40 behind are refused. Phase is elapsed*105*32/410 in 1/32 steps: elapsed
        // 100 gives 819, sub 19 and 25 whole steps, so the expected position is start+26. A report
        // that differs, or whose sub-position is more than 2 off, is replaced by the expected
        // position rather than refused.
        int normalizedReported=reportedPosition; if(strictReelValidation){long serverElapsedUnits=Math.max(0L,(level.getGameTime()-spinStartGameTick)*5L);long elapsed=(serverElapsedUnits&~0x7FFF)|clientElapsedUnits;if(elapsed-serverElapsedUnits>16384)elapsed-=32768;if(serverElapsedUnits-elapsed>16384)elapsed+=32768;if(elapsed<0||elapsed>serverElapsedUnits+50||serverElapsedUnits-elapsed>MAX_STOP_INPUT_AGE_UNITS)return false;long phaseUnits=elapsed*SPIN_STEP_NUMERATOR*32L/(5L*SPIN_STEP_DENOMINATOR);int expectedSubPosition=(int)(phaseUnits&31);int expectedPosition=ReelSet.DEFAULT.normalizePosition(reel,spinStartPositions[reel.index()]+(int)(phaseUnits/32)+(expectedSubPosition==0?0:1));if(normalizedReported!=expectedPosition||circularSubDistance(reportedSubPosition,expectedSubPosition)>2)normalizedReported=expectedPosition;}
        // Addon games: the addon's slip picks the final position, the reel controller is not used,
        // and RESULT resolves 5 ticks after the last stop.
        if(usesAddonLogic()){reelPositions[reel.index()]=addonStop(reel,normalizedReported,false);stopInputPositions[reel.index()]=normalizedReported;stoppedReels[reel.index()]=true;stopOrder.add(reel);nextStopSequence++;gameState=allReelsStopped()?SlotGameState.RESULT:SlotGameState.STOPPING;if(allReelsStopped())resultResolveGameTick=level.getGameTime()+5L;setChanged();return true;}
        // An unknown flag id gives null, as if no bonus were held.
        BonusDefinition heldBonus = heldBonusFlag == null ? null : BonusTable.byId(heldBonusFlag).orElse(null);
        NormalReelController.StopContext context = new NormalReelController.StopContext(
                currentGameFlag,
                heldBonus,
                bonusActive,
                reel,
                normalizedReported,
                stoppedPositionSnapshot(),
                stopInputPositionSnapshot(),
                unstoppedReelSnapshot(),
                stopOrder,
                bonusTargetLine,
                alternateFirstStop
        );

        NormalReelController.StopResult stopResult = REEL_CONTROLLER.determineStop(context);
        // A refused stop changes nothing and keeps the sequence number, so the same stop may be
        // sent again.
        if (!stopResult.accepted()) return false;
        // The stop count before this reel picks the announcement event. In a bonus game a cherry
        // flag becomes a bell flag when the left reel pulls a bell, so the result is judged on
        // bell. Only the first stop may move the bonus target line.
        triggerBonusAnnouncement(switch (stopOrder.size()) { case 0 -> BonusAnnouncementTiming.FIRST_STOP_PRESS; case 1 -> BonusAnnouncementTiming.SECOND_STOP_PRESS; default -> BonusAnnouncementTiming.THIRD_STOP_PRESS; }); if(bonusActive&&reel==SlotReel.LEFT&&currentGameFlag.role()==SlotRole.CHERRY&&stopResult.pulledRole()==SlotRole.BELL)currentGameFlag=GameFlagTable.BELL; if(stopOrder.isEmpty()&&stopResult.bonusLine()!=null)bonusTargetLine=stopResult.bonusLine();
        reelPositions[reel.index()] = stopResult.finalPosition();
        stopInputPositions[reel.index()] = normalizedReported;
        stoppedReels[reel.index()] = true;
        stopOrder.add(reel);
        nextStopSequence++;
        if (allReelsStopped()) {
            gameState = SlotGameState.RESULT;
            // The result waits 5 ticks before resolveResult runs.
            resultResolveGameTick = level.getGameTime() + 5L;
        } else {
            gameState = SlotGameState.STOPPING;
        }
        setChanged();
        return true;
    }

    /**
     * The lamp can be lit by release only after all reels stop while a flag is held, and only if
     * release is the scheduled event.
     */
    public boolean tryReleaseThirdStop(Player player) {
        if (level == null || level.isClientSide() || !isPlayerAuthorized(player) || !allReelsStopped() || heldBonusFlag == null) return false;
        return triggerBonusAnnouncement(BonusAnnouncementTiming.THIRD_STOP_RELEASE);
    }
    /**
     * Reschedules the announcement only while the lamp is still dark.
     */
    public void overrideBonusAnnouncement(BonusAnnouncementTiming timing,boolean playSound){if(heldBonusFlag!=null&&!observerChanceLampLit)scheduleBonusAnnouncement(timing,playSound);}
    private void scheduleBonusAnnouncement(BonusAnnouncementTiming timing,boolean playSound){bonusAnnouncementTiming=timing==null?BonusAnnouncementTiming.NONE:timing;bonusAnnouncementSound=playSound;setChanged();}
    /**
     * Lights the chance lamp once, only for the event scheduled by scheduleBonusAnnouncement; any
     * other event returns false. The new state is sent at once instead of waiting for serverTick.
     */
    private boolean triggerBonusAnnouncement(BonusAnnouncementTiming event) {
        if (heldBonusFlag == null || observerChanceLampLit || bonusAnnouncementTiming != event) return false;
        observerChanceLampLit = true; bonusAnnouncementTiming = BonusAnnouncementTiming.NONE;
        bonusPremiumSequence++; bonusPremiumEventTick = level == null ? 0L : level.getGameTime();
        if (bonusAnnouncementSound && level != null) playBonusAnnouncementSound();
        // CAT_FIVE queues 5 cat sounds from this tick, 6 ticks apart; SOUND_ONE_THEN_FOUR queues 4
        // more announcement sounds from 20 ticks later, 2 ticks apart, after the one played now.
        if (bonusPremium == BonusPremium.CAT_FIVE) { premiumCatSequence = true; premiumSoundBurstsRemaining = 5; nextPremiumSoundTick = bonusPremiumEventTick; }
        else if (bonusPremium == BonusPremium.SOUND_ONE_THEN_FOUR) { premiumCatSequence = false; premiumSoundBurstsRemaining = 4; nextPremiumSoundTick = bonusPremiumEventTick + 20L; }
        bonusAnnouncementSound = false;
        syncObserverStateNow();
        setChanged(); return true;
    }
    private void playBonusAnnouncementSound() {
        level.playSound(null, worldPosition, JapanesePachislotMod.ANNOUNCEMENT_ANVIL.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
        level.playSound(null, worldPosition, JapanesePachislotMod.ANNOUNCEMENT_EXPLOSION.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
    }
    /**
     * Resets every announcement and premium field, including freezes and queued sounds; the held
     * flag is left as it is.
     */
    private void clearBonusAnnouncement() {
        observerChanceLampLit = false; bonusAnnouncementTiming = BonusAnnouncementTiming.NONE; bonusAnnouncementSound = false;
        bonusPremium = BonusPremium.NONE; premiumFreezeUntilTick=0L; premiumSoundBurstsRemaining = 0; nextPremiumSoundTick = 0L; premiumCatSequence = false;
        syncObserverStateNow(); setChanged();
    }

    /**
     * Order per tick: due bet sounds, cabinet top, BIG music, freeze end, premium sounds, lock
     * checks, then payout or result, then a throttled client sync.
     */
    public void serverTick() {
        if (level == null || level.isClientSide()) return;
        // Plays every bet sound due by now, leaving out the player who bet.
        while (!observerBetSounds.isEmpty() && observerBetSounds.peekFirst().tick() <= level.getGameTime()) {
            ObserverBetSound sound = observerBetSounds.removeFirst();
            level.playSound(level.getPlayerByUUID(sound.playerId()), worldPosition,
                    JapanesePachislotMod.COIN_INSERT_SOUND.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
        }
        if (!cabinetStructureChecked) {
            cabinetStructureChecked = true;
            // Places the upper half once, if the block above is air and inside the build height.
            if (worldPosition.getY() < level.getMaxBuildHeight() - 1
                    && level.getBlockState(worldPosition.above()).isAir()) {
                level.setBlock(worldPosition.above(),
                        getBlockState().setValue(SlotMachineBlock.HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
            }
        }
        // BIG music starts once the fanfare delay passes, and only if the BIG bonus is still
        // running.
        if (pendingBigBgmStartTick >= 0L && level.getGameTime() >= pendingBigBgmStartTick) {
            pendingBigBgmStartTick = -1L;
            if (bonusActive && bonusType == SlotBonusType.BIG) {
                // Volume is bonusMusicVolume percent times 2, so 50 gives 1.0.
                level.playSound(null, worldPosition, JapanesePachislotMod.BIG_BGM_SOUND.get(),
                        SoundSource.BLOCKS, (bonusMusicVolume / 100.0F) * 2.0F, 1.0F);
            }
            setChanged();
        }
        // At freeze end LATE_THIRD_STOP_FREEZE lights the lamp for the third stop release; any
        // other freeze plays the delayed start sound, restarts the spin clock so reel timing
        // begins now, and fires the lever announcement.
        if(premiumFreezeUntilTick>0&&level.getGameTime()>=premiumFreezeUntilTick){premiumFreezeUntilTick=0;if(bonusPremium==BonusPremium.LATE_THIRD_STOP_FREEZE)triggerBonusAnnouncement(BonusAnnouncementTiming.THIRD_STOP_RELEASE);else{if(gameState==SlotGameState.SPINNING||gameState==SlotGameState.STOPPING)playObserverStartSound();spinStartGameTick=level.getGameTime();triggerBonusAnnouncement(BonusAnnouncementTiming.LEVER_ON);}}
        // Plays one queued premium sound per due tick: cat sounds 6 ticks apart, announcement
        // sounds 2 apart.
        if(premiumSoundBurstsRemaining>0&&level.getGameTime()>=nextPremiumSoundTick){if(premiumCatSequence)level.playSound(null,worldPosition,SoundEvents.CAT_AMBIENT,SoundSource.BLOCKS,1f,1f);else playBonusAnnouncementSound();premiumSoundBurstsRemaining--;nextPremiumSoundTick=level.getGameTime()+(premiumCatSequence?6L:2L);}
        // A spinning machine with no player is ended, which auto-stops and settles the game.
        if (activePlayerUUID == null && (gameState == SlotGameState.SPINNING || gameState == SlotGameState.STOPPING)) {
            endPlaySession(null);
        }
        releaseStalePlayerLock();

        if (gameState == SlotGameState.RESULT) {
            // In RESULT the payout is paid first; resolveResult runs once resultResolveGameTick
            // arrives and nothing is left to pay.
            if (payoutRemaining > 0) processPayoutTick();
            else if (level.getGameTime() >= resultResolveGameTick) resolveResult();
        } else if (physicalPayoutBuffer > 0) {
            flushPhysicalPayoutBuffer();
        }
        // Syncs only on even game ticks, so changes in one tick pair share one update.
        if (observerSyncDirty && (level.getGameTime() & 1L) == 0L) {
            observerSyncDirty = false;
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    private void releaseStalePlayerLock() {
        if (activePlayerUUID == null || level == null || level.getServer() == null) return;
        ServerPlayer player = level.getServer().getPlayerList().getPlayer(activePlayerUUID);
        // The lock stays only while the player is online, has this machine's play or maintenance
        // menu open and passes isPlayerAuthorized; otherwise the session ends and medals are
        // returned.
        boolean correctMenu = player != null
                && ((player.containerMenu instanceof SlotMachineMenu playMenu && playMenu.getMachinePos().equals(worldPosition))
                || (player.containerMenu instanceof SlotMachineMaintenanceMenu maintenanceMenu && maintenanceMenu.getMachinePos().equals(worldPosition)));
        if (!correctMenu || !isPlayerAuthorized(player)) {
            endPlaySession(activePlayerUUID);
        }
    }

    private void resolveResult() {
        // Addon result: BIG and REG entries are counted, a finished bonus resets
        // gamesSinceBonusEnd, and the addon's medals are paid; a replay keeps the bet. A faulted
        // addon yields a miss.
        if (usesAddonLogic()) {
            var result=addonCall((definition,context)->definition.finish(context),MachineAddon.Outcome.miss());
            if(result.entry()==MachineAddon.Entry.BIG)bigCount++;if(result.entry()==MachineAddon.Entry.REG)regCount++;if(result.bonusEnded())gamesSinceBonusEnd=0;
            queuePayout(result.medals(),SlotGameState.BET_READY,result.replay()?currentGameBet:0,result.replay(),false);return;
        }
        // A running bonus is settled by resolveBonusGame.
        if (bonusActive) {
            resolveBonusGame();
            return;
        }
        BonusTable.BonusMatch startedBonus = matchingHeldBonus();
        // A held flag that lined up starts the bonus: counters, music and state are set, the flag
        // is consumed and 2 medals are paid before the machine enters BONUS.
        if (startedBonus != null) {
            setWinningFlash(WinningFlashData.bonus(startedBonus.line()));
            payout = 0;
            replayPending = false;
            betAmount = 0;
            bonusType = startedBonus.definition().bonusType();if(bonusType==SlotBonusType.BIG)bigCount++;else if(bonusType==SlotBonusType.REG)regCount++;
            bonusPayoutTotal = 0;
            bonusActive = true; broadcastBonusMusic(true); clearBonusAnnouncement();
            heldBonusFlag = null;
            gameState = SlotGameState.RESULT;
            queuePayout(2, SlotGameState.BONUS, 0, false, false);
            setChanged();
            return;
        }

        // Normal game: line wins are paid, and a replay restores this game's bet.
        GameResultController.NormalGameResult result = GameResultController.resolveNormal(ReelSet.DEFAULT, currentReelPositionSnapshot());
        setWinningFlash(WinningFlashData.normal(result.wins()));
        if (result.replay()) level.playSound(null, worldPosition,
                JapanesePachislotMod.REPLAY_SOUND.get(), SoundSource.BLOCKS, 1.35F, 1.0F);
        int nextBet = result.replay() ? currentGameBet : 0;
        // With no replay and no credit left the machine goes IDLE.
        SlotGameState nextState = result.replay() || credit > 0 ? SlotGameState.BET_READY : SlotGameState.IDLE;
        queuePayout(result.payout(), nextState, nextBet, result.replay(), false);
    }

    private void setWinningFlash(WinningFlashData flash) {
        winningLineMask = flash.lineMask();
        winningSymbolMask = flash.symbolMask();
        winningFlashSequence++;
        winningFlashGameTick = level == null ? 0L : level.getGameTime();
        setChanged();
    }

    private void resolveBonusGame() {
        GameResultController.NormalGameResult lineResult = GameResultController.resolveNormal(
                ReelSet.DEFAULT,
                currentReelPositionSnapshot()
        );
        setWinningFlash(WinningFlashData.normal(lineResult.wins()));
        // The selected flag's role counts as won only when a winning line has a role of the same
        // name.
        boolean selectedRoleWon = lineResult.wins().stream()
                .anyMatch(win -> win.role().name().equals(currentGameFlag.role().name()));
        // BonusController keeps the running total and reports when the bonus ends; a finished
        // bonus is cleaned up in completePayout.
        BonusController.BonusGameResult result = BonusController.resolveGame(bonusType, bonusPayoutTotal, selectedRoleWon);
        bonusPayoutTotal = result.total();
        queuePayout(result.payout(), result.finished() ? SlotGameState.IDLE : SlotGameState.BONUS,
                0, false, result.finished());
    }

    /**
     * Queues medals to pay one by one; an amount of 0 or less completes at once, so the next state
     * applies immediately.
     */
    private void queuePayout(int amount, SlotGameState nextState, int nextBet, boolean nextReplay, boolean finishBonus) {
        payout = 0;
        payoutRemaining = Math.max(0, amount);
        payoutTickCounter = 0;
        payoutNextState = nextState;
        payoutNextBet = nextBet;
        payoutNextReplay = nextReplay;
        finishBonusAfterPayout = finishBonus;
        if (payoutRemaining == 0) completePayout();
        else setChanged();
    }

    /**
     * Every PAYOUT_INTERVAL_TICKS-th call pays one medal: into credit below MAX_CREDIT, else into
     * the active player's dollar box, else into the buffer, which is flushed once it reaches 46.
     */
    private void processPayoutTick() {
        payoutTickCounter++;
        if (payoutTickCounter < PAYOUT_INTERVAL_TICKS) return;
        payoutTickCounter = 0;
        if (credit < MAX_CREDIT) credit++;
        else if (!storeOnePhysicalPayoutInDollarBox()) physicalPayoutBuffer++;
        payoutRemaining--;
        payout++;
        level.playSound(null, worldPosition, JapanesePachislotMod.PAYOUT_SOUND.get(),
                SoundSource.BLOCKS, 27.0F, 1.0F);
        if (physicalPayoutBuffer >= 46) flushPhysicalPayoutBuffer();
        if (payoutRemaining == 0) completePayout();
        setChanged();
    }

    private void completePayout() {
        flushPhysicalPayoutBuffer();
        // Ending a bonus clears the announcement, flag and music, and picks BET_READY or IDLE by
        // credit, ignoring the requested next state.
        if (finishBonusAfterPayout) {
            clearBonusAnnouncement(); heldBonusFlag = null;
            if (bonusActive) gamesSinceBonusEnd = 0;
            bonusActive = false;
            broadcastBonusMusic(false); bonusType = SlotBonusType.NONE;
            payoutNextState = credit > 0 ? SlotGameState.BET_READY : SlotGameState.IDLE;
        }
        // Credit left means the player can bet again, so IDLE becomes BET_READY.
        if (payoutNextState == SlotGameState.IDLE && credit > 0) payoutNextState = SlotGameState.BET_READY;
        betAmount = payoutNextBet;
        replayPending = payoutNextReplay;
        gameState = payoutNextState;
        payoutRemaining = 0;
        finishBonusAfterPayout = false;
        setChanged();
    }

    /** 開始時はBIGのファンファーレ（終了後にBGM）かREGのBGMを鳴らし、終了時は周囲のプレイヤーへ停止を送る。 */
    private void broadcastBonusMusic(boolean playing){
        if(level==null||level.isClientSide())return;
        if(playing){float volume=bonusMusicVolume/100f;
            // BIG schedules its music BIG_FANFARE_DURATION_TICKS later; REG plays its music now
            // and cancels any pending BIG music.
            if(bonusType==SlotBonusType.BIG){pendingBigBgmStartTick=level.getGameTime()+BIG_FANFARE_DURATION_TICKS;
                level.playSound(null,worldPosition,JapanesePachislotMod.BIG_FANFARE_SOUND.get(),SoundSource.BLOCKS,volume*1.5f,1f);}
            else if(bonusType==SlotBonusType.REG){pendingBigBgmStartTick=-1L;
                level.playSound(null,worldPosition,JapanesePachislotMod.REG_BGM_SOUND.get(),SoundSource.BLOCKS,volume*1.5f,1f);}
            setChanged();return;}
        // Stopping sends a stop packet for each of the three bonus sounds to every player within
        // 64 blocks (squared distance 4096).
        pendingBigBgmStartTick=-1L;
        if(level instanceof ServerLevel serverLevel){
            for(String sound:List.of("big_bgm","reg_bgm","big_fanfare")){
                var packet=new ClientboundStopSoundPacket(ResourceLocation.fromNamespaceAndPath("japanese_pachislot",sound),SoundSource.BLOCKS);
                for(ServerPlayer player:serverLevel.players())if(player.blockPosition().distSqr(worldPosition)<=4096)player.connection.send(packet);
            }
        }
        setChanged();
    }

    /**
     * Stops bonus music only while a bonus is running.
     */
    public void stopBonusMusicOnRemoval(){if(bonusActive)broadcastBonusMusic(false);}

    private void flushPhysicalPayoutBuffer() {
        if (level == null || level.isClientSide() || physicalPayoutBuffer <= 0) return;
        ServerPlayer player = activePlayerUUID == null || level.getServer() == null
                ? null : level.getServer().getPlayerList().getPlayer(activePlayerUUID);
        // The active player's dollar box takes what it can; the rest drops at the block as coin
        // stacks of at most 46. Example: 100 medals give stacks of 46, 46 and 8.
        if (player != null) physicalPayoutBuffer -= DollarBoxInventory.tryStoreMedals(player, physicalPayoutBuffer);
        while (physicalPayoutBuffer > 0) {
            int count = Math.min(46, physicalPayoutBuffer);
            ItemStack coins = new ItemStack(JapanesePachislotMod.SLOT_COIN.get(), count);
            ItemEntity entity = new ItemEntity(level, worldPosition.getX() + 0.5,
                    worldPosition.getY() + 0.35, worldPosition.getZ() + 0.5, coins);
            entity.setDeltaMovement(0.0, 0.08, 0.0);
            entity.setDefaultPickUpDelay();
            level.addFreshEntity(entity);
            physicalPayoutBuffer -= count;
        }
        setChanged();
    }

    /**
     * True only when the online active player's dollar box accepted the single medal.
     */
    private boolean storeOnePhysicalPayoutInDollarBox() {
        if (level == null || activePlayerUUID == null || level.getServer() == null) return false;
        ServerPlayer player = level.getServer().getPlayerList().getPlayer(activePlayerUUID);
        return player != null && DollarBoxInventory.tryStoreMedals(player, 1) == 1;
    }

    /**
     * Null when no flag is held or the stopped reels do not match the held bonus.
     */
    private @Nullable BonusTable.BonusMatch matchingHeldBonus() {
        if (heldBonusFlag == null) return null;
        StoppedReelGrid grid = new StoppedReelGrid(ReelSet.DEFAULT, currentReelPositionSnapshot());
        return BonusTable.matching(heldBonusFlag, grid).orElse(null);
    }

    private static SlotAction stopAction(SlotReel reel) {
        return switch (reel) {
            case LEFT -> SlotAction.STOP_LEFT;
            case CENTER -> SlotAction.STOP_CENTER;
            case RIGHT -> SlotAction.STOP_RIGHT;
        };
    }

    /**
     * Only stopped reels appear, so the controller knows which positions are fixed.
     */
    private EnumMap<SlotReel, Integer> stoppedPositionSnapshot() {
        EnumMap<SlotReel, Integer> result = new EnumMap<>(SlotReel.class);
        for (SlotReel reel : SlotReel.values()) {
            if (stoppedReels[reel.index()]) {
                result.put(reel, reelPositions[reel.index()]);
            }
        }
        return result;
    }

    private EnumMap<SlotReel, Integer> currentReelPositionSnapshot() {
        EnumMap<SlotReel, Integer> result = new EnumMap<>(SlotReel.class);
        for (SlotReel reel : SlotReel.values()) {
            result.put(reel, reelPositions[reel.index()]);
        }
        return result;
    }

    private EnumSet<SlotReel> unstoppedReelSnapshot() {
        EnumSet<SlotReel> result = EnumSet.noneOf(SlotReel.class);
        for (SlotReel reel : SlotReel.values()) {
            if (!stoppedReels[reel.index()]) {
                result.add(reel);
            }
        }
        return result;
    }
    /**
     * Press positions, before slip, for stopped reels only.
     */
    private EnumMap<SlotReel, Integer> stopInputPositionSnapshot() {EnumMap<SlotReel, Integer> result = new EnumMap<>(SlotReel.class);for (SlotReel reel : SlotReel.values()) if (stoppedReels[reel.index()]) result.put(reel, stopInputPositions[reel.index()]);return result;}
    /**
     * Distance on a 32-step circle: 31 and 1 are 2 apart, not 30.
     */
    private static int circularSubDistance(int first,int second){int difference=Math.abs(Math.floorMod(first,32)-Math.floorMod(second,32));return Math.min(difference,32-difference);}

    private boolean allReelsStopped() {
        for (boolean stopped : stoppedReels) {
            if (!stopped) return false;
        }
        return true;
    }

    /**
     * One bit per stopped reel at its index, so the reel of index 1 adds the value 2.
     */
    public int getStoppedReelMask() {
        int mask = 0;
        for (SlotReel reel : SlotReel.values()) {
            if (stoppedReels[reel.index()]) mask |= 1 << reel.index();
        }
        return mask;
    }

    public int getNextStopSequence() {
        return nextStopSequence;
    }

    public long getSpinStartGameTick() {return spinStartGameTick;}
    public int getSpinStartPosition(SlotReel reel) {return spinStartPositions[reel.index()];}

    public boolean isReplayPending() {
        return replayPending;
    }

    public GameFlagDefinition getCurrentGameFlag() {
        return currentGameFlag;
    }

    public boolean hasBonusFlag() {
        return heldBonusFlag != null;
    }

    public BonusPremium getBonusPremium(){return bonusPremium;}public int getBonusPremiumSequence(){return bonusPremiumSequence;}public long getBonusPremiumEventTick(){return bonusPremiumEventTick;}public long getPremiumFreezeUntilTick(){return premiumFreezeUntilTick;}
    public boolean isChanceLampLit() {
        return observerChanceLampLit;
    }

    public @Nullable String getHeldBonusFlag() {
        return heldBonusFlag;
    }

    public @Nullable PayLine getBonusTargetLine() {
        return bonusTargetLine;
    }

    public SlotBonusType getBonusType() {
        return bonusType;
    }

    public boolean isBonusActive() {
        // For addon logic the bonus state comes from the addon's BonusActive key.
        return !usesAddonLogic()?bonusActive:addonState.getBoolean("BonusActive");
    }

    public int getBonusPayoutTotal() {
        return bonusPayoutTotal;
    }

    public int getSetting() {
        return setting;
    }
    public boolean isTestMode(){return testMode;}
    public int getForcedPremiumId(){return forcedPremiumId;}
    /**
     * Steps the forced premium id by one in the sign of delta, within 0..14, and only outside a
     * running game; 0 turns forcing off.
     */
    public boolean tryAdjustForcedPremium(Player player,int delta){if(level==null||level.isClientSide()||!testMode||!isPlayerAuthorized(player)||gameState==SlotGameState.SPINNING||gameState==SlotGameState.STOPPING||gameState==SlotGameState.RESULT)return false;int next=Math.max(0,Math.min(14,forcedPremiumId+Integer.signum(delta)));if(next==forcedPremiumId)return false;forcedPremiumId=next;setChanged();return true;}
    public int getBonusMusicVolume() {
        return bonusMusicVolume;
    }

    public boolean isClientReelPredictionEnabled() {
        // Addon logic always turns client prediction off.
        return !usesAddonLogic()&&clientReelPrediction;
    }

    /**
     * Maintenance needs a machine between games with nothing bet.
     */
    public boolean canOpenMaintenance() {
        return (gameState == SlotGameState.IDLE || gameState == SlotGameState.BET_READY) && betAmount == 0;
    }
    /** テストモード用：保留中・消化中のボーナスや進行中のゲームを破棄し、待機状態へ戻す。 */
    public boolean trySkipBonusForTest(Player player){
        if(level==null||level.isClientSide()||!testMode||!isPlayerAuthorized(player))return false;
        // Refused when there is no held or active bonus and no game in progress.
        if(heldBonusFlag==null&&!bonusActive&&gameState!=SlotGameState.SPINNING&&gameState!=SlotGameState.STOPPING&&gameState!=SlotGameState.RESULT)return false;
        if(bonusActive)broadcastBonusMusic(false);
        flushPhysicalPayoutBuffer(); clearBonusAnnouncement();
        heldBonusFlag=null; if(bonusActive)gamesSinceBonusEnd=0L; bonusActive=false; bonusType=SlotBonusType.NONE; bonusTargetLine=null; bonusPayoutTotal=0;
        currentGameFlag=GameFlagTable.MISS; betAmount=0; currentGameBet=0; payout=0; payoutRemaining=0; payoutTickCounter=0; replayPending=false;
        payoutNextState=credit>0?SlotGameState.BET_READY:SlotGameState.IDLE; payoutNextBet=0; payoutNextReplay=false; finishBonusAfterPayout=false;
        // Marking every reel stopped makes later stop packets fail until the next lever pull.
        winningLineMask=0; winningSymbolMask=0; nextStopSequence=0; stopOrder.clear(); for(SlotReel reel:SlotReel.values())stoppedReels[reel.index()]=true;
        gameState=payoutNextState; setChanged(); return true;
    }

    /**
     * Maintenance changes need the authorized player, a machine between games and the maintenance
     * key in either hand; out-of-range values are refused.
     */
    public boolean tryChangeSetting(Player player,int requestedSetting){if(level==null||level.isClientSide()||!isPlayerAuthorized(player)||!canOpenMaintenance()||!holdsMaintenanceKey(player)||requestedSetting<GameFlagTable.MIN_SETTING||requestedSetting>GameFlagTable.MAX_SETTING)return false;setSetting(requestedSetting);return true;}
    public boolean tryToggleTestMode(Player player){if(level==null||level.isClientSide()||!isPlayerAuthorized(player)||!canOpenMaintenance()||!holdsMaintenanceKey(player))return false;testMode=!testMode;setChanged();return true;}
    public boolean tryChangeBonusMusicVolume(Player player,int requestedVolume){if(level==null||level.isClientSide()||!isPlayerAuthorized(player)||!canOpenMaintenance()||!holdsMaintenanceKey(player)||requestedVolume<0||requestedVolume>100)return false;bonusMusicVolume=requestedVolume;setChanged();return true;}
    public boolean isStrictReelValidationEnabled(){return strictReelValidation;}
    public boolean tryToggleStrictReelValidation(Player player){if(level==null||level.isClientSide()||!isPlayerAuthorized(player)||!canOpenMaintenance()||!holdsMaintenanceKey(player))return false;strictReelValidation=!strictReelValidation;setChanged();return true;}
    public boolean tryToggleClientReelPrediction(Player player){if(level==null||level.isClientSide()||!isPlayerAuthorized(player)||!canOpenMaintenance()||!holdsMaintenanceKey(player))return false;clientReelPrediction=!clientReelPrediction;setChanged();return true;}
    public static boolean holdsMaintenanceKey(Player player){return player.getMainHandItem().is(JapanesePachislotMod.MAINTENANCE_KEY.get())||player.getOffhandItem().is(JapanesePachislotMod.MAINTENANCE_KEY.get());}

    /**
     * Throws for values outside the GameFlagTable range; tryChangeSetting checks the range first.
     */
    public void setSetting(int setting) {
        if (setting < GameFlagTable.MIN_SETTING || setting > GameFlagTable.MAX_SETTING) {
            throw new IllegalArgumentException("Setting must be 1..9: " + setting);
        }
        this.setting = setting;
        setChanged();
    }

    /**
     * Clears the four counters together, on the server only.
     */
    public void resetCounterStatistics() {
        if (level == null || level.isClientSide()) return;
        gameCount = bigCount = regCount = gamesSinceBonusEnd = 0L; setChanged();
    }

    public long getGamesSinceBonusEnd() {
        return gamesSinceBonusEnd;
    }

    public long getGameCount() {
        return gameCount;
    }

    public void setGameCount(long gameCount) {
        this.gameCount = gameCount;
        setChanged();
    }

    public long getBigCount() {
        return bigCount;
    }

    public long getRegCount() {
        return regCount;
    }

    public int getPayout() {
        return payout;
    }

    public int getPayoutRemaining() {
        return payoutRemaining;
    }

    public int getCurrentGameBet() {
        return currentGameBet;
    }

    public int getWinningLineMask() {
        return winningLineMask;
    }

    public int getWinningSymbolMask() {
        return winningSymbolMask;
    }

    public int getWinningFlashSequence() {
        return winningFlashSequence;
    }

    public long getWinningFlashGameTick() {
        return winningFlashGameTick;
    }

    public void setPayout(int payout) {
        this.payout = payout;
        setChanged();
    }

    public @Nullable UUID getActivePlayerUUID() {
        return activePlayerUUID;
    }

    /**
     * Succeeds for a free machine or for the player already holding it.
     */
    public boolean tryAcquirePlayer(UUID playerUUID) {
        if (activePlayerUUID != null && !activePlayerUUID.equals(playerUUID)) return false;
        activePlayerUUID = playerUUID;
        setChanged();
        return true;
    }

    /**
     * False whenever the machine is free, since the stored UUID is then null.
     */
    public boolean isActivePlayer(UUID playerUUID) {
        return playerUUID.equals(activePlayerUUID);
    }

    /**
     * Requires the server side, the same level, this entity still at its position, and the
     * distance rule in SlotMachineSecurityRules.
     */
    public boolean isPlayerAuthorized(Player player) {
        if (level == null || level.isClientSide() || player == null || player.level() != level
                || level.getBlockEntity(worldPosition) != this) {
            return false;
        }
        double distanceSquared = player.distanceToSqr(
                worldPosition.getX() + 0.5D,
                worldPosition.getY() + 0.5D,
                worldPosition.getZ() + 0.5D
        );
        return SlotMachineSecurityRules.canUse(activePlayerUUID, player.getUUID(), distanceSquared);
    }

    public boolean canPerformAction(Player player, SlotAction action) {
        return isPlayerAuthorized(player) && gameState.allows(action);
    }

    public void endPlaySession(@Nullable UUID playerUUID) {
        if (level == null || level.isClientSide()) return;
        // A null UUID forces the end whoever holds the machine; a non-null one must be the holder.
        if (playerUUID != null && !isActivePlayer(playerUUID)) return;

        ServerPlayer player = level.getServer() == null || playerUUID == null
                ? null
                : level.getServer().getPlayerList().getPlayer(playerUUID);

        String carriedBonus=heldBonusFlag;
        // An abandoned spin is auto-stopped and resolved at once, as is a result still waiting. If
        // that resolution just started a bonus, the bonus is rolled back to a held flag, its music
        // is stopped and its type is restored. The flag survives the session end while the bonus
        // is not played.
        if(gameState==SlotGameState.SPINNING||gameState==SlotGameState.STOPPING){autoStopRemainingReels();resolveResult();}
        else if(gameState==SlotGameState.RESULT&&payoutRemaining==0) resolveResult();
        if(carriedBonus!=null&&bonusActive){heldBonusFlag=carriedBonus;if(bonusActive)gamesSinceBonusEnd=0;bonusActive=false;bonusType=BonusTable.byId(carriedBonus).map(BonusDefinition::bonusType).orElse(SlotBonusType.NONE);broadcastBonusMusic(false);}
        // Addon logic is told the session ended after the auto-stop and result.
        if(usesAddonLogic())addonCall((definition,context)->{definition.leave(context);return true;},false);

        // Medals returned are credit, unpaid payout and buffered medals, plus the bet in BET_READY
        // unless it is a replay bet. Example: credit 10 and bet 3 return 13.
        int medalsToReturn = Math.max(0, credit) + Math.max(0, payoutRemaining) + Math.max(0, physicalPayoutBuffer);
        if (gameState == SlotGameState.BET_READY && !replayPending) {
            medalsToReturn += Math.max(0, betAmount);
        }
        if (player != null && medalsToReturn > 0) {
            medalsToReturn -= DollarBoxInventory.tryStoreMedals(player, medalsToReturn);
        }
        // What the dollar box refused is dropped through the buffer.
        physicalPayoutBuffer = Math.max(0, medalsToReturn);
        flushPhysicalPayoutBuffer();
        if (bonusActive) broadcastBonusMusic(false);
        credit = 0; betAmount = 0; currentGameBet = 0; payout = 0; payoutRemaining = 0; payoutTickCounter = 0;
        replayPending = false; payoutNextState = SlotGameState.IDLE; payoutNextBet = 0; payoutNextReplay = false; finishBonusAfterPayout = false;
        if (bonusActive) gamesSinceBonusEnd = 0; bonusActive = false; if (heldBonusFlag == null) bonusType = SlotBonusType.NONE; gameState = SlotGameState.IDLE;
        // Marking all reels stopped blocks stray stop packets until the next lever pull.
        currentGameFlag = GameFlagTable.MISS; nextStopSequence = 0; stopOrder.clear(); for(SlotReel reel:SlotReel.values())stoppedReels[reel.index()]=true;
        activePlayerUUID = null;
        setChanged();
    }
    /** 未停止のリールを、回転開始からの経過時間で求めた位置で自動停止させる。 */
    private void autoStopRemainingReels(){long elapsedTicks=Math.max(0L,level.getGameTime()-spinStartGameTick);int steps=(int)(elapsedTicks*SPIN_STEP_NUMERATOR/SPIN_STEP_DENOMINATOR);for(SlotReel reel:SlotReel.values()){if(stoppedReels[reel.index()])continue;int inputPosition=ReelSet.DEFAULT.normalizePosition(reel,spinStartPositions[reel.index()]+steps);if(usesAddonLogic()){reelPositions[reel.index()]=addonStop(reel,inputPosition,true);stopInputPositions[reel.index()]=inputPosition;stoppedReels[reel.index()]=true;stopOrder.add(reel);nextStopSequence++;}else{BonusDefinition heldBonus=heldBonusFlag==null?null:BonusTable.byId(heldBonusFlag).orElse(null);NormalReelController.StopContext context=new NormalReelController.StopContext(currentGameFlag,heldBonus,bonusActive,reel,inputPosition,stoppedPositionSnapshot(),stopInputPositionSnapshot(),unstoppedReelSnapshot(),stopOrder,bonusTargetLine,alternateFirstStop);NormalReelController.StopResult stopResult=REEL_CONTROLLER.determineStop(context);reelPositions[reel.index()]=stopResult.accepted()?stopResult.finalPosition():inputPosition;stopInputPositions[reel.index()]=inputPosition;stoppedReels[reel.index()]=true;stopOrder.add(reel);nextStopSequence++;}}
    // steps is elapsed ticks*105/82, so 82 ticks put each reel 105 steps past its start. Built-in
    // reels still go through the reel controller and take the raw position when it refuses; addon
    // reels use automatic slip. The result resolves at once.
    gameState=SlotGameState.RESULT;resultResolveGameTick=level.getGameTime();}

    /**
     * Frees the lock quietly when nothing is owed or in progress; otherwise a full session end
     * returns medals and settles the game.
     */
    public void releasePlayer(UUID playerUUID) {
        if (!isActivePlayer(playerUUID)) return;
        if (credit <= 0 && betAmount <= 0 && payoutRemaining <= 0 && physicalPayoutBuffer <= 0
            && gameState != SlotGameState.SPINNING && gameState != SlotGameState.STOPPING
                && gameState != SlotGameState.RESULT) {
            activePlayerUUID = null;
            setChanged();
            return;
        }
        endPlaySession(playerUUID);
    }

    /**
     * Sends the block update now and clears the pending flag, for events that must be seen at
     * once.
     */
    private void syncObserverStateNow() {
        if (level == null || level.isClientSide()) return;
        observerSyncDirty=false; level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    /**
     * Each change both marks the entity for saving and schedules a client sync.
     */
    @Override
    public void setChanged() {
        super.setChanged();
        observerSyncDirty = true;
    }

    /**
     * Client view: counters, reel timing, stop mask and bonus display only; the held flag's id,
     * test and maintenance settings and the player lock are not sent.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAddon(tag,true);
        tag.putInt("Credit", credit);
        tag.putInt("BetAmount", betAmount);
        tag.putInt("Payout", payout);
        tag.putInt("PayoutRemaining", payoutRemaining);
        tag.putInt("BonusPayoutTotal", bonusPayoutTotal);
        tag.putBoolean("ReplayPending", replayPending);
        tag.putString("GameState", gameState.name());
        tag.putIntArray("ReelPositions", reelPositions);
        tag.putIntArray("SpinStartPositions", spinStartPositions);
        tag.putLong("SpinStartGameTick", spinStartGameTick);
        tag.putBoolean("AlternateFirstStop", alternateFirstStop);
        tag.putInt("StoppedReelMask", getStoppedReelMask());
        tag.putBoolean("HeldBonus", heldBonusFlag != null);
        tag.putBoolean("ChanceLampLit",observerChanceLampLit);
        tag.putBoolean("BonusActive",bonusActive);
        tag.putString("BonusPremium",bonusPremium.name());
        tag.putLong("BonusPremiumEventTick",bonusPremiumEventTick);
        return tag;
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        loadAddon(tag,true);
        credit = Math.max(0, Math.min(MAX_CREDIT, tag.getInt("Credit")));
        betAmount = Math.max(0, Math.min(3, tag.getInt("BetAmount")));
        payout = Math.max(0, tag.getInt("Payout"));
        payoutRemaining = Math.max(0, tag.getInt("PayoutRemaining"));
        bonusPayoutTotal = Math.max(0, tag.getInt("BonusPayoutTotal"));
        replayPending = tag.getBoolean("ReplayPending");
        gameState = readEnum(tag.getString("GameState"), SlotGameState.IDLE, SlotGameState.class);
        int[] positions = tag.getIntArray("ReelPositions");
        int[] starts = tag.getIntArray("SpinStartPositions");
        int stoppedMask = tag.getInt("StoppedReelMask");
        for (SlotReel reel : SlotReel.values()) {
            if (reel.index() < positions.length) reelPositions[reel.index()] = ReelSet.DEFAULT.normalizePosition(reel, positions[reel.index()]);
            if (reel.index() < starts.length) spinStartPositions[reel.index()] = ReelSet.DEFAULT.normalizePosition(reel, starts[reel.index()]);
            stoppedReels[reel.index()] = (stoppedMask & (1 << reel.index())) != 0;
        }
        spinStartGameTick = Math.max(0L, tag.getLong("SpinStartGameTick"));
        alternateFirstStop = tag.getBoolean("AlternateFirstStop");
        // Only whether a flag is held arrives, so on the client heldBonusFlag should only be
        // tested for null.
        heldBonusFlag = tag.getBoolean("HeldBonus") ? "observer" : null;
        // Tags without ChanceLampLit light the lamp whenever a flag is held.
        observerChanceLampLit = tag.contains("ChanceLampLit") ? tag.getBoolean("ChanceLampLit") : tag.getBoolean("HeldBonus");
        bonusActive = tag.getBoolean("BonusActive");
        bonusPremium=readEnum(tag.getString("BonusPremium"),BonusPremium.NONE,BonusPremium.class);
        bonusPremiumEventTick=Math.max(0,tag.getLong("BonusPremiumEventTick"));
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet,
                             HolderLookup.Provider registries) {
        handleUpdateTag(packet.getTag(), registries);
    }

    @Override
    public @Nullable ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    /**
     * Only the lock holder gets a play menu; anyone else gets null.
     */
    @Override
    public @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return isActivePlayer(player.getUUID()) ? new SlotMachineMenu(containerId, inventory, this) : null;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        saveAddon(tag,false);
        tag.putInt("Credit", credit);
        tag.putInt("BetAmount", betAmount);
        tag.putInt("CurrentGameBet", currentGameBet);
        tag.putString("GameState", gameState.name());
        tag.putIntArray("ReelPositions", reelPositions);
        tag.putBoolean("BonusFlag", heldBonusFlag != null);
        tag.putBoolean("ChanceLampLit",observerChanceLampLit);
        tag.putString("BonusAnnouncementTiming",bonusAnnouncementTiming.name());
        tag.putBoolean("BonusAnnouncementSound",bonusAnnouncementSound);
        tag.putString("BonusPremium",bonusPremium.name());
        tag.putInt("BonusPremiumSequence",bonusPremiumSequence);
        tag.putLong("BonusPremiumEventTick",bonusPremiumEventTick);
        tag.putLong("PremiumFreezeUntilTick",premiumFreezeUntilTick);
        if (bonusTargetLine != null) tag.putString("BonusTargetLine", bonusTargetLine.name());
        if (heldBonusFlag != null) tag.putString("HeldBonusFlag", heldBonusFlag);
        tag.putString("BonusType", bonusType.name());
        tag.putBoolean("BonusActive", bonusActive);
        tag.putInt("BonusPayoutTotal", bonusPayoutTotal);
        tag.putInt("Setting", setting);
        tag.putBoolean("TestMode", testMode);
        tag.putInt("ForcedPremiumId",forcedPremiumId);
        tag.putInt("BonusMusicVolume", bonusMusicVolume);
        tag.putLong("PendingBigBgmStartTick", pendingBigBgmStartTick);
        tag.putBoolean("ClientReelPrediction", clientReelPrediction);
        tag.putBoolean("StrictReelValidation", strictReelValidation);
        tag.putLong("GameCount", gameCount);
        tag.putLong("GamesSinceBonusEnd", gamesSinceBonusEnd);
        tag.putLong("BigCount", bigCount);
        tag.putLong("RegCount", regCount);
        tag.putInt("Payout", payout);
        tag.putInt("PayoutRemaining", payoutRemaining);
        // PayoutCountsUp marks Payout as the count paid so far; loading reads Payout only when it
        // is set.
        tag.putBoolean("PayoutCountsUp", true);
        tag.putInt("PayoutTickCounter", payoutTickCounter);
        tag.putInt("PhysicalPayoutBuffer", physicalPayoutBuffer);
        tag.putString("PayoutNextState", payoutNextState.name());
        tag.putInt("PayoutNextBet", payoutNextBet);
        tag.putBoolean("PayoutNextReplay", payoutNextReplay);
        tag.putBoolean("FinishBonusAfterPayout", finishBonusAfterPayout);
        tag.putBoolean("ReplayPending", replayPending);
        tag.putString("CurrentGameFlag", currentGameFlag.id());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        loadAddon(tag,false);
        credit = Math.max(0, Math.min(MAX_CREDIT, tag.getInt("Credit")));
        betAmount = Math.max(0, Math.min(3, tag.getInt("BetAmount")));
        currentGameBet = Math.max(0, Math.min(3, tag.getInt("CurrentGameBet")));
        gameState = readEnum(tag.getString("GameState"), SlotGameState.IDLE, SlotGameState.class);
        int[] saved = tag.getIntArray("ReelPositions");
        for (SlotReel reel : SlotReel.values()) {
            if (reel.index() < saved.length) {
                reelPositions[reel.index()] = ReelSet.DEFAULT.normalizePosition(reel, saved[reel.index()]);
            }
        }
        String savedHeldBonus = tag.getString("HeldBonusFlag");
        heldBonusFlag = savedHeldBonus.isBlank() ? null : savedHeldBonus;
        bonusTargetLine = tag.contains("BonusTargetLine") ? readEnum(tag.getString("BonusTargetLine"),null,PayLine.class) : null;
        observerChanceLampLit = tag.contains("ChanceLampLit") ? tag.getBoolean("ChanceLampLit") : heldBonusFlag != null;
        bonusAnnouncementTiming=readEnum(tag.getString("BonusAnnouncementTiming"),BonusAnnouncementTiming.NONE,BonusAnnouncementTiming.class);
        bonusAnnouncementSound=tag.getBoolean("BonusAnnouncementSound");
        bonusPremium=readEnum(tag.getString("BonusPremium"),BonusPremium.NONE,BonusPremium.class);
        bonusPremiumSequence=Math.max(0,tag.getInt("BonusPremiumSequence"));bonusPremiumEventTick=Math.max(0,tag.getLong("BonusPremiumEventTick"));premiumFreezeUntilTick=Math.max(0,tag.getLong("PremiumFreezeUntilTick"));
        bonusType = readEnum(tag.getString("BonusType"), SlotBonusType.NONE, SlotBonusType.class);
        bonusActive = tag.getBoolean("BonusActive");
        bonusPayoutTotal = Math.max(0, tag.getInt("BonusPayoutTotal"));
        // A bonus type with no held or active bonus is dropped.
        if (heldBonusFlag == null && !bonusActive) bonusType = SlotBonusType.NONE;
        // Missing or out-of-range settings fall back to 3.
        int savedSetting = tag.contains("Setting") ? tag.getInt("Setting") : 3;
        setting = savedSetting >= GameFlagTable.MIN_SETTING && savedSetting <= GameFlagTable.MAX_SETTING
                ? savedSetting : 3;
        testMode = tag.getBoolean("TestMode");
        forcedPremiumId=Math.max(0,Math.min(14,tag.getInt("ForcedPremiumId")));
        bonusMusicVolume = tag.contains("BonusMusicVolume") ? Math.max(0, Math.min(100, tag.getInt("BonusMusicVolume"))) : 50;
        pendingBigBgmStartTick = tag.contains("PendingBigBgmStartTick") ? tag.getLong("PendingBigBgmStartTick") : -1L;
        // Prediction is on when the key is absent.
        clientReelPrediction = !tag.contains("ClientReelPrediction") || tag.getBoolean("ClientReelPrediction");
        strictReelValidation = tag.getBoolean("StrictReelValidation");
        gameCount = Math.max(0, tag.getLong("GameCount"));
        gamesSinceBonusEnd = Math.max(0, tag.getLong("GamesSinceBonusEnd"));
        bigCount = Math.max(0, tag.getLong("BigCount"));
        regCount = Math.max(0, tag.getLong("RegCount"));
        payoutRemaining = Math.max(0, tag.getInt("PayoutRemaining"));
        payout = tag.getBoolean("PayoutCountsUp") ? Math.max(0, tag.getInt("Payout")) : 0;
        // Kept below PAYOUT_INTERVAL_TICKS so that the next tick can still pay.
        payoutTickCounter = Math.max(0, Math.min(PAYOUT_INTERVAL_TICKS - 1, tag.getInt("PayoutTickCounter")));
        physicalPayoutBuffer = Math.max(0, tag.getInt("PhysicalPayoutBuffer"));
        payoutNextState = readEnum(tag.getString("PayoutNextState"), SlotGameState.BET_READY, SlotGameState.class);
        payoutNextBet = Math.max(0, Math.min(3, tag.getInt("PayoutNextBet")));
        payoutNextReplay = tag.getBoolean("PayoutNextReplay");
        finishBonusAfterPayout = tag.getBoolean("FinishBonusAfterPayout");
        replayPending = tag.getBoolean("ReplayPending");
        currentGameFlag = GameFlagTable.byId(tag.getString("CurrentGameFlag"));
        // A built-in spin cannot resume after loading, so it goes to the state from
        // SlotMachineSecurityRules with the flag reset to MISS and no reels marked stopped.
        if(!usesAddonLogic()&&(gameState==SlotGameState.SPINNING||gameState==SlotGameState.STOPPING)){gameState=SlotMachineSecurityRules.safeStateAfterInterruptedSpin(bonusActive,betAmount,credit);currentGameFlag=GameFlagTable.MISS;nextStopSequence=0;stopOrder.clear();for(int i=0;i<stoppedReels.length;i++)stoppedReels[i]=false;winningLineMask=0;winningSymbolMask=0;}
        // Unpaid medals resume paying in RESULT; a running bonus with nothing to pay resumes in
        // BONUS.
        if (payoutRemaining > 0) gameState = SlotGameState.RESULT;
        if (bonusActive && payoutRemaining == 0&&gameState!=SlotGameState.BONUS) gameState = SlotGameState.BONUS;
        // Addon games rebuild their stop order from saved indices, skipping bad or repeated ones,
        // plus their spin starts; the spin clock resets to 0. The player lock is always cleared on
        // load.
        if(usesAddonLogic()){stopOrder.clear();Arrays.fill(stoppedReels,false);for(int index:tag.getIntArray("AddonStopOrder"))if(index>=0&&index<3&&!stoppedReels[index]){stoppedReels[index]=true;stopOrder.add(SlotReel.values()[index]);}int[] starts=tag.getIntArray("AddonSpinStarts");for(int i=0;i<Math.min(3,starts.length);i++)spinStartPositions[i]=starts[i];nextStopSequence=stopOrder.size();spinStartGameTick=0;}activePlayerUUID = null;
    }

    /**
     * Unknown or empty names give the fallback instead of throwing.
     */
    private static <E extends Enum<E>> E readEnum(String value, E fallback, Class<E> type) {
        try {
            return Enum.valueOf(type, value);
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }
}
