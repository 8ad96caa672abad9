// Stand-in for Minecraft's MouseHandler (not the game's code): the host's mouse input; moves the cursor, keeps the button state and passes clicks to the open screen.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.Screen;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private boolean isLeftPressed;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The cursor moved; positions are in screen (GUI) coordinates. */
    public void onMove(long window, double x, double y) {
        this.xpos = x;
        this.ypos = y;
    }

    /** A mouse button changed: action PRESS or RELEASE. The open screen gets the click, else the key mappings do. */
    public void onPress(long window, int button, int action, int modifiers) {
        boolean down = action == InputConstants.PRESS;
        if (button == InputConstants.MOUSE_BUTTON_LEFT) isLeftPressed = down;
        Screen screen = minecraft.screen;
        if (screen == null || !down) KeyMapping.set(InputConstants.Type.MOUSE.getOrCreate(button), down);
        if (screen != null) {
            if (down) screen.mouseClicked(xpos, ypos, button);
            else screen.mouseReleased(xpos, ypos, button);
        }
    }

    /** The wheel turned over the open screen. */
    public void onScroll(long window, double xOffset, double yOffset) {
        if (minecraft.screen != null) minecraft.screen.mouseScrolled(xpos, ypos, xOffset, yOffset);
    }

    public boolean isLeftPressed() {
        return isLeftPressed;
    }
}
