package jp.peldabex.japanesepachislot.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.world.entity.decoration.PaintingVariant;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Entrance sign hung on a wall like a painting; the vanilla painting renderer draws it.
 */
public final class EntranceSignEntity extends Painting {
    public EntranceSignEntity(EntityType<? extends EntranceSignEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Sets the position, then the variant, then the direction. The direction comes last because
     * it fits the bounding box to the variant's size.
     */
    public void attach(BlockPos pos, Direction face, Holder<PaintingVariant> variant) {
        this.pos = pos;
        setVariant(variant);
        setDirection(face);
    }

    /**
     * The sign's own item rather than a painting. Variant entrance_X belongs to item
     * entrance_sign_X, the pairs JapanesePachislotMod registers; an unknown variant gives air.
     */
    @Override
    public ItemStack getPickResult() {
        ResourceLocation variant = getVariant().unwrapKey().map(key -> key.location()).orElse(null);
        if (variant == null || !variant.getPath().startsWith("entrance_")) return ItemStack.EMPTY;
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath(variant.getNamespace(),
                "entrance_sign_" + variant.getPath().substring("entrance_".length()))));
    }

    /** A broken sign drops its own item, except for a player with infinite materials. */
    @Override
    public void dropItem(@Nullable Entity breaker) {
        level().playSound(null, blockPosition(), SoundEvents.PAINTING_BREAK, SoundSource.BLOCKS, 1.0F, 1.0F);
        if (breaker instanceof Player player && player.hasInfiniteMaterials()) return;
        ItemStack stack = getPickResult();
        if (stack.isEmpty()) return;
        ItemEntity drop = new ItemEntity(level(), getX(), getY(), getZ(), stack);
        drop.setDefaultPickUpDelay();
        level().addFreshEntity(drop);
    }
}
