// Stand-in for Minecraft's Tag (not the game's code): the common face of the NBT value types.
package net.minecraft.nbt;

public interface Tag {
    /** A deep copy: changing the copy never changes this tag. */
    Tag copy();

    /** Estimated memory use in bytes: an 8-byte object header plus the payload and its bookkeeping. */
    int sizeInBytes();
}
