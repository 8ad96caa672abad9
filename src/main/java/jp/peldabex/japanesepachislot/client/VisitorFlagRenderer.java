/*
 * Renders the visitor flag block entity: a red banner with gold side edges, staggered gold dots,
 * the owner's skin face with its hat layer, and two shadowed glyphs. render turns the pose to the
 * block's FACING, then draws the same layout twice, once for each side of a thin flag. Each layout
 * is built from panel quads and text calls that share the caller's buffers. Layers are separated
 * by small Z steps so they don't fight in depth.
 */
package jp.peldabex.japanesepachislot.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import jp.peldabex.japanesepachislot.decoration.NewMachineFlagBlock;
import jp.peldabex.japanesepachislot.decoration.VisitorFlagEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

/** 来店フラグの表示。幕・縁・飾り点・持ち主の顔・「来店」の文字を表裏両面に描く。 */
public final class VisitorFlagRenderer implements BlockEntityRenderer<VisitorFlagEntity> {
    private static final ResourceLocation WHITE =
            ResourceLocation.withDefaultNamespace("textures/block/white_concrete.png");
    /**
     * Taken from the renderer context and used only by text.
     */
    private final Font font;

    public VisitorFlagRenderer(BlockEntityRendererProvider.Context context) {
        this.font = context.getFont();
    }

    @Override
    public AABB getRenderBoundingBox(VisitorFlagEntity flag) {
        // The drawn flag reaches well above its block (the face backing tops out near y 2.73), so
        // the culling box is stretched two blocks upward to keep it drawn while the block itself
        // is off screen.
        return new AABB(flag.getBlockPos()).expandTowards(0.0, 2.0, 0.0);
    }

    @Override
    public void render(VisitorFlagEntity flag, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        GameProfile owner = flag.owner();
        // With no owner, the default wide Steve skin is used; otherwise the skin manager's texture
        // for the stored profile is used.
        ResourceLocation skin = owner == null
                ? ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png")
                : Minecraft.getInstance().getSkinManager().getInsecureSkin(owner).texture();
        pose.pushPose();
        // Moves the origin to the block's horizontal center so the rotation below turns the flag
        // about that center.
        pose.translate(0.5, 0.0, 0.5);
        // ブロックの FACING に合わせて向ける
        pose.mulPose(Axis.YP.rotationDegrees(180.0F - flag.getBlockState().getValue(NewMachineFlagBlock.FACING).toYRot()));
        // Side 0 is pushed 0.018 back and turned 180 degrees, while side 1 is pushed 0.018 forward
        // unturned, so each copy faces away from the other and both read correctly.
        for (int side = 0; side < 2; side++) {
            pose.pushPose();
            pose.translate(-0.04375, 0.0, side == 0 ? -0.018 : 0.018);
            if (side == 0) {
                pose.mulPose(Axis.YP.rotationDegrees(180.0F));
            }
            Matrix4f matrix = pose.last().pose();
            // 本体
            panel(buffers, matrix, WHITE, -0.38F, 0.7F, 0.76F, 2.13F, 0xFFB81020, 0.0F, 0.0F, 1.0F, 1.0F, light);
            // 左右の黄縁
            matrix = new Matrix4f(matrix).translate(0.0F, 0.0F, 0.0005F);
            panel(buffers, matrix, WHITE, -0.38F, 0.7F, 0.025F, 2.13F, 0xFFFFCB36, 0.0F, 0.0F, 1.0F, 1.0F, light);
            panel(buffers, matrix, WHITE, 0.355F, 0.7F, 0.025F, 2.13F, 0xFFFFCB36, 0.0F, 0.0F, 1.0F, 1.0F, light);
            // 縁沿いの飾り点
            for (int band = 0; band < 10; band++) {
                // Ten rows run from y 0.76 to 2.56 in 0.2 steps. The right-hand dot is raised 0.08
                // so the two columns alternate.
                float y = 0.76F + band * 0.2F;
                panel(buffers, matrix, WHITE, -0.34F, y, 0.035F, 0.035F, 0xFFFFD65C, 0.0F, 0.0F, 1.0F, 1.0F, light);
                panel(buffers, matrix, WHITE, 0.305F, y + 0.08F, 0.035F, 0.035F, 0xFFFFD65C, 0.0F, 0.0F, 1.0F, 1.0F, light);
            }
            // 持ち主の顔（下地・顔・帽子レイヤー）
            pose.pushPose();
            // Each 0.001 step puts the yellow backing, then the face, then the hat layer in front
            // of the one before.
            pose.translate(0.0, 0.0, 0.001);
            panel(buffers, pose.last().pose(), WHITE, -0.315F, 2.1F, 0.63F, 0.63F, 0xFFFFD54B, 0.0F, 0.0F, 1.0F, 1.0F, light);
            pose.translate(0.0, 0.0, 0.001);
            // UVs 0.125 to 0.25 pick the 8x8 face region of a 64x64 skin.
            panel(buffers, pose.last().pose(), skin, -0.285F, 2.13F, 0.57F, 0.57F, -1, 0.125F, 0.125F, 0.25F, 0.25F, light);
            pose.translate(0.0, 0.0, 0.001);
            // UVs 0.625 to 0.75 pick the hat overlay, drawn over the face at the same size.
            panel(buffers, pose.last().pose(), skin, -0.285F, 2.13F, 0.57F, 0.57F, -1, 0.625F, 0.125F, 0.75F, 0.25F, light);
            pose.popPose();
            // 「来店」の文字（影付き）
            text("来", 1.93F, pose, buffers, light);
            text("店", 1.3F, pose, buffers, light);
            pose.popPose();
        }
        pose.popPose();
    }

    private void text(String string, float top, PoseStack poseStack, MultiBufferSource buffers, int light) {
        poseStack.pushPose();
        // Lifted 0.004, in front of every panel layer.
        poseStack.translate(0.0, top, 0.004);
        // Negating Y flips the font's downward-growing Y so glyphs stand upright, and 0.058
        // shrinks font units to block units.
        poseStack.scale(0.058F, -0.058F, 0.058F);
        // Shifting left by half the string's width centers it on x 0. The true flag adds the drop
        // shadow.
        font.drawInBatch(string, -font.width(string) / 2.0F, 0.0F, 0xFFFFD74A, true, poseStack.last().pose(),
                buffers, Font.DisplayMode.NORMAL, 0, light);
        poseStack.popPose();
    }

    private static void panel(MultiBufferSource buffers, Matrix4f m, ResourceLocation texture, float x, float y, float w, float h,
                              int color, float uMin, float vMin, float uMax, float vMax, int light) {
        // Corners go counterclockwise from bottom-left. Texture v grows downward, so the bottom
        // edge takes vMax and the top takes vMin. A color other than -1 tints the texture, which
        // turns white concrete into a flat colored panel.
        VertexConsumer out = buffers.getBuffer(RenderType.entityCutoutNoCull(texture));
        out.addVertex(m, x, y, 0.0F).setColor(color).setUv(uMin, vMax)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0.0F, 0.0F, 1.0F);
        out.addVertex(m, x + w, y, 0.0F).setColor(color).setUv(uMax, vMax)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0.0F, 0.0F, 1.0F);
        out.addVertex(m, x + w, y + h, 0.0F).setColor(color).setUv(uMax, vMin)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0.0F, 0.0F, 1.0F);
        out.addVertex(m, x, y + h, 0.0F).setColor(color).setUv(uMin, vMin)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0.0F, 0.0F, 1.0F);
    }
}
