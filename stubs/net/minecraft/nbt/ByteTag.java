// Stand-in for Minecraft's ByteTag (not the game's code): an immutable NBT byte value.
package net.minecraft.nbt;

public final class ByteTag implements Tag {
    private final byte value;

    private ByteTag(byte value) {
        this.value = value;
    }

    /**
     * Each call makes a new tag, unlike the game, which hands out cached instances.
     */
    public static ByteTag valueOf(byte value) {
        return new ByteTag(value);
    }

    public byte getAsByte() {
        return value;
    }

    @Override
    public ByteTag copy() {
        return this;
    }

    @Override
    public int sizeInBytes() {
        return 9;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ByteTag other && value == other.value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return value + "b";
    }
}
