// Stand-in for Minecraft's IntTag (not the game's code): an immutable NBT int value.
package net.minecraft.nbt;

public final class IntTag implements Tag {
    private final int value;

    private IntTag(int value) {
        this.value = value;
    }

    /**
     * Each call makes a new tag, unlike the game, which caches small values.
     */
    public static IntTag valueOf(int value) {
        return new IntTag(value);
    }

    public int getAsInt() {
        return value;
    }

    @Override
    public IntTag copy() {
        return this;
    }

    @Override
    public int sizeInBytes() {
        return 12;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntTag other && value == other.value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
