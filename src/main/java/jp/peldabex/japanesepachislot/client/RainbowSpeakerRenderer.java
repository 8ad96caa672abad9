/*
 * Draws a speaker cabinet as raw coloured quads every frame, turned about the block's vertical
 * centre line in 45-degree steps taken from the block state, with two rainbow rings on its front
 * whose hues rotate over game time. The render method lays out the geometry. The box method emits
 * six faces of an axis-aligned cuboid, and quad writes the four vertices of a face. Every face
 * goes into one cutout buffer over a single texture, so the shades come from vertex colours. The
 * rings are full-bright and the rest uses the world light passed in.
 */
package jp.peldabex.japanesepachislot.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import jp.peldabex.japanesepachislot.decoration.RainbowSpeakerBlock;
import jp.peldabex.japanesepachislot.decoration.RainbowSpeakerBlockEntity;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Animated rainbow rings drawn on an explicit speaker-box model. */
public final class RainbowSpeakerRenderer implements BlockEntityRenderer<RainbowSpeakerBlockEntity> {
	/**
	 * One texture for every face; each quad samples its full 0..1 UV range and the vertex colour
	 * does the tinting.
	 */
	private static final ResourceLocation WHITE =
			ResourceLocation.withDefaultNamespace("textures/block/white_concrete.png");

	public RainbowSpeakerRenderer(BlockEntityRendererProvider.Context context) {}

	@Override
	public void render(
			RainbowSpeakerBlockEntity speaker,
			float partialTick,
			PoseStack pose,
			MultiBufferSource buffers,
			int light,
			int overlay) {
		pose.pushPose();
		// Moves the origin to the centre of the block floor, so the model spans -0.5..0.5 on x and
		// z and rotates about the block's own axis.
		pose.translate(0.5D, 0.0D, 0.5D);
		// Each ROTATION step turns the model -45 degrees; for example, a value of 2 gives -90.
		pose.mulPose(Axis.YP.rotationDegrees(-45.0F * speaker.getBlockState().getValue(
				RainbowSpeakerBlock.ROTATION)));
		VertexConsumer quads = buffers.getBuffer(RenderType.entityCutoutNoCull(WHITE));
		Matrix4f matrix = pose.last().pose();

		// Cabinet body, front panel and top strip.
		box(quads, matrix, -0.250F, 0.000F, -0.250F, 0.250F, 1.000F, 0.250F, 0xFF202328, light);
		// The front is the -z side; the panel and strip sit a few thousandths in front of the body
		// at -0.25 so their faces do not fight for depth.
		box(quads, matrix, -0.230F, 0.040F, -0.254F, 0.230F, 0.940F, -0.251F, 0xFF373C42, light);
		box(quads, matrix, -0.160F, 0.945F, -0.255F, 0.160F, 0.982F, -0.252F, 0xFF07090C, light);
		// One unit of time is 80 game ticks, so each hue goes round the colour wheel once every 80
		// ticks.
		float time = (speaker.getLevel().getGameTime() + partialTick) / 80.0F;
		// Heights of the two ring centres on the front face.
		for (float center : new float[] {0.280F, 0.700F}) {
			// 32 sectors of pi/16 radians each close the full circle.
			for (int step = 0; step < 32; step++) {
				double start = step * Math.PI / 16.0D;
				double end = (step + 1) * Math.PI / 16.0D;
				// Hue is time plus the sector's share of the circle plus the ring height, wrapped
				// to 0..1. Each ring therefore shows the whole spectrum, and the two rings are
				// offset by 0.42. At time 0, sector 8 of the lower ring gets 0 + 0.25 + 0.28 =
				// 0.53.
				int color = 0xFF000000 | Mth.hsvToRgb(
						(time + step / 32.0F + center) % 1.0F, 1.0F, 1.0F);
				float inner = 0.161F;
				float outer = 0.195F;
				// Annulus sector between radius 0.161 and 0.195, placed in front of the panel at z
				// -0.258.
				quad(quads, matrix, new float[][] {
					{(float) Math.cos(start) * inner, center + (float) Math.sin(start) * inner, -0.258F},
					{(float) Math.cos(start) * outer, center + (float) Math.sin(start) * outer, -0.258F},
					{(float) Math.cos(end) * outer, center + (float) Math.sin(end) * outer, -0.258F},
					{(float) Math.cos(end) * inner, center + (float) Math.sin(end) * inner, -0.258F}
				}, color, LightTexture.FULL_BRIGHT, 0.0F, 0.0F, -1.0F);
				// Dark cone sector filling the inside of the ring.
				quad(quads, matrix, new float[][] {
					{0.0F, center, -0.260F},
					{(float) Math.cos(start) * inner, center + (float) Math.sin(start) * inner, -0.260F},
					{(float) Math.cos(end) * inner, center + (float) Math.sin(end) * inner, -0.260F},
					{0.0F, center, -0.260F}
				}, 0xFF101318, light, 0.0F, 0.0F, -1.0F);
			}
			// Small hub square drawn just in front of the dark cone at the ring centre.
			box(quads, matrix, -0.047F, center - 0.047F, -0.262F,
					0.047F, center + 0.047F, -0.261F, 0xFF25292F, light);
		}
		// Nineteen thin slats 0.024 apart span x -0.216 to 0.219. They sit at -0.264, nearest the
		// viewer, so they cross over the rings.
		for (int row = 0; row < 19; row++) {
			float x = -0.216F + row * 0.024F;
			box(quads, matrix, x, 0.060F, -0.264F, x + 0.003F, 0.920F, -0.263F,
					0xFF272D34, light);
		}
		pose.popPose();
	}

	/**
	 * Emits the -z, +z, -x, +x, top and bottom faces in that order, each with its outward axis
	 * normal.
	 */
	private static void box(
			VertexConsumer quads, Matrix4f matrix, float minX, float minY, float minZ,
			float maxX, float maxY, float maxZ, int color, int light) {
		quad(quads, matrix, new float[][] {
			{minX, minY, minZ}, {minX, maxY, minZ}, {maxX, maxY, minZ}, {maxX, minY, minZ}
		}, color, light, 0.0F, 0.0F, -1.0F);
		quad(quads, matrix, new float[][] {
			{maxX, minY, maxZ}, {maxX, maxY, maxZ}, {minX, maxY, maxZ}, {minX, minY, maxZ}
		}, color, light, 0.0F, 0.0F, 1.0F);
		quad(quads, matrix, new float[][] {
			{minX, minY, maxZ}, {minX, maxY, maxZ}, {minX, maxY, minZ}, {minX, minY, minZ}
		}, color, light, -1.0F, 0.0F, 0.0F);
		quad(quads, matrix, new float[][] {
			{maxX, minY, minZ}, {maxX, maxY, minZ}, {maxX, maxY, maxZ}, {maxX, minY, maxZ}
		}, color, light, 1.0F, 0.0F, 0.0F);
		quad(quads, matrix, new float[][] {
			{minX, maxY, minZ}, {minX, maxY, maxZ}, {maxX, maxY, maxZ}, {maxX, maxY, minZ}
		}, color, light, 0.0F, 1.0F, 0.0F);
		quad(quads, matrix, new float[][] {
			{minX, minY, maxZ}, {minX, minY, minZ}, {maxX, minY, minZ}, {maxX, minY, maxZ}
		}, color, light, 0.0F, -1.0F, 0.0F);
	}

	private static void quad(
			VertexConsumer quads, Matrix4f matrix, float[][] corners, int color,
			int light, float normalX, float normalY, float normalZ) {
		// UV pairs for the four corners in order: (0,1), (0,0), (1,0), (1,1).
		float[] uvs = {0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F, 1.0F, 1.0F};
		// The normal turns with the model, as the corners do.
		Vector3f normal = matrix.transformDirection(new Vector3f(normalX, normalY, normalZ)).normalize();
		// Corners are used in array order, so callers list them around the face; the cone sector
		// repeats its centre point to form a triangle.
		for (int i = 0; i < 4; i++) {
			quads.addVertex(matrix, corners[i][0], corners[i][1], corners[i][2])
					.setColor(color)
					.setUv(uvs[i * 2], uvs[i * 2 + 1])
					.setOverlay(OverlayTexture.NO_OVERLAY)
					.setLight(light)
					.setNormal(normal.x(), normal.y(), normal.z());
		}
	}
}
