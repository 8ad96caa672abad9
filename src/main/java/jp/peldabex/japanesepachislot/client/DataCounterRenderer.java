/*
 * Draws the data counter's front face. The pose is moved just in front of the face that FACING
 * selects and rescaled to 1/16-block units with Y pointing down. Five values are then drawn as
 * seven-segment digits, and during a bonus a coloured wave runs along the top edge. number turns a
 * value into a digit string and lights segments from DIGIT_SEGMENTS; headerWave and number both
 * emit flat quads through fill. The triangle flag is drawn for every variant, blank included, and
 * off-screen rendering is requested only for a non-zero flag.
 */
package jp.peldabex.japanesepachislot.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import jp.peldabex.japanesepachislot.JapanesePachislotMod;
import jp.peldabex.japanesepachislot.decoration.CounterDecorationBlock;
import jp.peldabex.japanesepachislot.decoration.DataCounterBlock;
import jp.peldabex.japanesepachislot.decoration.DataCounterBlockEntity;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/// データカウンタ本体のレンダラ
/**
  前面に 7 セグ風の数字 (大当たり回数・ボーナス後回転数・総回転数・BIG・REG) を描き、
  ボーナス中は上辺に色の波を流す。旗の値があれば三角旗も重ねる。
 */
public final class DataCounterRenderer implements BlockEntityRenderer<DataCounterBlockEntity> {
    /// 頂点色で塗るための白テクスチャ
    private static final ResourceLocation WHITE =
            ResourceLocation.withDefaultNamespace("textures/block/white_concrete.png");

    /// コンテキストはレンダラ生成の引数として受け取るだけ
    public DataCounterRenderer(BlockEntityRendererProvider.Context ignored) {
    }

    @Override
    public void render(
            DataCounterBlockEntity blockEntity, float partialTick,
            PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight, int packedOverlay) {
        poseStack.pushPose();
        {
            // 向いている面の少し手前へ移動し、その面を向くよう回転する
            switch (blockEntity.getBlockState().getValue(CounterDecorationBlock.FACING)) {
                // Each case sits 0.003 beyond the block face and 0.25 up, then rotates so the
                // drawing plane faces outward from that side.
                case NORTH -> {
                    poseStack.translate(0.5, 0.25, -0.003);
                    poseStack.mulPose(Axis.YP.rotationDegrees(180.0f));
                }
                case SOUTH -> poseStack.translate(0.5, 0.25, 1.003);
                case EAST -> {
                    poseStack.translate(1.003, 0.25, 0.5);
                    poseStack.mulPose(Axis.YP.rotationDegrees(90.0f));
                }
                case WEST -> {
                    poseStack.translate(-0.003, 0.25, 0.5);
                    poseStack.mulPose(Axis.YP.rotationDegrees(-90.0f));
                }
                // Any other direction gets no offset or rotation.
                default -> { }
            }
            // 1/16 ブロック単位・Y 下向きの座標にする
            poseStack.scale(0.0625f, -0.0625f, 0.0625f);
            // In block units this translate moves half a block left and a quarter block up. Local
            // (0,0) therefore sits at the face's left edge at half the block's height, x from 0 to
            // 16 spans the face, and y grows downward.
            poseStack.translate(-8.0f, -4.0f, 0.0f);
            Matrix4f pose = poseStack.last().pose();

            // ブランクのバリアントは数字を描かない (旗は描く)
            if (!blockEntity.getBlockState().is(JapanesePachislotMod.DATA_COUNTER_BLANK.get())) {
                // ボーナス中は上辺にウェーブを流す
                if (blockEntity.bonusActive() && blockEntity.getLevel() != null) {
                    // animTime is in ticks within 0..33. The wave's cosine has a 32-tick period,
                    // so wrapping the game time at 32 causes no jump in the animation.
                    headerWave(pose, bufferSource,
                            blockEntity.getLevel().getGameTime() % 32L + partialTick);
                }

                // 大当たり回数
                number(blockEntity.jackpots(), 2, 3.2f, 1.8f, 4.2f, 3.5f,
                        0xFFFF3038, blockEntity.connected(), pose, bufferSource);
                // 前回ボーナスからの回転数
                number(blockEntity.sinceBonus(), 3, 8.5f, 2.3f, 4.55f, 2.15f,
                        0xFFFF3038, blockEntity.connected(), pose, bufferSource);

                // 総回転数 (黄)
                number(blockEntity.total(), 5, 8.45f, 5.35f, 4.6f, 1.5f,
                        0xFFFFCE48, blockEntity.connected(), pose, bufferSource);

                // BIG 回数 (赤)
                number(blockEntity.big(), 2, 3.2f, 5.7f, 1.9f, 1.3f,
                        0xFFFF3038, blockEntity.connected(), pose, bufferSource);
                // REG 回数 (青)
                number(blockEntity.reg(), 2, 5.5f, 5.7f, 1.9f, 1.3f,
                        0xFF409CFF, blockEntity.connected(), pose, bufferSource);

            }
            TriangleFlagDrawing.draw(blockEntity.getBlockState().getValue(DataCounterBlock.FLAG),
                    poseStack, bufferSource, packedLight);
        }
        poseStack.popPose();
    }

    @Override
    public boolean shouldRenderOffScreen(DataCounterBlockEntity blockEntity) {
        // The flag is drawn on every frame, but off-screen drawing is only requested when there is
        // a flag value.
        return blockEntity.getBlockState().getValue(DataCounterBlock.FLAG) != 0;
    }

    /// 上辺に沿って 16 個の色付きセグメントを明るさの波で流す
    private static void headerWave(Matrix4f pose, MultiBufferSource bufferSource, double animTime) {
        // セグメントの色 (8 色を繰り返す)
        int[] hues = { 0xFF27CCE0, 0xFF365CFF, 0xFFE845E7, 0xFFFF3038,
                0xFFFFD338, 0xFF7EF52A, 0xFF27CCE0, 0xFF365CFF };
        // The 16 segments are 0.84 wide at x = i + 0.08, covering 0.08..15.92 and y 0.5..1.35.
        // They sit at z = 0.012, slightly in front of the digits at z = 0.
        int length = 16;
        for (int i = 0; i < length; i++) {
            // 32 tick 周期で、位置ごとに位相をずらした鋭い明るさの山を作る
            double phase = Math.pow((Math.cos((animTime / 32.0 - i / 16.0) * Math.PI * 2.0) + 1.0) / 2.0, 5.0);
            double bright = 0.18 + 0.82 * phase;
            // Colours are taken in reverse, from index (15 - i) % 8, so the hue order runs right
            // to left while the brightness peak moves left to right.
            int base = hues[(length - 1 - i) % hues.length];
            // Each channel is scaled by bright (0.18..1.0) and truncated, and alpha is forced to
            // opaque.
            int r = (int) (((base >> 16) & 0xFF) * bright);
            int g = (int) (((base >> 8) & 0xFF) * bright);
            int b = (int) ((base & 0xFF) * bright);
            int colored = 0xFF000000 | (r << 16) | (g << 8) | b;
            fill(pose, bufferSource, i + 0.08f, 0.5f, 0.84f, 0.85f, colored, 0.012f, LightTexture.FULL_BRIGHT);
        }
    }

    /** 7 セグ相当の数字描画 */
    private static void number(
            long value,
            int minDigits,
            float x,
            float y,
            float w,
            float h,
            int color,
            boolean connected,
            Matrix4f pose,
            MultiBufferSource bufferSource) {
        // 非接続時は minDigits 個の '-' を出す
        String text = connected ? Long.toString(Math.max(0, value)) : "-".repeat(minDigits);
        // Connected values are clamped at 0 and zero-padded to minDigits, e.g. 7 with minDigits 3
        // gives "007". Longer values are not cut; their extra digits share the same width w and
        // are drawn narrower.
        if (connected && text.length() < minDigits) {
            text = "0".repeat(minDigits - text.length()) + text;
        }
        // Digit width and stroke follow from the box. Example "007" in w 4.55, h 2.15: gap ≈
        // 1.517, dw ≈ 1.153, th = min(0.231, 0.258) ≈ 0.231.
        float gap = w / text.length();
        float dw = gap * 0.76f;
        float th = Math.min(dw * 0.2f, h * 0.12f);
        for (int d = 0; d < text.length(); d++) {
            // A dash lights only bit 6, the middle bar. Clamping keeps connected text to digits,
            // so charAt - '0' stays within 0..9.
            int mask = text.charAt(d) == '-' ? 0b1000000 : DIGIT_SEGMENTS[text.charAt(d) - '0'];
            float dx = x + d * gap;
            // 各セグメント矩形
            float[][] segments = {
                { dx + th, y, dw - 2 * th, th },
                { dx + dw - th, y + th, th, h / 2 - th },
                { dx + dw - th, y + h / 2, th, h / 2 - th },
                { dx + th, y + h - th, dw - 2 * th, th },
                { dx, y + h / 2, th, h / 2 - th },
                { dx, y + th, th, h / 2 - th },
                { dx + th, y + h / 2 - th / 2, dw - 2 * th, th },
            };
            // All seven segments are drawn each time; unlit ones get a dark colour so the digit
            // shape stays faintly visible.
            for (int s = 0; s < 7; s++) {
                float[] seg = segments[s];
                fill(pose, bufferSource, seg[0], seg[1], seg[2], seg[3],
                        (mask & (1 << s)) != 0 ? color : 0xFF211114, 0.0f, LightTexture.FULL_BRIGHT);
            }
        }
    }

    /**
     * Indexed by digit, bit s lights segments[s] in the order top, upper right, lower right,
     * bottom, lower left, upper left, middle; e.g. 7 = 0b0000111 lights top and both right
     * segments.
     */
    private static final int[] DIGIT_SEGMENTS = {
        0b0111111, 0b0000110, 0b1011011, 0b1001111, 0b1100110,
        0b1101101, 0b1111101, 0b0000111, 0b1111111, 0b1101111,
    };

    /**
     * Both callers pass LightTexture.FULL_BRIGHT, so the digits and wave glow regardless of
     * surrounding light. The buffer is fetched on every call and the quad is placed at depth z
     * with the full texture mapped.
     */
    private static void fill(
            Matrix4f pose, MultiBufferSource bufferSource,
            float x, float y, float w, float h, int color, float z, int packedLight) {
        VertexConsumer buffer = bufferSource.getBuffer(
                RenderType.entityCutoutNoCull(WHITE));
        buffer.addVertex(pose, x, y + h, z).setColor(color).setUv(0.0f, 1.0f)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(packedLight).setNormal(0.0f, 0.0f, 1.0f);
        buffer.addVertex(pose, x + w, y + h, z).setColor(color).setUv(1.0f, 1.0f)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(packedLight).setNormal(0.0f, 0.0f, 1.0f);
        buffer.addVertex(pose, x + w, y, z).setColor(color).setUv(1.0f, 0.0f)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(packedLight).setNormal(0.0f, 0.0f, 1.0f);
        buffer.addVertex(pose, x, y, z).setColor(color).setUv(0.0f, 0.0f)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(packedLight).setNormal(0.0f, 0.0f, 1.0f);
    }
}
