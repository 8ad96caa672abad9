/*
 * Draws a wall sign `width` blocks wide as a gray concrete slab 1/16 deep, with a width-specific
 * texture on its front. The model turns about the block center by FACING. In local space the slab
 * runs from x = 1 − width to 1, so it extends width − 1 blocks past the owning block.
 */
package jp.peldabex.japanesepachislot.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import jp.peldabex.japanesepachislot.decoration.PrizeSignBlock;
import jp.peldabex.japanesepachislot.decoration.PrizeSignBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

public final class PrizeSignRenderer implements BlockEntityRenderer<PrizeSignBlockEntity> {
    public PrizeSignRenderer(BlockEntityRendererProvider.Context ignored) {
    }

    @Override
    public AABB getRenderBoundingBox(PrizeSignBlockEntity blockEntity) {
        // Inflating by 3 in every direction keeps a slab up to four blocks wide inside the render
        // box of its owning block.
        return new AABB(blockEntity.getBlockPos()).inflate(3.0);
    }

    @Override
    public void render(PrizeSignBlockEntity blockEntity, float partialTicks, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        int width = ((PrizeSignBlock) blockEntity.getBlockState().getBlock()).width;
        Direction facing = blockEntity.getBlockState().getValue(PrizeSignBlock.FACING);
        float yaw = switch (facing) {
            case EAST -> -90.0F;
            case SOUTH -> 180.0F;
            case WEST -> 90.0F;
            default -> 0.0F;
        };
        pose.pushPose();
        pose.translate(0.5, 0.0, 0.5);
        pose.mulPose(Axis.YP.rotationDegrees(yaw));
        pose.translate(-0.5, 0.0, -0.5);

        // Width 3, for example, gives minX −2.
        float minX = 1 - width;
        float maxX = 1.0F;
        float minZ = 1.0F - 0.0625F;
        float maxZ = 1.0F;
        VertexConsumer concrete = buffers.getBuffer(RenderType.entityCutoutNoCull(
                ResourceLocation.withDefaultNamespace("textures/block/gray_concrete.png")));
        // Concrete covers the back, both ends, the top and the bottom, leaving the front at minZ
        // for the sign texture.
        quad(concrete, pose, new float[][]{{maxX, 0, maxZ}, {maxX, 1, maxZ}, {minX, 1, maxZ}, {minX, 0, maxZ}}, light);
        quad(concrete, pose, new float[][]{{minX, 0, maxZ}, {minX, 1, maxZ}, {minX, 1, minZ}, {minX, 0, minZ}}, light);
        quad(concrete, pose, new float[][]{{maxX, 0, minZ}, {maxX, 1, minZ}, {maxX, 1, maxZ}, {maxX, 0, maxZ}}, light);
        quad(concrete, pose, new float[][]{{minX, 1, minZ}, {minX, 1, maxZ}, {maxX, 1, maxZ}, {maxX, 1, minZ}}, light);
        quad(concrete, pose, new float[][]{{minX, 0, maxZ}, {minX, 0, minZ}, {maxX, 0, minZ}, {maxX, 0, maxZ}}, light);

        VertexConsumer sign = buffers.getBuffer(RenderType.entityCutoutNoCull(ResourceLocation.fromNamespaceAndPath(
                "japanese_pachislot", "textures/block/prize_sign_" + width + ".png")));
        // The whole texture stretches across the full front face.
        quad(sign, pose, new float[][]{{maxX, 0, minZ}, {maxX, 1, minZ}, {minX, 1, minZ}, {minX, 0, minZ}}, light);
        pose.popPose();
    }

    /**
     * Vertices are white so the texture shows unchanged. Every face gets the normal (0,0,−1),
     * turned by the current pose.
     */
    private static void quad(VertexConsumer vertices, PoseStack pose, float[][] p, int light) {
        Matrix4f matrix = pose.last().pose();
        for (int i = 0; i < 4; i++) {
            vertices.addVertex(matrix, p[i][0], p[i][1], p[i][2]).setColor(-1)
                    .setUv(i < 2 ? 0 : 1, i == 0 || i == 3 ? 1 : 0).setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(light).setNormal(pose.last(), 0, 0, -1);
        }
    }
}
