package jp.peldabex.japanesepachislot.decoration;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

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
        if (owner == null) return;
        tag.putString("OwnerId", owner.getId().toString());
        tag.putString("OwnerName", owner.getName());
        // The properties (the skin's "textures" among them), one small tag each, so the face is kept.
        CompoundTag properties = new CompoundTag();
        for (Property property : owner.getProperties().values()) {
            CompoundTag entry = new CompoundTag();
            entry.putString("Name", property.name());
            entry.putString("Value", property.value());
            if (property.signature() != null) entry.putString("Signature", property.signature());
            properties.put(String.valueOf(properties.getAllKeys().size()), entry);
        }
        tag.put("OwnerProperties", properties);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A malformed id leaves the flag without an owner instead of failing the load.
        UUID id = null;
        try { if (tag.contains("OwnerId")) id = UUID.fromString(tag.getString("OwnerId")); } catch (IllegalArgumentException ignored) { }
        owner = id == null ? null : new GameProfile(id, tag.getString("OwnerName"));
        if (owner == null) return;
        CompoundTag properties = tag.getCompound("OwnerProperties");
        for (String key : properties.getAllKeys()) {
            CompoundTag entry = properties.getCompound(key);
            owner.getProperties().put(entry.getString("Name"), new Property(entry.getString("Name"), entry.getString("Value"),
                    entry.contains("Signature") ? entry.getString("Signature") : null));
        }
    }

    /**
     * Clients receive the owner with the rest of the saved data.
     */
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return saveWithoutMetadata(registries); }
    @Override public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
}
