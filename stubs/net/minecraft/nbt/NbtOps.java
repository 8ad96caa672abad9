// Stand-in for Minecraft's NbtOps (not the game's code): lets codecs write and read NBT tags (ints and strings).
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    public Tag createInt(int value) {
        return IntTag.valueOf(value);
    }

    @Override
    public DataResult<Integer> getIntValue(Tag input) {
        // Only an IntTag reads as an int here, while the game accepts any numeric tag.
        return input instanceof IntTag tag ? DataResult.success(tag.getAsInt()) : DataResult.error(() -> "Not an int: " + input);
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag tag ? DataResult.success(tag.getAsString()) : DataResult.error(() -> "Not a string: " + input);
    }
}
