// Stand-in for Minecraft's LongTag (not the game's code): an immutable NBT long value.
package net.minecraft.nbt;

public final class LongTag implements Tag {
    private final long value;

    private LongTag(long value) {
        this.value = value;
    }

    /**
     * Each call makes a new tag, unlike the game, which caches small values.
     */
    public static LongTag valueOf(long value) {
        return new LongTag(value);
    }

    public long getAsLong() {
        return value;
    }

    @Override
    public LongTag copy() {
        return this;
    }

    @Override
    public int sizeInBytes() {
        return 16;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LongTag other && value == other.value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public String toString() {
        return value + "L";
    }
}
