package jp.peldabex.japanesepachislot.decoration;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import jp.peldabex.japanesepachislot.JapanesePachislotMod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps the profile of the player who placed the visitor flag, whose face the flag shows.
 */
public final class VisitorFlagEntity extends BlockEntity {
    private @Nullable GameProfile owner;

    public VisitorFlagEntity(BlockPos pos, BlockState state) { super(JapanesePachislotMod.VISITOR_FLAG_ENTITY.get(), pos, state); }

    /** Null until a player places the flag; the renderer then shows the default skin. */
    public @Nullable GameProfile owner() { return owner; }

    public void setOwner(GameProfile profile) {
        owner = profile;
        setChanged();
        // Clients draw the owner's face, so the change is sent at once.
        if (level != null && !level.isClientSide()) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (owner != null) { tag.putString("OwnerId", owner.getId().toString()); tag.putString("OwnerName", owner.getName()); }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A malformed id leaves the flag without an owner instead of failing the load.
        UUID id = null;
        try { if (tag.contains("OwnerId")) id = UUID.fromString(tag.getString("OwnerId")); } catch (IllegalArgumentException ignored) { }
        owner = id == null ? null : new GameProfile(id, tag.getString("OwnerName"));
    }

    /**
     * Clients receive the owner with the rest of the saved data.
     */
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return saveWithoutMetadata(registries); }
    @Override public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
}
