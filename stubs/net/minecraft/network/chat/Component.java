// Stand-in for Minecraft's Component (not the game's code): literal and translatable chat text, resolved through the lang files.
package net.minecraft.network.chat;

import java.util.List;

public interface Component extends FormattedText {
    /** The text of this component and its siblings, translated through {@link net.minecraft.locale.Language}. */
    @Override
    String getString();

    List<Component> getSiblings();

    MutableComponent copy();

    static MutableComponent literal(String text) {
        return MutableComponent.literal(text);
    }

    static MutableComponent translatable(String key) {
        return MutableComponent.translatable(key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.translatable(key, args);
    }

    static MutableComponent empty() {
        return MutableComponent.literal("");
    }
}
