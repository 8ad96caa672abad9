/*
 * Draws a placed box as colored cuboids built in code, one tray for each entry of the entity's
 * counts, stacked two trays to a layer. The whole model turns about the block center by the FACING
 * property, and each tray then gets its own sideways offset and a quarter turn. A tray is a thin
 * base, five stepped wall rings, two long rims and two end handles. A positive count adds a gray
 * fill topped by a grid of small eight-sided discs, which rises into a dome once the count reaches
 * 700. box emits six faces through quad, and quad writes four tinted vertices against one white
 * texture.
 */
package jp.peldabex.japanesepachislot.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import jp.peldabex.japanesepachislot.decoration.PlacedDollarBoxBlock;
import jp.peldabex.japanesepachislot.decoration.PlacedDollarBoxEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public final class PlacedDollarBoxRenderer implements BlockEntityRenderer<PlacedDollarBoxEntity> {
    /**
     * Vertex colors tint this texture, so its plain white base lets each cuboid show the ARGB
     * color passed to box.
     */
    private static final ResourceLocation WHITE = ResourceLocation.withDefaultNamespace("textures/block/white_concrete.png");

    public PlacedDollarBoxRenderer(BlockEntityRendererProvider.Context ignored) {
    }

    @Override
    public void render(PlacedDollarBoxEntity box, float partialTicks, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        pose.pushPose();
        pose.translate(0.5, 0.0, 0.5);
        // The translate moves the origin to the block's horizontal center, so this yaw turns the
        // model in place rather than swinging it around a corner.
        pose.mulPose(Axis.YP.rotationDegrees(-box.getBlockState().getValue(PlacedDollarBoxBlock.FACING).toYRot()));
        VertexConsumer vertices = buffers.getBuffer(RenderType.entityCutoutNoCull(WHITE));
        // stack is the tray index. Even indices sit at x −0.155 and odd ones at +0.155, and
        // stack/2 picks the layer, each 0.15625 high. For example, the third tray (stack 2) goes
        // on the left with topY 0.15625.
        int stack = 0;
        for (int count : box.counts()) {
            float topY = 0.15625F * (stack / 2);
            pose.pushPose();
            // The post-increment here is the only place stack advances, so topY on the line above
            // still uses this tray's index.
            pose.translate(stack++ % 2 == 0 ? -0.155 : 0.155, 0.0, 0.0);
            pose.mulPose(Axis.YP.rotationDegrees(90.0F));
            Matrix4f m = pose.last().pose();
            box(vertices, m, -0.160F, topY, -0.102F, 0.160F, topY + 0.018F, 0.102F, 0xFFB92822, light);
            // Each ring is 0.025 higher than the last and slightly wider. Layer 0 spans x ±0.168
            // and z ±0.1091, and layer 4 spans ±0.200 and ±0.1375. Each ring is 0.026 tall, so
            // neighbouring rings overlap by 0.001 and leave no gap.
            for (int layer = 0; layer < 5; layer++) {
                float y0 = topY + 0.015F + 0.025F * layer;
                float y1 = y0 + 0.026F;
                float x = 0.160F + 0.008F * (layer + 1);
                float z = 0.102F + 0.0071F * (layer + 1);
                box(vertices, m, -x, y0, -z, -x + 0.015F, y1, z, 0xFFDE382D, light);
                box(vertices, m, x - 0.015F, y0, -z, x, y1, z, 0xFFDE382D, light);
                box(vertices, m, -x + 0.015F, y0, -z, x - 0.015F, y1, -z + 0.015F, 0xFFD63027, light);
                box(vertices, m, -x + 0.015F, y0, z - 0.015F, x - 0.015F, y1, z, 0xFFD63027, light);
            }
            box(vertices, m, -0.211F, topY + 0.136F, -0.147F, 0.211F, topY + 0.153F, -0.120F, 0xFFEF5040, light);
            box(vertices, m, -0.211F, topY + 0.136F, 0.120F, 0.211F, topY + 0.153F, 0.147F, 0xFFEF5040, light);
            // Handles sit from 0.187 to 0.276 on each side, beyond the walls. cap is a 0.018-thick
            // plate at the outer end of each handle.
            for (int side : new int[]{-1, 1}) {
                float x0 = side < 0 ? -0.276F : 0.187F;
                float x1 = side < 0 ? -0.187F : 0.276F;
                box(vertices, m, x0, topY + 0.130F, -0.120F, x1, topY + 0.148F, 0.120F, 0xFFE74434, light);
                float cap = side < 0 ? -0.276F : 0.258F;
                box(vertices, m, cap, topY + 0.098F, -0.120F, cap + 0.018F, topY + 0.150F, 0.120F, 0xFFD13025, light);
                box(vertices, m, x0, topY + 0.148F, -0.120F, x1, topY + 0.154F, -0.105F, 0xFFF15A46, light);
                box(vertices, m, x0, topY + 0.148F, 0.105F, x1, topY + 0.154F, 0.120F, 0xFFF15A46, light);
            }
            // A count of zero or below draws only the empty frame.
            if (count > 0) {
                float top = topY + 0.146F;
                box(vertices, m, -0.150F, topY + 0.019F, -0.090F, 0.150F, top - 0.008F, 0.090F, 0xFF777E89, light);
                // The grid is 13 by 9 discs, 117 in all, spaced 0.025 in x and 0.023 in z. Odd z
                // rows shift by 0.003, and each height varies by 0 to 0.004 through (x+z)%3.
                for (int x = 0; x < 13; x++) {
                    for (int z = 0; z < 9; z++) {
                        float px = -0.153F + 0.025F * x + (z % 2 * 0.003F);
                        float pz = -0.094F + 0.023F * z;
                        // The dome is elliptical, 0.095 tall at the origin and falling to zero
                        // where px²/0.030 + pz²/0.014 reaches 1. For example, at px 0.1 and pz 0
                        // it is 0.095 × (1 − 0.333), about 0.063.
                        float mound = count >= 700 ? 0.095F * Math.max(0.0F, 1.0F - ((px * px) / 0.030F + (pz * pz) / 0.014F)) : 0.0F;
                        float pointY = top + mound + ((x + z) % 3 * 0.002F);
                        // A raised disc gets a column beneath it so it does not hang above the
                        // fill.
                        if (mound > 0.0F) {
                            box(vertices, m, px - 0.012F, top - 0.006F, pz - 0.012F, px + 0.012F, pointY - 0.002F, pz + 0.012F, 0xFFA9B3C0, light);
                        }
                        // Each disc top is eight triangles of radius 0.012. Each triangle is sent
                        // as a quad whose first and last vertex are both the center. Neighbouring
                        // discs alternate between two grays.
                        for (int sector = 0; sector < 8; sector++) {
                            double a0 = sector * Math.PI / 4.0;
                            double a1 = (sector + 1) * Math.PI / 4.0;
                            quad(vertices, m, new float[][]{{px, pointY, pz}, {px + (float) Math.cos(a0) * 0.012F, pointY, pz + (float) Math.sin(a0) * 0.012F}, {px + (float) Math.cos(a1) * 0.012F, pointY, pz + (float) Math.sin(a1) * 0.012F}, {px, pointY, pz}}, (x + z) % 2 == 0 ? 0xFFDCE0E6 : 0xFFA9B3C0, light, 0.0F, 1.0F, 0.0F);
                        }
                    }
                }
            }
            pose.popPose();
        }
        pose.popPose();
    }

    /**
     * Emits an axis-aligned cuboid in the given matrix's space from corner (x0,y0,z0) to
     * (x1,y1,z1), one quad for each face with that face's outward normal.
     */
    private static void box(VertexConsumer v, Matrix4f m, float x0, float y0, float z0, float x1, float y1, float z1, int rgb, int light) {
        quad(v, m, new float[][]{{x0, y0, z0}, {x0, y1, z0}, {x1, y1, z0}, {x1, y0, z0}}, rgb, light, 0, 0, -1);
        quad(v, m, new float[][]{{x1, y0, z1}, {x1, y1, z1}, {x0, y1, z1}, {x0, y0, z1}}, rgb, light, 0, 0, 1);
        quad(v, m, new float[][]{{x0, y0, z1}, {x0, y1, z1}, {x0, y1, z0}, {x0, y0, z0}}, rgb, light, -1, 0, 0);
        quad(v, m, new float[][]{{x1, y0, z0}, {x1, y1, z0}, {x1, y1, z1}, {x1, y0, z1}}, rgb, light, 1, 0, 0);
        quad(v, m, new float[][]{{x0, y1, z0}, {x0, y1, z1}, {x1, y1, z1}, {x1, y1, z0}}, rgb, light, 0, 1, 0);
        quad(v, m, new float[][]{{x0, y0, z1}, {x0, y0, z0}, {x1, y0, z0}, {x1, y0, z1}}, rgb, light, 0, -1, 0);
    }

    /**
     * Corners get UVs (0,1), (0,0), (1,0), (1,1) in order. The normal is written as given, without
     * applying m.
     */
    private static void quad(VertexConsumer v, Matrix4f m, float[][] pos, int rgb, int light, float nx, float ny, float nz) {
        for (int i = 0; i < 4; i++) {
            v.addVertex(m, pos[i][0], pos[i][1], pos[i][2]).setColor(rgb).setUv(i < 2 ? 0.0F : 1.0F, i == 0 || i == 3 ? 1.0F : 0.0F).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(nx, ny, nz);
        }
    }
}
