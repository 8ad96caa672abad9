/*
 * Places a sign entity with a fixed painting variant on the side face of the clicked block, the
 * way a painting is hung. The constructor turns the variant id into a registry key. useOn checks
 * the face and permissions, looks the key up in the level's registry, and attaches a new entity in
 * front of the face. Only the server adds that entity to the world.
 */
package jp.peldabex.japanesepachislot.item;

import java.util.List;

import jp.peldabex.japanesepachislot.JapanesePachislotMod;
import jp.peldabex.japanesepachislot.decoration.EntranceSignEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.PaintingVariant;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;

/**
 * Places an entrance sign entity on the clicked wall face, like a painting.
 */
public final class EntranceSignItem extends Item {
    private final ResourceKey<PaintingVariant> variant;
    /**
     * In this class, width and height are only read by the tooltip, which passes height before
     * width.
     */
    private final int width;
    private final int height;

    public EntranceSignItem(Properties properties, String variantId, int width, int height) {
        super(properties);
        this.width = width;
        this.height = height;
        this.variant = ResourceKey.create(Registries.PAINTING_VARIANT,
                ResourceLocation.fromNamespaceAndPath("japanese_pachislot", variantId));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        Level level = context.getLevel();
        Direction face = context.getClickedFace();
        BlockPos support = context.getClickedPos();
        // The entity goes in the block space in front of the clicked face; interaction permission
        // is checked on the clicked block and item use on that front space.
        BlockPos anchor = support.relative(face);
        ItemStack stack = context.getItemInHand();
        if (face.getAxis().isVertical() || player == null || player.isSpectator()
                || !level.mayInteract(player, support)
                || !player.mayUseItemAt(anchor, face, stack)) {
            return InteractionResult.FAIL;
        }

        Holder.Reference<PaintingVariant> holder = level.registryAccess()
                .registryOrThrow(Registries.PAINTING_VARIANT)
                .getHolder(variant).orElse(null);
        // A variant absent from this level's registry makes placement fail instead of creating a
        // sign with no variant.
        if (holder == null) return InteractionResult.FAIL;
        EntranceSignEntity sign = new EntranceSignEntity(
                JapanesePachislotMod.ENTRANCE_SIGN_ENTITY.get(), level);
        sign.attach(anchor, face, holder);
        // survives() is checked on both sides, so the client predicts the same success or failure
        // the server will reach.
        if (!sign.survives()) return InteractionResult.FAIL;
        if (!level.isClientSide()) {
            // Only the server spawns the entity, plays the sound, emits the place event and takes
            // the item; a failed spawn keeps the item.
            if (!level.addFreshEntity(sign)) return InteractionResult.FAIL;
            sign.playPlacementSound();
            level.gameEvent(player, GameEvent.ENTITY_PLACE, sign.position());
            if (!player.hasInfiniteMaterials()) stack.shrink(1);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
            List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.japanese_pachislot.entrance_sign",
                height, width));
    }
}
