/*
 * Draws a small guide brochure on a stand above a medal exchange block, but only when
 * BrochureMenu.rightMachine finds a neighbouring slot machine that has a brochure. The pose is
 * turned by the block's FACING, moved up and out, then scaled down and flipped so y grows downward
 * like screen text. Colored quads from fill and one text label are then stacked at rising z
 * offsets, so each later layer sits in front of the earlier ones. Every quad uses the same white
 * texture, so each one's color comes only from its vertex color.
 */
package jp.peldabex.japanesepachislot.brochure;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import jp.peldabex.japanesepachislot.exchange.MedalExchangeBlock;
import jp.peldabex.japanesepachislot.exchange.MedalExchangeBlockEntity;
import jp.peldabex.japanesepachislot.slot.SlotMachineBlockEntity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

public final class SandBrochureRenderer implements BlockEntityRenderer<MedalExchangeBlockEntity> {
    /**
     * A plain white texture lets the vertex color tint each quad to its exact color.
     */
    private static final ResourceLocation PAPER = ResourceLocation.withDefaultNamespace("textures/block/white_concrete.png");
    private final Font font;

    public SandBrochureRenderer(BlockEntityRendererProvider.Context context) {
        this.font = context.getFont();
    }

    @Override
    public boolean shouldRenderOffScreen(MedalExchangeBlockEntity be) {
        // Returns true so the stand keeps drawing when the base block itself leaves the view,
        // since the panel floats above it.
        return true;
    }

    @Override
    public AABB getRenderBoundingBox(MedalExchangeBlockEntity be) {
        // Covers the block and the one above it (y 0 to 2), padded by 0.02; after scaling, the
        // drawn panel spans about y 1.25 to 1.84.
        return new AABB(be.getBlockPos()).expandTowards(0, 1, 0).inflate(0.02);
    }

    @Override
    public void render(MedalExchangeBlockEntity sand, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        // Without a level the neighbouring machine cannot be looked up.
        if (sand.getLevel() == null) return;
        BlockPos machine = BrochureMenu.rightMachine(sand.getLevel(), sand.getBlockPos());
        // Nothing is drawn unless the neighbour is a slot machine that has a brochure.
        if (machine == null || !(sand.getLevel().getBlockEntity(machine) instanceof SlotMachineBlockEntity slot) || slot.getBrochure() == null) return;

        pose.pushPose();
        // Moving to the block centre first makes the facing rotation pivot about the middle of the
        // block.
        pose.translate(0.5, 0.0, 0.5);
        // NORTH is the base layout, and the other facings turn it by quarter turns; any other
        // value falls back to 0.
        float rot = switch (sand.getBlockState().getValue(MedalExchangeBlock.FACING)) {
            case NORTH -> 0;
            case EAST -> -90f;
            case SOUTH -> 180f;
            case WEST -> 90f;
            default -> 0;
        };
        pose.mulPose(Axis.YP.rotationDegrees(rot));
        // This offset is in the rotated frame, so the panel always sits 1.72 up and 0.405 toward
        // one side of the block centre relative to its facing.
        pose.translate(-0.26, 1.72, -0.405);
        pose.mulPose(Axis.YP.rotationDegrees(180));
        // One unit is 0.004 blocks, so the 66-unit backing is 0.264 blocks wide; the negative y
        // makes y grow downward, as Font drawing expects.
        pose.scale(0.004f, -0.004f, 0.004f);
        Matrix4f pm = pose.last().pose();
        // Layers by z: backing 0, paper 0.03, header 0.06, strips 0.07, marks and text 0.09, clips
        // 0.12. The backing extends 3 units past the paper on every side, forming a dark border.
        fill(pm, buffers, -33, -22, 66, 140, 0xFF353535, 0.000f, light);
        fill(pm, buffers, -30, -19, 60, 134, 0xFFFFF4DC, 0.030f, light);
        fill(pm, buffers, -26, -15, 52, 17, 0xFF23523A, 0.060f, light);
        // The matrix is copied so this z translate does not change pm, which the later fills still
        // use.
        font.drawInBatch("GUIDE", -15, -10, 0xFFFFE29B, false, new Matrix4f(pm).translate(0, 0, 0.090f), buffers, Font.DisplayMode.NORMAL, 0, light);
        // Three columns 18 units apart; column 2, for example, runs from x 11 to 26.
        for (int strip = 0; strip < 3; strip++) {
            fill(pm, buffers, -25 + strip * 18, 8, 15, 70, 0xFFFFFFFF, 0.070f, light);
            for (int i = 0; i < 7; i++) {
                // Seven marks per column cycle red, green and yellow by i % 3, so marks 0, 3 and 6
                // are red.
                fill(pm, buffers, -22 + strip * 18, 12 + i * 9, 9, 5, i % 3 == 0 ? 0xFFB53929 : i % 3 == 1 ? 0xFF67A542 : 0xFFCAAD48, 0.090f, light);
            }
        }
        // Four text-like lines at y 86, 92, 98 and 104, each 5 units shorter: widths 48, 43, 38
        // and 33.
        for (int i = 0; i < 4; i++) fill(pm, buffers, -24, 86 + i * 6, 48 - i * 5, 2, 0xFF77776A, 0.090f, light);
        // Two matching clips run from y -29 to -9, above the paper's top edge; the second (x 15 to
        // 22) mirrors this one (x -22 to -15).
        fill(pm, buffers, -22, -29, 7, 20, 0xFF9EABB4, 0.120f, light);
        fill(pm, buffers, 15, -29, 7, 20, 0xFF9EABB4, 0.120f, light);
        pose.popPose();
    }

    private static void fill(Matrix4f pm, MultiBufferSource buffers, float x, float y, float w, float h, int color, float z, int light) {
        // The buffer is fetched on every call, and the no-cull render type keeps the quad visible
        // from both sides. Each quad takes the full texture (UV 0 to 1), no overlay, the block's
        // light and a +z normal.
        VertexConsumer b = buffers.getBuffer(RenderType.entityCutoutNoCull(PAPER));
        b.addVertex(pm, x, y + h, z).setColor(color).setUv(0, 1).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0, 0, 1);
        b.addVertex(pm, x + w, y + h, z).setColor(color).setUv(1, 1).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0, 0, 1);
        b.addVertex(pm, x + w, y, z).setColor(color).setUv(1, 0).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0, 0, 1);
        b.addVertex(pm, x, y, z).setColor(color).setUv(0, 0).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0, 0, 1);
    }
}
