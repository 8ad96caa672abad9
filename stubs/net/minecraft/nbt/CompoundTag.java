// Stand-in for Minecraft's CompoundTag (not the game's code): named NBT values with typed access, deep copy and size accounting.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import org.jetbrains.annotations.Nullable;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public @Nullable Tag put(String key, Tag value) {
        if (value == null) throw new NullPointerException("Null tag for " + key);
        return tags.put(key, value);
    }

    public @Nullable Tag get(String key) {
        return tags.get(key);
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public void putInt(String key, int value) {
        tags.put(key, IntTag.valueOf(value));
    }

    public void putLong(String key, long value) {
        tags.put(key, LongTag.valueOf(value));
    }

    public void putBoolean(String key, boolean value) {
        tags.put(key, ByteTag.valueOf((byte) (value ? 1 : 0)));
    }

    public void putString(String key, String value) {
        tags.put(key, StringTag.valueOf(value));
    }

    public void putIntArray(String key, int[] value) {
        tags.put(key, new IntArrayTag(value));
    }

    // Typed reads give the type's empty value when the key is missing or holds another type.
    public int getInt(String key) {
        return tags.get(key) instanceof IntTag t ? t.getAsInt() : 0;
    }

    public long getLong(String key) {
        return tags.get(key) instanceof LongTag t ? t.getAsLong() : 0L;
    }

    public boolean getBoolean(String key) {
        return tags.get(key) instanceof ByteTag t && t.getAsByte() != 0;
    }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag t ? t.getAsString() : "";
    }

    public int[] getIntArray(String key) {
        return tags.get(key) instanceof IntArrayTag t ? t.getAsIntArray() : new int[0];
    }

    /** The stored compound, or a new empty one that is not attached to this tag. */
    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag t ? t : new CompoundTag();
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, value) -> copy.tags.put(key, value.copy()));
        return copy;
    }

    /** 48 for the map, then per entry 64 for its node and key string, two bytes per key char, and the value. */
    @Override
    public int sizeInBytes() {
        int size = 48;
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            size += 64 + 2 * entry.getKey().length() + entry.getValue().sizeInBytes();
        }
        return size;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag other && tags.equals(other.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        return tags.toString();
    }
}
