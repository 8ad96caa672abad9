// Stand-in for Minecraft's DataComponentType (not the game's code): a typed key for item data, with its save and network codecs.
package net.minecraft.core.component;

import java.util.function.Function;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import org.jetbrains.annotations.Nullable;

public final class DataComponentType<T> {
    @Nullable private final Codec<T> codec;
    @Nullable private final StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;
    @Nullable private final Function<T, Tag> toTag;
    @Nullable private final Function<Tag, T> fromTag;

    private DataComponentType(Builder<T> builder) {
        this.codec = builder.codec;
        this.streamCodec = builder.streamCodec;
        this.toTag = builder.toTag;
        this.fromTag = builder.fromTag;
    }

    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    @Nullable
    public Codec<T> codec() {
        return codec;
    }

    @Nullable
    public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() {
        return streamCodec;
    }

    /** Whether values of this type are written when a stack is saved. */
    public boolean isTransient() {
        return codec == null && toTag == null;
    }

    /** Writes a value as NBT through the type's codec. */
    public Tag encode(T value) {
        if (toTag != null) return toTag.apply(value);
        if (codec == null) throw new IllegalStateException("component type has no codec");
        return codec.encodeStart(NbtOps.INSTANCE, value).getOrThrow();
    }

    /** Reads a value from NBT through the type's codec. */
    public T decode(Tag tag) {
        if (fromTag != null) return fromTag.apply(tag);
        if (codec == null) throw new IllegalStateException("component type has no codec");
        return codec.parse(NbtOps.INSTANCE, tag).getOrThrow();
    }

    @Override
    public String toString() {
        var id = net.minecraft.core.registries.BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this);
        return id == null ? "unregistered data component type" : id.toString();
    }

    public static final class Builder<T> {
        @Nullable private Codec<T> codec;
        @Nullable private StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;
        @Nullable private Function<T, Tag> toTag;
        @Nullable private Function<Tag, T> fromTag;

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            this.streamCodec = streamCodec;
            return this;
        }

        /** The stand-in's own vanilla components save through these instead of a codec. */
        Builder<T> nbt(Function<T, Tag> toTag, Function<Tag, T> fromTag) {
            this.toTag = toTag;
            this.fromTag = fromTag;
            return this;
        }

        public DataComponentType<T> build() {
            return new DataComponentType<>(this);
        }
    }
}
