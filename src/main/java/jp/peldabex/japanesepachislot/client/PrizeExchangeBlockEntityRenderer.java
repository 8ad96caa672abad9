/*
 * Draws the front of a prize block. Ordinary exchange blocks get a full-bright panel on their
 * FACING side: a dark frame, an inner panel, an item window, and a text area showing "PRIZE", the
 * required medal count and "MEDALS". The payout item is drawn flattened in front of the panel.
 * Buffet blocks go to renderBuffet instead, which draws a medal label and the payout item tilted
 * by tier, both lit by world light.
 */
package jp.peldabex.japanesepachislot.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import jp.peldabex.japanesepachislot.prize.PrizeBuffetBlock;
import jp.peldabex.japanesepachislot.prize.PrizeExchangeBlock;
import jp.peldabex.japanesepachislot.prize.PrizeExchangeBlockEntity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

public final class PrizeExchangeBlockEntityRenderer implements BlockEntityRenderer<PrizeExchangeBlockEntity> {
    private static final ResourceLocation WHITE = ResourceLocation.withDefaultNamespace("textures/block/white_concrete.png");
    private final Font font;
    private final ItemRenderer itemRenderer;

    public PrizeExchangeBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        this.font = context.getFont();
        this.itemRenderer = context.getItemRenderer();
    }

    @Override
    public void render(PrizeExchangeBlockEntity entity, float partialTick, PoseStack stack, MultiBufferSource buffer, int light, int overlay) {
        // Nothing is drawn before the entity has a level; both item draws below pass that level to
        // renderStatic.
        if (entity.getLevel() == null) {
            return;
        }
        if (entity.getBlockState().getBlock() instanceof PrizeBuffetBlock) {
            renderBuffet(entity, stack, buffer, light);
            return;
        }
        stack.pushPose();
        orientToFront(entity, stack);
        stack.pushPose();
        // At 0.0042 per unit, the 144-unit panel is about 0.605 blocks wide. Negative Y makes
        // panel y grow downward as text expects, and the −72 shift centers the panel on the face.
        stack.scale(0.0042F, -0.0042F, 0.0042F);
        stack.translate(-72.0F, -72.0F, 0.0F);
        Matrix4f matrix = stack.last().pose();
        // The rising z offsets (0, 0.02, 0.04) layer each fill over the one before, and text at
        // 0.2 sits above them all. The frame color has alpha 0xEE and the rest are opaque.
        fill(matrix, buffer, 0.0F, 0.0F, 144.0F, 144.0F, 0xEE101820, 0.0F, LightTexture.FULL_BRIGHT);
        fill(matrix, buffer, 5.0F, 5.0F, 134.0F, 134.0F, 0xFF243B48, 0.02F, LightTexture.FULL_BRIGHT);
        fill(matrix, buffer, 37.0F, 12.0F, 70.0F, 70.0F, 0xFF071017, 0.04F, LightTexture.FULL_BRIGHT);
        fill(matrix, buffer, 18.0F, 91.0F, 108.0F, 37.0F, 0xFF05090C, 0.04F, LightTexture.FULL_BRIGHT);
        text("PRIZE", 72.0F, 82.0F, 0xFFFFD94A, matrix, buffer, LightTexture.FULL_BRIGHT);
        text(Integer.toString(entity.requiredMedals()), 72.0F, 98.0F, 0xFFFF4050, matrix, buffer, LightTexture.FULL_BRIGHT);
        text("MEDALS", 72.0F, 114.0F, 0xFFFFD94A, matrix, buffer, LightTexture.FULL_BRIGHT);
        stack.popPose();
        ItemStack payout = entity.payoutTemplate();
        if (!payout.isEmpty()) {
            stack.pushPose();
            // The item sits 0.17 above the face center and 0.012 in front of it, and the 0.01
            // z-scale flattens it against the face.
            stack.translate(0.0F, 0.17F, 0.012F);
            stack.scale(0.43F, 0.43F, 0.01F);
            this.itemRenderer.renderStatic(payout, ItemDisplayContext.GUI, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, stack, buffer, entity.getLevel(), 0);
            stack.popPose();
        }
        stack.popPose();
    }

    private void renderBuffet(PrizeExchangeBlockEntity entity, PoseStack stack, MultiBufferSource buffer, int light) {
        stack.pushPose();
        stack.translate(0.5, 0.0, 0.5);
        // NORTH and any vertical value keep yaw 0.
        float yaw = switch (entity.getBlockState().getValue(PrizeExchangeBlock.FACING)) {
            case EAST -> -90.0F;
            case SOUTH -> 180.0F;
            case WEST -> 90.0F;
            default -> 0.0F;
        };
        stack.mulPose(Axis.YP.rotationDegrees(yaw));
        // Turning about the center and then moving back keeps the coordinates that follow
        // block-local, from 0 to 1.
        stack.translate(-0.5, 0.0, -0.5);

        stack.pushPose();
        stack.translate(0.5, 0.19, 0.061);
        stack.mulPose(Axis.YP.rotationDegrees(180.0F));
        // The required count is followed by the 枚 suffix.
        String medals = entity.requiredMedals() + "枚";
        // Limits the label to 0.72 blocks wide and at most 0.018 per font unit. A width of 30
        // gives 0.024, capped to 0.018 (0.54 wide), and a width of 60 gives 0.012 (0.72 wide).
        // Math.max keeps the divisor at least 1.
        float scale = Math.min(0.018F, 0.72F / Math.max(1, this.font.width(medals)));
        stack.scale(scale, -scale, scale);
        this.font.drawInBatch(medals, -this.font.width(medals) / 2.0F, -4.0F, 0xFF302211,
                false, stack.last().pose(), buffer, Font.DisplayMode.POLYGON_OFFSET, 0, light);
        stack.popPose();

        ItemStack payout = entity.payoutTemplate();
        if (!payout.isEmpty()) {
            // This cast holds because renderBuffet is only reached after render's instanceof
            // check.
            boolean upper = ((PrizeBuffetBlock) entity.getBlockState().getBlock()).isUpperTier();
            stack.pushPose();
            // The upper tier sits slightly lower and further back with a 45° tilt; the lower tier
            // tilts 67.5°.
            stack.translate(0.5, upper ? 0.619 : 0.638, upper ? 0.478 : 0.500);
            stack.mulPose(Axis.YP.rotationDegrees(180.0F));
            stack.mulPose(Axis.XP.rotationDegrees(upper ? -45.0F : -67.5F));
            stack.scale(0.56F, 0.56F, 0.015F);
            this.itemRenderer.renderStatic(payout, ItemDisplayContext.GUI, light,
                    OverlayTexture.NO_OVERLAY, stack, buffer, entity.getLevel(), 0);
            stack.popPose();
        }
        stack.popPose();
    }

    /**
     * Moves the origin to the center of the facing face, 0.002 outside the block, and turns it so
     * the panel faces outward. Vertical values fall to the NORTH layout.
     */
    private void orientToFront(PrizeExchangeBlockEntity entity, PoseStack stack) {
        switch (entity.getBlockState().getValue(PrizeExchangeBlock.FACING)) {
            case EAST -> {
                stack.translate(1.002, 0.5, 0.5);
                stack.mulPose(Axis.YP.rotationDegrees(90.0F));
            }
            case SOUTH -> stack.translate(0.5, 0.5, 1.002);
            case WEST -> {
                stack.translate(-0.002, 0.5, 0.5);
                stack.mulPose(Axis.YP.rotationDegrees(-90.0F));
            }
            case NORTH -> {
                stack.translate(0.5, 0.5, -0.002);
                stack.mulPose(Axis.YP.rotationDegrees(180.0F));
            }
            default -> {
                stack.translate(0.5, 0.5, -0.002);
                stack.mulPose(Axis.YP.rotationDegrees(180.0F));
            }
        }
    }

    private void text(String value, float x, float y, int color, Matrix4f matrix, MultiBufferSource buffer, int light) {
        // Works on a copy so the shared panel matrix is not shifted; the 0.2 z offset puts the
        // text in front of every fill.
        Matrix4f textMatrix = new Matrix4f(matrix).translate(0.0F, 0.0F, 0.2F);
        this.font.drawInBatch(value, x - this.font.width(value) / 2.0F, y, color,
                false, textMatrix, buffer, Font.DisplayMode.POLYGON_OFFSET, 0, light);
    }

    private static void fill(Matrix4f matrix, MultiBufferSource buffer, float x, float y,
                             float width, float height, int color, float z, int light) {
        // Vertices go in panel-space order: bottom-left, bottom-right, top-right, top-left. All
        // share the +Z normal.
        VertexConsumer vertices = buffer.getBuffer(RenderType.entityCutoutNoCull(WHITE));
        vertices.addVertex(matrix, x, y + height, z).setColor(color).setUv(0.0F, 1.0F)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0.0F, 0.0F, 1.0F);
        vertices.addVertex(matrix, x + width, y + height, z).setColor(color).setUv(1.0F, 1.0F)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0.0F, 0.0F, 1.0F);
        vertices.addVertex(matrix, x + width, y, z).setColor(color).setUv(1.0F, 0.0F)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0.0F, 0.0F, 1.0F);
        vertices.addVertex(matrix, x, y, z).setColor(color).setUv(0.0F, 0.0F)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0.0F, 0.0F, 1.0F);
    }
}
