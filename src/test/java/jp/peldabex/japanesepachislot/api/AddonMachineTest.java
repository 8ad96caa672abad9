/*
 * Plays another mod's machine end to end through the MachineAddon API, using a test addon, Dice,
 * that logs every call and fails at one chosen step. Static Dice instances register themselves
 * when the class loads, and the static block registers their client presentation: a colour remap,
 * a chance lamp, symbol sprites and renderers that log into DRAWN. Each test gets a fresh Hall
 * with a slot machine at POS and a dollar box of 100 medals. Tests then drive the console install
 * command, sit and play with real key presses, and check the calls, payout, client sync, faulting,
 * rendering and brochure.
 */
package jp.peldabex.japanesepachislot.api;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.peldabex.japanesepachislot.Hall;
import jp.peldabex.japanesepachislot.JapanesePachislotMod;
import jp.peldabex.japanesepachislot.api.client.MachinePresentation;
import jp.peldabex.japanesepachislot.brochure.BrochureContent;
import jp.peldabex.japanesepachislot.brochure.BrochureScreen;
import jp.peldabex.japanesepachislot.client.SlotUiTheme;
import jp.peldabex.japanesepachislot.item.DollarBoxItem;
import jp.peldabex.japanesepachislot.slot.MachineDataRegistry;
import jp.peldabex.japanesepachislot.slot.SlotMachineBlockEntity;
import jp.peldabex.japanesepachislot.slot.SlotSymbol;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Another mod's machine (the test's own addon) listed, installed and played on a slot machine. */
class AddonMachineTest {
    /**
     * The single refusal text the install command gives for every target it rejects in
     * installIsRefusedWithOneMessage.
     */
    static final String REFUSED = "未使用の通常台の下部を指定してください。登録済みID・残高0・未着席が必要です。";
    /**
     * Action-bar text expected when the lever is pulled on a machine whose addon has been faulted.
     */
    static final String UNAVAILABLE = "機種アドオンが未導入、またはエラーで停止中です。";
    /**
     * A vanilla sound id, so the sound check can find it among the played sounds.
     */
    static final ResourceLocation CUE = ResourceLocation.withDefaultNamespace("entity.cat.ambient");
    /**
     * The one flag every Dice declares; its namespace matches the addon ids, as registration
     * requires.
     */
    static final ResourceLocation LIT = ResourceLocation.fromNamespaceAndPath("j10test", "lit");
    /**
     * The machine the constructor places; console installs target these coordinates as "0 0 1".
     */
    static final BlockPos POS = new BlockPos(0, 0, 1);

    /** The test's addon: every call is logged; fault names the call that misbehaves. */
    record Dice(ResourceLocation id, String fault, List<String> calls) implements MachineAddon {
        /**
         * Registers itself on construction, so each static Dice below is registered as soon as the
         * class is initialised.
         */
        Dice(String name, String fault) {
            this(ResourceLocation.fromNamespaceAndPath("j10test", name), fault, new ArrayList<>());
            MachineAddons.register(this);
        }

        public Set<ResourceLocation> flags() {
            return Set.of(LIT);
        }

        /**
         * Only the "builtin" fault (SKIN) keeps the built-in game, so SKIN's start, stop and
         * finish are never called.
         */
        public boolean usesBuiltinGame() {
            return fault.equals("builtin");
        }

        /**
         * Throws under the "initialize" fault, which the install test expects to refuse the
         * install. Otherwise it sets LIT and puts Face "six" into the presentation, which the
         * renderers below read back.
         */
        public void initialize(MachineContext context) {
            calls.add("initialize");
            if (fault.equals("initialize")) throw new IllegalStateException("no data");
            context.flag(LIT, true);
            CompoundTag shown = new CompoundTag();
            shown.putString("Face", "six");
            context.presentation(shown);
        }

        public BrochureContent brochure() {
            // Reuses the default machine's reel data, so only the aiming and detail lines differ
            // from the default brochure.
            return new BrochureContent(true, MachineDataRegistry.defaultMachine().brochure().reelData(),
                    List.of("Aim for the six"), List.of("A six pays fifteen"));
        }

        public void start(MachineContext context, RandomSource random) {
            // The bet is logged, so a game played with three medals appears as "start 3".
            calls.add("start " + context.bet());
            if (fault.equals("start")) throw new IllegalStateException("broken");
            // The "sound" fault asks for an id in j10test, which names no registered sound.
            context.sound(fault.equals("sound") ? ResourceLocation.fromNamespaceAndPath("j10test", "none") : CUE, 1, 1);
        }

        public int stop(MachineContext context, int reel, int positionCode, boolean automatic) {
            calls.add("stop " + reel);
            // Returns 5 under the "slip" fault and 1 otherwise; the faulty-addon test expects the
            // machine to fault on the 5.
            return fault.equals("slip") ? 5 : 1;
        }

        public Outcome finish(MachineContext context) {
            // Logs the stop order, then copies LIT into the presentation as "Lit" so the client
            // can be checked for it. It pays 15 medals with a BIG entry, or null under the "null"
            // fault.
            calls.add("finish " + context.stopOrder());
            CompoundTag shown = context.presentation();
            shown.putBoolean("Lit", context.flag(LIT));
            context.presentation(shown);
            return fault.equals("null") ? null : new Outcome(15, false, Entry.BIG, false);
        }

        public void leave(MachineContext context) {
            calls.add("leave");
        }
    }

    static final Dice DICE = new Dice("dice", "");
    /**
     * One addon per faulting step (start throws, unknown sound, stop value, null outcome), each
     * played on its own machine.
     */
    static final List<Dice> FAULTY = List.of(new Dice("throws", "start"), new Dice("sound", "sound"),
            new Dice("slip", "slip"), new Dice("null", "null"));
    static final Dice NO_DATA = new Dice("no_data", "initialize");
    static final Dice SKIN = new Dice("skin", "builtin");
    /** The addon's client side: a lamp, symbol sprites and a renderer that logs what it is given to draw. */
    static final ResourceLocation LAMP = ResourceLocation.fromNamespaceAndPath("j10test", "textures/lamp.png");
    static final ResourceLocation SPRITES = ResourceLocation.fromNamespaceAndPath("j10test", "textures/symbols.png");
    /**
     * Renderer calls are logged here and cleared by each test before it renders.
     */
    static final List<String> DRAWN = new ArrayList<>();

    /**
     * The first background rectangle; its colour is the one remapped to green for DICE.
     */
    static final SlotUiTheme.Rect FRAME = SlotUiTheme.BACKGROUND.getFirst();

    static {
        // Maps the frame rectangle's colour to opaque green, which the observer test reads back
        // from the skin texture at FRAME's corner.
        MachinePresentation.registerUiColors(DICE.id(), Map.of(FRAME.color(), 0xFF00FF00));
        MachinePresentation.registerChanceLamp(DICE.id(), LAMP);
        // Every symbol gets the same sprite from SPRITES, so any reel drawn uses that texture.
        for (SlotSymbol symbol : SlotSymbol.values()) {
            MachinePresentation.registerSymbol(DICE.id(), symbol, new MachinePresentation.SymbolSprite(SPRITES, 0, 0, 32, 16, 64, 64, 32, 16));
        }
        // Both hooks log the presentation's Face, so a correct sync shows up as "screen six" and
        // "cabinet six".
        MachinePresentation.register(DICE.id(), new MachinePresentation.Renderer() {
            public void screen(SlotMachineBlockEntity machine, GuiGraphics graphics, float partialTick) {
                DRAWN.add("screen " + machine.getAddonPresentation().getString("Face"));
            }

            public void cabinet(SlotMachineBlockEntity machine, PoseStack pose, MultiBufferSource buffers, float partialTick) {
                DRAWN.add("cabinet " + machine.getAddonPresentation().getString("Face"));
            }
        });
        // Logs and then throws on every frame; the skin test expects the log only once, so the
        // renderer must be dropped after its first failure.
        MachinePresentation.register(SKIN.id(), new MachinePresentation.Renderer() {
            public void screen(SlotMachineBlockEntity machine, GuiGraphics graphics, float partialTick) {
                DRAWN.add("skin");
                throw new IllegalStateException("bad frame");
            }
        });
    }

    /**
     * JUnit creates a new instance per test by default, so each test gets its own Hall and
     * machine.
     */
    final Hall hall = new Hall();

    AddonMachineTest() {
        hall.place(hall.player, JapanesePachislotMod.SLOT_MACHINE_ITEM.get(), POS);
        ItemStack box = new ItemStack(JapanesePachislotMod.DOLLAR_BOX.get());
        DollarBoxItem.setMedalCount(box, 100);
        // Slot 9 is the first main-inventory slot after the hotbar, so the box holds 100 medals
        // without being in hand.
        hall.player.getInventory().items.set(9, box);
        // The hand is emptied so the uses that follow act on blocks rather than with an item.
        hall.hold(hall.player, Items.AIR, 0);
    }

    SlotMachineBlockEntity machine(BlockPos pos) {
        return (SlotMachineBlockEntity) hall.level.getBlockEntity(pos);
    }

    SlotMachineBlockEntity machine() {
        return machine(POS);
    }

    /** The console types the line; its replies. */
    CommandSourceStack console(String line) {
        // A fresh source per line, so its successes and failures hold only this command's replies.
        CommandSourceStack source = hall.server.createCommandSourceStack();
        hall.server.getCommands().performPrefixedCommand(source, line);
        return source;
    }

    static List<String> texts(List<Component> components) {
        return components.stream().map(Component::getString).toList();
    }

    static void key(int key) {
        // Press then release makes one full keystroke, since the flag test in ModLoadingTest shows
        // the mod tracks key release.
        Hall.client().keyboardHandler.keyPress(0, key, 0, InputConstants.PRESS, 0);
        Hall.client().keyboardHandler.keyPress(0, key, 0, InputConstants.RELEASE, 0);
    }

    /** Sits at the machine, puts in three medals and pulls the lever. */
    void sitAndPull(BlockPos pos) {
        hall.use(hall.player, pos.above());
        // Three medals make the bet of 3; the tick lets the server see them before the lever.
        for (int i = 0; i < 3; i++) Hall.press("メダル投入");
        hall.ticks(1);
        key(InputConstants.KEY_SPACE);
        // Two ticks let the spin start on both sides before reels are stopped.
        hall.ticks(2);
    }

    /** One game: the lever, the three reels stopped by key, the result paid. */
    void playOneGame(BlockPos pos) throws InterruptedException {
        sitAndPull(pos);
        // Left, down and right stop reels 0, 1 and 2 in that order, which finish logs as "[0, 1,
        // 2]".
        for (int key : new int[] {InputConstants.KEY_LEFT, InputConstants.KEY_DOWN, InputConstants.KEY_RIGHT}) {
            // The stops are spaced 110 ms apart in real time, not in ticks.
            Thread.sleep(110);
            key(key);
        }
        // Fifty ticks let the game finish and pay out.
        hall.ticks(50);
    }

    @Test
    void theConsoleListsTheAddonsAndAnOperatorInstallsOne() {
        assertTrue(console("pachislot_machine list").successes.get(0).getString().contains("j10test:dice"));
        ServerPlayer other = hall.join("Other", false);
        other.setPermissionLevel(2);
        hall.player.setPermissionLevel(2);
        // Run as an operator, the command replies to the sender and also reaches the other
        // operator in the bracketed admin-broadcast form.
        hall.player.connection.handleChatCommand("/pachislot_machine install 0 0 1 j10test:dice");
        assertEquals(List.of("機種を設定しました: j10test:dice"), texts(hall.player.messages));
        assertEquals(List.of("[Player: 機種を設定しました: j10test:dice]"), texts(other.messages));
        assertEquals(DICE.id(), machine().getAddonId());
        assertEquals("initialize", DICE.calls().getLast());
        hall.ticks(2);
        // Two ticks later the client's copy of the block entity carries the addon id too.
        assertEquals(DICE.id(), ((SlotMachineBlockEntity) Hall.client().level.getBlockEntity(POS)).getAddonId());
    }

    @Test
    void installIsRefusedWithOneMessage() {
        hall.player.connection.handleChatCommand("pachislot_machine install 0 0 1 j10test:dice");
        // Without level 2 the command does not exist for the player, and the single message is its
        // error.
        assertNull(machine().getAddonId(), "a player without permission level 2 has no such command");
        assertEquals(1, hall.player.messages.size());
        // y 400 is outside the loaded area, giving the vanilla "not loaded" failure rather than
        // REFUSED.
        assertEquals(List.of("That position is not loaded"), texts(console("pachislot_machine install 0 400 1 j10test:dice").failures));
        // The player sits at the machine and inserts a medal, so the last line below targets an
        // occupied machine holding credit.
        hall.use(hall.player, POS.above());
        Hall.press("メダル投入");
        // In turn: the block above the machine, an empty position, an unknown id, and the occupied
        // machine with credit. All four give exactly REFUSED and no success.
        for (String line : List.of("0 1 1 j10test:dice", "0 -1 0 j10test:dice", "0 0 1 j10test:missing", "0 0 1 j10test:dice")) {
            CommandSourceStack source = console("pachislot_machine install " + line);
            assertEquals(List.of(REFUSED), texts(source.failures), line);
            assertEquals(List.of(), source.successes, line);
        }
        Hall.client().player.closeContainer();
        hall.ticks(2);
        // After the player leaves, credit is 0 again, so the machine is free to install.
        assertEquals(0, machine().getCredit());
        assertEquals(List.of(REFUSED), texts(console("pachislot_machine install 0 0 1 j10test:no_data").failures));
        // initialize ran once and threw, and the machine kept no addon.
        assertEquals(List.of("initialize"), NO_DATA.calls());
        assertNull(machine().getAddonId());
        assertEquals(1, console("pachislot_machine install 0 0 1 j10test:dice").successes.size());
        // A second install on a machine that already has an addon is refused.
        assertEquals(List.of(REFUSED), texts(console("pachislot_machine install 0 0 1 j10test:dice").failures));
    }

    @Test
    void aPlayerPlaysTheAddonGameToItsOutcome() throws InterruptedException {
        console("pachislot_machine install 0 0 1 j10test:dice");
        DICE.calls().clear();
        long big = machine().getBigCount();
        playOneGame(POS);
        // The whole call order of one game, which also proves initialize and leave are not called
        // during play.
        assertEquals(List.of("start 3", "stop 0", "stop 1", "stop 2", "finish [0, 1, 2]"), DICE.calls());
        // 15 medals are credited from the outcome, and one BIG is counted.
        assertEquals(15, machine().getCredit());
        assertEquals(big + 1, machine().getBigCount());
        assertTrue(hall.level.playedSounds.stream().anyMatch(s -> s.sound().getLocation().equals(CUE)));
        SlotMachineBlockEntity seen = (SlotMachineBlockEntity) Hall.client().level.getBlockEntity(POS);
        // The client's block entity has the presentation with Lit set by finish, so the
        // presentation is synced.
        assertTrue(seen.getAddonPresentation().getBoolean("Lit"));
        Hall.client().player.closeContainer();
        hall.ticks(2);
        // Closing the screen calls leave after two ticks.
        assertEquals("leave", DICE.calls().getLast());
    }

    @Test
    void aMisbehavingAddonIsFaultedAndTheLeverRefused() throws InterruptedException {
        for (Dice dice : FAULTY) {
            // Machines go at x -4, -2, 0 and 2 on z 0, so they never touch the one at POS on z 1.
            BlockPos pos = new BlockPos(-4 + 2 * FAULTY.indexOf(dice), 0, 0);
            hall.place(hall.player, JapanesePachislotMod.SLOT_MACHINE_ITEM.get(), pos);
            hall.hold(hall.player, Items.AIR, 0);
            assertTrue(machine(pos).installAddon(dice.id()), dice.fault());
            playOneGame(pos);
            Hall.client().player.closeContainer();
            assertTrue(machine(pos).isAddonUnavailable(), dice.fault());
            // A faulted game counts no BIG.
            assertEquals(0, machine(pos).getBigCount(), dice.fault());
            // Clearing first makes UNAVAILABLE the only action-bar message checked for this addon.
            hall.player.actionBar.clear();
            sitAndPull(pos);
            assertEquals(List.of(UNAVAILABLE), texts(hall.player.actionBar), dice.fault());
            Hall.client().player.closeContainer();
        }
    }

    @Test
    void observersSeeTheAddonsPresentationOnTheScreenAndTheCabinet() {
        console("pachislot_machine install 0 0 1 j10test:dice");
        hall.ticks(2);
        DRAWN.clear();
        hall.use(hall.player, POS.above());
        GuiGraphics graphics = new GuiGraphics();
        Hall.client().screen.render(graphics, 0, 0, 0);
        // The screen draws the chance lamp and the symbol sprites in one frame.
        assertTrue(graphics.textures.containsAll(List.of(LAMP, SPRITES)), graphics.textures.toString());
        // The first drawn texture the texture manager holds is the recoloured skin, whose pixel at
        // the frame corner must be the green from the remap.
        var skin = graphics.textures.stream().map(Hall.client().getTextureManager()::getTexture).filter(t -> t != null).findFirst().orElseThrow();
        assertEquals(0xFF00FF00, skin.getPixels().getPixelRGBA(FRAME.x(), FRAME.y()));
        Hall.client().levelRenderer.renderLevel(0);
        // One level render draws the machine's screen and cabinet once each, both with the synced
        // Face.
        assertEquals(List.of("screen six", "cabinet six"), DRAWN);
    }

    @Test
    void theMedalExchangeShowsTheAddonsBrochure() {
        // The exchange sits one block west of the machine, so a click on its east half picks the
        // machine.
        BlockPos sand = new BlockPos(-1, 0, 1);
        hall.place(hall.player, JapanesePachislotMod.MEDAL_EXCHANGE_MACHINE_ITEM.get(), sand);
        hall.hold(hall.player, Items.AIR, 0);
        console("pachislot_machine install 0 0 1 j10test:dice");
        hall.ticks(2);
        hall.player.gameMode.useItemOn(hall.player, hall.level, hall.player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(sand.getX() + 0.8, 1.5, sand.getZ() + 1), Direction.SOUTH, sand.above(), false));
        BrochureScreen screen = assertInstanceOf(BrochureScreen.class, Hall.client().screen);
        // Record equality: the menu carries exactly the addon's brochure, not the default one.
        assertEquals(DICE.brochure(), screen.getMenu().content);
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, 0, 0, 0);
        assertTrue(String.join("", graphics.strings).contains("Aim for the six"), graphics.strings.toString());
        // The reel strips in the brochure are drawn with the addon's symbol sprites.
        assertTrue(graphics.textures.contains(SPRITES), graphics.textures.toString());
    }

    @Test
    void aSkinOnlyAddonKeepsTheBuiltInGameAndLosesARendererThatThrows() throws InterruptedException {
        assertTrue(machine().installAddon(SKIN.id()));
        playOneGame(POS);
        // Only initialize was called, since a built-in-game addon leaves start, stop and finish to
        // the machine.
        assertEquals(List.of("initialize"), SKIN.calls());
        // The game still completed and was counted.
        assertEquals(1, machine().getGameCount());
        DRAWN.clear();
        for (int frame = 0; frame < 2; frame++) Hall.client().screen.render(new GuiGraphics(), 0, 0, 0);
        // Two frames but one log entry: after throwing once, the renderer is no longer used.
        assertEquals(List.of("skin"), DRAWN);
    }
}
