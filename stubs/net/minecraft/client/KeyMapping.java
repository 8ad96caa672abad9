// Stand-in for Minecraft's KeyMapping (not the game's code): a named, rebindable key with a category, a default key and a down state.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.neoforge.client.settings.IKeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    private final String name;
    private final String category;
    private final InputConstants.Key defaultKey;
    private final IKeyConflictContext keyConflictContext;
    private InputConstants.Key key;
    private boolean isDown;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this(name, KeyConflictContext.UNIVERSAL, type, keyCode, category);
    }

    public KeyMapping(String name, IKeyConflictContext keyConflictContext, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.keyConflictContext = keyConflictContext;
        this.defaultKey = type.getOrCreate(keyCode);
        this.key = defaultKey;
        ALL.put(name, this);
    }

    /** Sets the down state of every mapping bound to the key. */
    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : ALL.values()) {
            if (mapping.key.equals(key)) mapping.setDown(down);
        }
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public InputConstants.Key getDefaultKey() {
        return defaultKey;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    /** A keyboard event matches by key code, or by scan code when the key code is unknown. */
    public boolean matches(int keyCode, int scanCode) {
        return key.equals(InputConstants.getKey(keyCode, scanCode));
    }

    /** Down only while held and while its conflict context is in effect. */
    public boolean isDown() {
        return isDown && keyConflictContext.isActive();
    }

    public void setDown(boolean down) {
        this.isDown = down;
    }
}
