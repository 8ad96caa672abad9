// Stand-in for Minecraft's Minecraft (not the game's code): the single client of the in-JVM game; its level, player, screen, input and sound, and the client tick.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.sounds.SoundManager;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    /** The GUI-scaled window size screens are laid out in. */
    private static final int GUI_WIDTH = 640;
    private static final int GUI_HEIGHT = 360;
    private static final Minecraft INSTANCE = new Minecraft();

    @Nullable public ClientLevel level;
    @Nullable public LocalPlayer player;
    @Nullable public MultiPlayerGameMode gameMode;
    @Nullable public Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final LevelRenderer levelRenderer = new LevelRenderer(this);
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final SkinManager skinManager = new SkinManager();
    private final ItemRenderer itemRenderer = new ItemRenderer();

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Closes the old screen (its removed()) and opens the new one, laid out at the GUI size. */
    public void setScreen(@Nullable Screen screen) {
        Screen old = this.screen;
        this.screen = screen;
        if (old != null && old != screen) old.removed();
        if (screen != null) screen.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    /**
     * One client tick: the open screen, the client level's block entity tickers, the sounds, then
     * ClientTickEvent.Post on the game bus.
     */
    public void tick() {
        if (screen != null) screen.tick();
        if (level != null) level.tickBlockEntities();
        soundManager.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Leaves the game: no screen, level, player or game mode; every sound stopped. */
    public void disconnect() {
        setScreen(null);
        level = null;
        player = null;
        gameMode = null;
        soundManager.stop();
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public SkinManager getSkinManager() {
        return skinManager;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }
}
