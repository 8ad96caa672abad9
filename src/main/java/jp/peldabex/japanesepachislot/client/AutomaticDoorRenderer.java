/*
 * Draws an automatic sliding door as two glass leaves made of coloured boxes, shifting each leaf
 * outward in proportion to the block entity's openness. render moves the pose to the block centre,
 * turns it to the FACING direction and calls leaf once per side. leaf puts four metal frame boxes
 * into a cutout buffer, then the glass pane and two bars into a translucent buffer. box sends six
 * faces through quad, which writes four vertices with colour, UV, light and normal.
 * getRenderBoundingBox widens the doorway box along the sliding axis to cover leaves that have
 * slid out.
 */
package jp.peldabex.japanesepachislot.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import jp.peldabex.japanesepachislot.decoration.AutomaticDoorBlock;
import jp.peldabex.japanesepachislot.decoration.AutomaticDoorBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

/// 自動ドアのブロックエンティティレンダラ
/**
  左右 2 枚のガラス引き戸を、開き具合 (openness) に応じて
  左右へずらして描く。
 */
public final class AutomaticDoorRenderer
        implements BlockEntityRenderer<AutomaticDoorBlockEntity> {
    /// 頂点色で塗るための白テクスチャ
    private static final ResourceLocation WHITE =
            ResourceLocation.withDefaultNamespace(
                    "textures/block/white_concrete.png");

    /// コンテキストはレンダラ生成の引数として受け取るだけ
    public AutomaticDoorRenderer(BlockEntityRendererProvider.Context ignored) {}

    @Override
    public boolean shouldRenderOffScreen(AutomaticDoorBlockEntity blockEntity) {
        // Always true, so this block entity is drawn even when its own block is outside the view.
        return true;
    }

    /**
      戸が左右へ引き込まれるぶんだけ描画範囲を広げる。
     */
    @Override
    public AABB getRenderBoundingBox(AutomaticDoorBlockEntity blockEntity) {
        // Each leaf slides by at most half the door width when openness is 1, so the box grows by
        // width / 2 on each side along the sliding axis; for width 2 that is 1.0 to the left and
        // 1.0 to the right.
        var width = blockEntity.doorWidth();
        // Z 向きの入口では戸は X 方向へ動くので X だけ広げる (X 向きなら Z)
        boolean zEntrance = blockEntity.getBlockState()
                .getValue(AutomaticDoorBlock.FACING).getAxis() == Direction.Axis.Z;
        // The last inflate adds a small margin on every axis around the widened doorway box.
        return blockEntity.doorway()
                .inflate(zEntrance ? width / 2.0 : 0.0, 0.0, zEntrance ? 0.0 : width / 2.0)
                .inflate(0.02);
    }

    @Override
    public void render(
            AutomaticDoorBlockEntity blockEntity, float partialTick,
            PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight, int packedOverlay) {
        poseStack.pushPose();
        {
            // Moving to the block centre first makes the following rotation turn the door around
            // the block's vertical centre line rather than its corner.
            poseStack.translate(0.5, 0.0, 0.5);
            // Rotating by the negated facing yaw makes local X run across the entrance, matching
            // the bounding box, which widens X for Z-facing doors and Z for X-facing ones.
            poseStack.mulPose(Axis.YP.rotationDegrees(
                    -blockEntity.getBlockState().getValue(AutomaticDoorBlock.FACING).toYRot()));
            var doorWidth = blockEntity.doorWidth();
            // 幅 2 のドアは中心を半ブロック +X へ寄せる
            if (doorWidth == 2) {
                // After this shift, a 2-wide door's leaves span local x -1 to +1 around a point
                // half a block right of the block centre, from the block's left edge to one block
                // past its right edge.
                poseStack.translate(0.5, 0.0, 0.0);
            }
            // Both edges of a leaf shift by the same openX, so each leaf stays half wide. Example
            // with width 1 and openness 0.5: half = 0.5, openX = 0.25, left leaf -0.75..-0.25,
            // right leaf 0.25..0.75. At openness 0 the leaves meet at x = 0.
            float half = doorWidth / 2f;
            // 開き具合に応じて各扉を外側へずらす量
            float openX = half * blockEntity.openness();
            leaf(poseStack, bufferSource, -half - openX, -openX,
                    blockEntity.doorHeight(), packedLight);
            leaf(poseStack, bufferSource, openX, half + openX,
                    blockEntity.doorHeight(), packedLight);
        }
        // popPose undoes the centring, rotation and width shift, so nothing drawn after this
        // renderer inherits them.
        poseStack.popPose();
    }

    /// 扉 1 枚
    /**
      金属の枠を組み、内側に半透明のガラス板と横帯 2 本を描く。

      @param leftX 扉の左端の X
      @param rightX 扉の右端の X
      @param doorHeight 扉の高さ (下端は床)
     */
    private static void leaf(
            PoseStack poseStack, MultiBufferSource bufferSource,
            float leftX, float rightX, float doorHeight,
            int packedLight) {
        // The matrix is taken once, after render's transforms, and reused for every box of this
        // leaf; METAL is an opaque ARGB colour.
        Matrix4f pose = poseStack.last().pose();
        final int METAL = 0xFFD5DEE3;
        // The texture is plain white, so each box's visible colour comes entirely from its vertex
        // colour.
        VertexConsumer frame = bufferSource.getBuffer(
                RenderType.entityCutoutNoCull(WHITE));
        // 左右の縦枠と上下の横枠
        box(frame, pose, leftX, 0.0f, -0.04f, leftX + 0.028f, doorHeight, 0.04f, METAL, packedLight);
        // The stiles are 0.028 wide, inside the leaf's left and right edges, and 0.04 deep on each
        // side of the door plane.
        box(frame, pose, rightX - 0.028f, 0.0f, -0.04f, rightX, doorHeight, 0.04f, METAL, packedLight);
        // The bottom and top rails are 0.035 tall and run the full leaf width, overlapping the
        // stiles at the corners.
        box(frame, pose, leftX, 0.0f, -0.04f, rightX, 0.035f, 0.04f, METAL, packedLight);
        box(frame, pose, leftX, doorHeight - 0.035f, -0.04f, rightX, doorHeight, 0.04f, METAL, packedLight);

        // ガラス板とその上の横帯
        VertexConsumer glass = bufferSource.getBuffer(
                RenderType.entityTranslucent(WHITE));
        // 薄い青みの透明ガラス
        box(glass, pose, leftX + 0.028f, 0.035f, -0.025f, rightX - 0.028f, doorHeight - 0.035f, 0.025f,
                0x387DC5E8, packedLight);
        // ガラス面の横帯 (下の帯はやや濃い)
        final int BAR_STRONG = 0xA0C8ECFA;
        // The glass is inset by the stile and rail sizes so it sits inside the frame, with depth
        // ±0.025. The bars use ±0.027 so their faces lie just in front of the pane's faces. Their
        // heights are fixed (0.93–0.965 and 1.04–1.055) and do not follow doorHeight.
        box(glass, pose, leftX + 0.03f, 0.93f, -0.027f, rightX - 0.03f, 0.965f, 0.027f,
                BAR_STRONG, packedLight);
        final int BAR_WEAK = 0x80C8ECFA;
        box(glass, pose, leftX + 0.03f, 1.04f, -0.027f, rightX - 0.03f, 1.055f, 0.027f,
                BAR_WEAK, packedLight);
    }

    /// 軸並行ボックスを 6 面分描く
    private static void box(
            VertexConsumer consumer, Matrix4f pose,
            float minX, float minY, float minZ, float maxX, float maxY, float maxZ,
            int color, int packedLight) {
        // Each face gets its outward normal. Every corner list runs bottom, top, top, bottom,
        // which is the order quad's UV assignment expects.
        quad(consumer, pose, new float[][] {{minX, minY, minZ}, {minX, maxY, minZ},
                {maxX, maxY, minZ}, {maxX, minY, minZ}}, color, packedLight, 0.0f, 0.0f, -1.0f);
        quad(consumer, pose, new float[][] {{maxX, minY, maxZ}, {maxX, maxY, maxZ},
                {minX, maxY, maxZ}, {minX, minY, maxZ}}, color, packedLight, 0.0f, 0.0f, 1.0f);
        quad(consumer, pose, new float[][] {{minX, minY, maxZ}, {minX, maxY, maxZ},
                {minX, maxY, minZ}, {minX, minY, minZ}}, color, packedLight, -1.0f, 0.0f, 0.0f);
        quad(consumer, pose, new float[][] {{maxX, minY, minZ}, {maxX, maxY, minZ},
                {maxX, maxY, maxZ}, {maxX, minY, maxZ}}, color, packedLight, 1.0f, 0.0f, 0.0f);
        quad(consumer, pose, new float[][] {{minX, maxY, minZ}, {minX, maxY, maxZ},
                {maxX, maxY, maxZ}, {maxX, maxY, minZ}}, color, packedLight, 0.0f, 1.0f, 0.0f);
        quad(consumer, pose, new float[][] {{minX, minY, maxZ}, {minX, minY, minZ},
                {maxX, minY, minZ}, {maxX, minY, maxZ}}, color, packedLight, 0.0f, -1.0f, 0.0f);
    }

    /**
     * quad reads p[0]..p[3], so p needs at least four rows of three values. The UVs come out as
     * (0,1), (0,0), (1,0), (1,1) for i = 0..3, mapping the full texture onto the face.
     */
    private static void quad(
            VertexConsumer consumer, Matrix4f pose, float[][] p,
            int color, int packedLight, float nx, float ny, float nz) {
        for (int i = 0; i < 4; i++) {
            consumer.addVertex(pose, p[i][0], p[i][1], p[i][2])
                    .setColor(color)
                    .setUv(i < 2 ? 0.0f : 1.0f, (i == 0 || i == 3) ? 1.0f : 0.0f)
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(packedLight)
                    .setNormal(nx, ny, nz);
        }
    }
}
