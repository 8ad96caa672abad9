// Stand-in for Minecraft's StringTag (not the game's code): an immutable NBT string value.
package net.minecraft.nbt;

public final class StringTag implements Tag {
    private final String value;

    private StringTag(String value) {
        this.value = value;
    }

    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }

    public String getAsString() {
        return value;
    }

    @Override
    public StringTag copy() {
        return this;
    }

    @Override
    public int sizeInBytes() {
        return 36 + 2 * value.length();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringTag other && value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        // Quotes the value without escaping, unlike the game, which escapes quotes and backslashes
        // inside it.
        return "\"" + value + "\"";
    }
}
