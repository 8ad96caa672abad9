// Stand-in for Minecraft's KeyboardHandler (not the game's code): the host's keyboard input; passes keys to the open screen or to the key mappings.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.gui.screens.Screen;

public class KeyboardHandler {
    private final Minecraft minecraft;
    private final Set<Integer> held = new HashSet<>();

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * A key changed: action PRESS, REPEAT or RELEASE. With a screen open the screen gets it and
     * only releases reach the key mappings; without one the key mappings get it.
     */
    public void keyPress(long window, int key, int scanCode, int action, int modifiers) {
        boolean down = action != InputConstants.RELEASE;
        if (down) held.add(key);
        else held.remove(key);
        Screen screen = minecraft.screen;
        if (screen == null || !down) KeyMapping.set(InputConstants.getKey(key, scanCode), down);
        if (screen != null) {
            if (down) screen.keyPressed(key, scanCode, modifiers);
            else screen.keyReleased(key, scanCode, modifiers);
        }
    }

    /** A character was typed. */
    public void charTyped(long window, int codePoint, int modifiers) {
        if (minecraft.screen != null) minecraft.screen.charTyped((char) codePoint, modifiers);
    }

    public boolean isHeld(int key) {
        return held.contains(key);
    }
}
