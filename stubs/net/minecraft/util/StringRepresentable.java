// Stand-in for Minecraft's StringRepresentable (not the game's code): a value with a serialized name (enum property values).
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
