/*
 * Draws a triangular pennant for any nonzero kind into the caller's buffers under the caller's
 * current pose. draw shifts and turns the pose, then emits a front triangle, a back triangle and a
 * small pole quad. The vertex helper fills every attribute the entity render type expects. Each
 * texture gets its own cutout, no-cull buffer, and the pose push is matched by a pop, so the
 * caller's transform is left as it was.
 */
package jp.peldabex.japanesepachislot.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/** 三角フラグ（新台／おすすめ）の表面・裏面と白い支柱を描く。 */
public final class TriangleFlagDrawing {
    private static final ResourceLocation NEW =
            ResourceLocation.fromNamespaceAndPath("japanese_pachislot", "textures/item/triangle_flag_new.png");
    private static final ResourceLocation RECOMMENDED =
            ResourceLocation.fromNamespaceAndPath("japanese_pachislot", "textures/item/triangle_flag_recommended.png");
    private static final ResourceLocation WHITE =
            ResourceLocation.withDefaultNamespace("textures/block/white_concrete.png");

    private TriangleFlagDrawing() {
    }

    /** kind: 0 はフラグなし、1 は新台、それ以外はおすすめ。 */
    public static void draw(int kind, PoseStack pose, MultiBufferSource buffers, int light) {
        if (kind == 0) {
            return; // フラグなし
        }
        // The kind 0 return happens before this push, so the stack stays balanced on every path.
        pose.pushPose();
        pose.translate(15.7, 8.0, 0.18);
        pose.mulPose(Axis.YP.rotationDegrees(-90.0F));
        Matrix4f matrix = pose.last().pose();
        // 表と裏は別テクスチャなので面ごとに描き替える
        VertexConsumer front = buffers.getBuffer(
                RenderType.entityCutoutNoCull(kind == 1 ? NEW : RECOMMENDED));
        // Four vertices make a quad, and repeating the third corner collapses it into the triangle
        // (0,0), (8,0), (8,-8), set 0.018 in front of the flag plane.
        vertex(front, matrix, 0.0F, 0.0F, 0.018F, 0.0F, 1.0F, -1, light);
        vertex(front, matrix, 8.0F, 0.0F, 0.018F, 1.0F, 1.0F, -1, light);
        vertex(front, matrix, 8.0F, -8.0F, 0.018F, 1.0F, 0.0F, -1, light);
        vertex(front, matrix, 8.0F, -8.0F, 0.018F, 1.0F, 0.0F, -1, light);
        VertexConsumer back = buffers.getBuffer(RenderType.entityCutoutNoCull(ResourceLocation.fromNamespaceAndPath(
                "japanese_pachislot",
                kind == 1 ? "textures/item/triangle_flag_new_back.png" : "textures/item/triangle_flag_recommended_back.png")));
        // The back triangle sits 0.018 behind the plane with its vertex order reversed and u
        // mirrored (u 1 at x 0, u 0 at x 8), so its texture reads correctly from behind.
        vertex(back, matrix, 8.0F, -8.0F, -0.018F, 0.0F, 0.0F, -1, light);
        vertex(back, matrix, 8.0F, 0.0F, -0.018F, 0.0F, 1.0F, -1, light);
        vertex(back, matrix, 0.0F, 0.0F, -0.018F, 1.0F, 1.0F, -1, light);
        vertex(back, matrix, 0.0F, 0.0F, -0.018F, 1.0F, 1.0F, -1, light);
        // The pole is a thin quad 0.16 wide, from y -0.12 to 0.6, that tints the white concrete
        // texture to light gray.
        VertexConsumer handle = buffers.getBuffer(RenderType.entityCutoutNoCull(WHITE));
        vertex(handle, matrix, -0.08F, 0.6F, 0.025F, 0.0F, 1.0F, 0xFFECECEC, light);
        vertex(handle, matrix, 0.08F, 0.6F, 0.025F, 1.0F, 1.0F, 0xFFECECEC, light);
        vertex(handle, matrix, 0.08F, -0.12F, 0.025F, 1.0F, 0.0F, 0xFFECECEC, light);
        vertex(handle, matrix, -0.08F, -0.12F, 0.025F, 0.0F, 0.0F, 0xFFECECEC, light);
        pose.popPose();
    }

    /**
     * Color -1 leaves the texture untinted. The normal is always +Z in pose space, and no overlay
     * is applied.
     */
    private static void vertex(VertexConsumer consumer, Matrix4f matrix, float x, float y, float z, float u, float v, int color, int light) {
        consumer.addVertex(matrix, x, y, z).setColor(color).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light).setNormal(0.0F, 0.0F, 1.0F);
    }
}
