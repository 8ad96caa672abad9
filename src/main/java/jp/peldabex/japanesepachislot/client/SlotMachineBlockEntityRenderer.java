/*
 * Draws a slot machine's front face as a flat panel. It turns to the block's facing, then scales
 * to a 400 by 254 unit space with y pointing down, centred on the panel. It layers the skin, reel
 * symbols, lamps, counters and buttons at rising depth values, from 0.100 to 0.240, and text at
 * 0.300 above the matrix it is given, so later layers sit in front. Reels that are stopped show
 * the block entity's stored position; reels still spinning show a position driven by game time.
 * MachinePresentation may supply replacement symbol sprites and the chance-lamp texture, and it
 * draws further cabinet parts last, under the same panel transform.
 */
package jp.peldabex.japanesepachislot.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Locale;

import jp.peldabex.japanesepachislot.api.client.MachinePresentation;
import jp.peldabex.japanesepachislot.slot.ReelSet;
import jp.peldabex.japanesepachislot.slot.ReelWindow;
import jp.peldabex.japanesepachislot.slot.SlotGameState;
import jp.peldabex.japanesepachislot.slot.SlotMachineBlock;
import jp.peldabex.japanesepachislot.slot.SlotMachineBlockEntity;
import jp.peldabex.japanesepachislot.slot.SlotReel;
import jp.peldabex.japanesepachislot.slot.SlotSymbol;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

public final class SlotMachineBlockEntityRenderer implements BlockEntityRenderer<SlotMachineBlockEntity> {
	private static final ResourceLocation WHITE =
			ResourceLocation.withDefaultNamespace("textures/block/white_concrete.png");
	private static final ResourceLocation SEVEN = texture("seven.png");
	private static final ResourceLocation BAR = texture("bar.png");
	private static final ResourceLocation BELL = texture("bell.png");
	private static final ResourceLocation CHERRY = texture("cherry.png");
	private static final ResourceLocation REPLAY = texture("replay.png");
	private static final ResourceLocation PIERROT = texture("watermelon.png");
	private static final ResourceLocation ENDERMAN =
			ResourceLocation.withDefaultNamespace("textures/entity/enderman/enderman.png");
	private static final ResourceLocation GOGO = texture("boom.png");
	/**
	 * Left edge of each reel column in panel units, indexed by reel index; each column is 66 units
	 * wide.
	 */
	private static final int[] REEL_X = {85, 167, 249};
	private final Font font;

	public SlotMachineBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
		// Kept for centring the lamp, counter and button labels.
		this.font = context.getFont();
	}

	@Override
	public void render(
			SlotMachineBlockEntity machine,
			float partialTick,
			PoseStack pose,
			MultiBufferSource buffers,
			int light,
			int overlay) {
		// With no level there is no game time to animate from, so nothing is drawn.
		if (machine.getLevel() == null) {
			return;
		}
		// Game time rounded down to an even tick; for example, 137 becomes 136.
		long animationTick = machine.getLevel().getGameTime() / 2L * 2L;
		pose.pushPose();
		orientToFront(machine, pose);
		// Called before the panel scale, so the bonus light strips are placed in block units.
		drawCabinetBonusLights(machine, partialTick, pose, buffers);
		// 0.00205 blocks per unit makes the panel about 0.82 blocks wide and 0.52 tall; the
		// negative y flips the axis so y grows downward.
		pose.scale(0.00205F, -0.00205F, 0.00205F);
		// Shifts by half of 400 and half of 254 so the panel is centred on the face origin.
		pose.translate(-200.0F, -127.0F, 0.0F);
		Matrix4f matrix = pose.last().pose();

		int fullLight = LightTexture.FULL_BRIGHT;
		image(
				SlotUiSkin.texture(machine), 0, 0, 400, 254, 0xFFFFFFFF, 0.100F, matrix, buffers, fullLight);
		// Each reel shows three rows of symbols, at y 34, 63 and 92.
		for (SlotReel reel : SlotReel.values()) {
			int position = observedPosition(machine, reel, animationTick);
			ReelWindow window = ReelSet.DEFAULT.windowAt(reel, position);
			drawSymbol(
					machine,
					window.top(),
					REEL_X[reel.index()],
					34,
					matrix,
					buffers,
					fullLight);
			drawSymbol(
					machine,
					window.center(),
					REEL_X[reel.index()],
					63,
					matrix,
					buffers,
					fullLight);
			drawSymbol(
					machine,
					window.bottom(),
					REEL_X[reel.index()],
					92,
					matrix,
					buffers,
					fullLight);
		}

		drawBetLamps(machine, matrix, buffers, fullLight);
		SlotGameState state = machine.getGameState();
		boolean spinActive = state == SlotGameState.SPINNING || state == SlotGameState.STOPPING;
		// && binds tighter than ||, so Start is lit either in BET_READY with any bet or in BONUS
		// with a bet of exactly 2.
		boolean startReady = state == SlotGameState.BET_READY
				&& machine.getBetAmount() > 0
				|| state == SlotGameState.BONUS && machine.getBetAmount() == 2;
		drawLamp("Start", 332, 31, startReady, 0xFFFF4040, matrix, buffers, fullLight);
		drawLamp(
				"Replay",
				332,
				55,
				machine.isReplayPending(),
				0xFF60D8FF,
				matrix,
				buffers,
				fullLight);
		drawLamp("Wait", 332, 79, spinActive || state == SlotGameState.RESULT, 0xFFFFE060, matrix, buffers, fullLight);
		drawLamp("Insert", 332, 103, state == SlotGameState.IDLE || state == SlotGameState.BET_READY, 0xFFFFF0A0, matrix, buffers, fullLight);
		boolean chanceLamp = machine.isChanceLampLit();
		// Milliseconds since the bonus premium event, at 50 ms per tick; clamped at 0 when the
		// event tick is later than the current time.
		long chanceElapsedMs = machine.getLevel() == null
				? 0L
				: Math.max(0L, machine.getLevel().getGameTime() - machine.getBonusPremiumEventTick()) * 50L;
		int chanceColor = ChanceLampAppearance.color(
				chanceLamp, machine.getBonusPremium().id(), chanceElapsedMs);
		image(
				MachinePresentation.chanceLamp(machine, GOGO),
				18,
				131,
				62,
				44,
				chanceColor,
				0.220F,
				matrix,
				buffers,
				fullLight);

		drawCounter("CREDIT", machine.getCredit(), 118, matrix, buffers, fullLight);
		// Premium id 12 with the chance lamp lit forces 777. Otherwise, during a bonus, the
		// counter shows the amount already paid, total minus remaining, floored at 0; for example,
		// 240 minus 90 gives 150. Outside a bonus it shows 0.
		int counterDisplay = machine.getBonusPremium().id() == 12 && machine.isChanceLampLit()
				? 777
				: machine.isBonusActive()
						? Math.max(0, machine.getBonusPayoutTotal() - machine.getPayoutRemaining())
						: 0;
		drawCounter("COUNT", counterDisplay, 200, matrix, buffers, fullLight);
		drawCounter("PAYOUT", machine.getPayout(), 282, matrix, buffers, fullLight);

		// MAX BET stays lit while the bet is below 3.
		drawButton("MAX BET", 20, 175, 58, 24, machine.getBetAmount() < 3, 0xFF9D1018, matrix, buffers, fullLight);
		drawButton("", 37, 210, 24, 24, startReady, 0xFF101010, matrix, buffers, fullLight);
		for (SlotReel reel : SlotReel.values()) {
			// A stop button is lit only while the reels spin and that reel's bit in the stopped
			// mask is clear; reel index 2 tests bit value 4.
			boolean stopActive = spinActive && (machine.getStoppedReelMask() & (1 << reel.index())) == 0;
			drawButton(
					"", REEL_X[reel.index()] + 21, 194, 24, 24, stopActive, 0xFFC0C0C0, matrix, buffers, fullLight);
		}
		drawButton("コイン投入口", 325, 196, 64, 20, state == SlotGameState.IDLE || state == SlotGameState.BET_READY, 0xFF9A9A9A, matrix, buffers, fullLight);
		MachinePresentation.cabinet(machine, pose, buffers, partialTick);
		pose.popPose();
	}

	/**
	 * Two blocks tall because the panel centre is at 1.3825 blocks above the base, so its upper
	 * part lies in the block above and the renderer stays drawn when only that part is in view.
	 */
	@Override
	public AABB getRenderBoundingBox(SlotMachineBlockEntity machine) {
		BlockPos origin = machine.getBlockPos();
		return new AABB(
				origin.getX(),
				origin.getY(),
				origin.getZ(),
				origin.getX() + 1,
				origin.getY() + 2,
				origin.getZ() + 1);
	}

	/**
	 * Flashes two red vertical strips at the left and right of the face during a bonus. Each
	 * 20-tick cycle is lit for its first 10 ticks, including the partial tick; for example, time
	 * 47 with partial 0.5 gives 7.5 and is shown, while time 55 gives 15 and is hidden.
	 */
	private void drawCabinetBonusLights(
			SlotMachineBlockEntity machine, float partialTick, PoseStack pose, MultiBufferSource buffers) {
		if (!machine.isBonusActive()) {
			return;
		}
		long duty = machine.getLevel().getGameTime() % 20L;
		if (duty + partialTick >= 10.0F) {
			return;
		}

		Matrix4f matrix = pose.last().pose();
		for (float x : new float[] {-0.460F, 0.444375F}) {
			fill(matrix, buffers, x, -0.2575F, 0.015625F, 0.7375F, 0xFFFF2424, 0.047F, LightTexture.FULL_BRIGHT);
		}
	}

	/**
	 * Puts the origin 1.3825 blocks up and 0.105 in from the side that FACING names, then turns so
	 * the panel faces outward. SOUTH needs no turn, and any other value is treated like NORTH.
	 */
	private void orientToFront(SlotMachineBlockEntity machine, PoseStack pose) {
		switch (machine.getBlockState().getValue(SlotMachineBlock.FACING)) {
			case NORTH -> {
				pose.translate(0.500D, 1.3825D, 0.105D);
				pose.mulPose(Axis.YP.rotationDegrees(180.0F));
			}
			case SOUTH -> pose.translate(0.500D, 1.3825D, 0.895D);
			case EAST -> {
				pose.translate(0.895D, 1.3825D, 0.500D);
				pose.mulPose(Axis.YP.rotationDegrees(90.0F));
			}
			case WEST -> {
				pose.translate(0.105D, 1.3825D, 0.500D);
				pose.mulPose(Axis.YP.rotationDegrees(-90.0F));
			}
			default -> {
				pose.translate(0.500D, 1.3825D, 0.105D);
				pose.mulPose(Axis.YP.rotationDegrees(180.0F));
			}
		}
	}

	/**
	 * A reel that is still spinning advances 3 positions per animation frame, offset by 7 per reel
	 * index so the reels do not move in step, and ReelSet wraps the result. At tick 136, frame 68
	 * gives reel 1 the raw position 68 * 3 + 7 = 211. Stopped reels, and any state other than
	 * spinning or stopping, use the stored position.
	 */
	private int observedPosition(SlotMachineBlockEntity machine, SlotReel reel, long animationTick) {
		SlotGameState state = machine.getGameState();
		boolean stopped = (machine.getStoppedReelMask() & (1 << reel.index())) != 0;
		if (state == SlotGameState.SPINNING || state == SlotGameState.STOPPING) {
			if (!stopped) {
				long animationFrame = animationTick / 2L;
				int fastPosition = (int) (animationFrame * 3L + reel.index() * 7L);
				return ReelSet.DEFAULT.normalizePosition(reel, fastPosition);
			}
		}
		return machine.getReelPosition(reel);
	}

	/**
	 * Rank 3 is drawn at the top (y 37), then rank 2 at 68 and rank 1 at 99. A lamp lights when
	 * the bet is at least its rank, so a bet of 2 lights ranks 2 and 1.
	 */
	private void drawBetLamps(SlotMachineBlockEntity machine, Matrix4f matrix, MultiBufferSource buffers, int light) {
		for (int rank = 3; rank >= 1; rank--) {
			int y = 37 + (3 - rank) * 31;
			boolean lit = machine.getBetAmount() >= rank;
			fill(matrix, buffers, 40, y, 30, 22, lit ? 0xFFE7D728 : SlotUiTheme.LAMP_OFF, 0.200F, light);
			text(Integer.toString(rank), 55, y + 4, lit ? 0xFFFFFFFF : SlotUiTheme.TEXT_OFF, matrix, buffers, light);
		}
	}

	private void drawLamp(
			String label, int x, int y, boolean lit, int color, Matrix4f matrix, MultiBufferSource buffers, int light) {
		// The Insert lamp is drawn 20 tall instead of 16 to fit its second line.
		fill(matrix, buffers, x - 4, y - 3, 44, label.equals("Insert") ? 20 : 16, lit ? 0xFF4A4A12 : SlotUiTheme.LAMP_OFF, 0.200F, light);
		text(label, x + 18, y, lit ? color : SlotUiTheme.TEXT_OFF, matrix, buffers, light);
		if (label.equals("Insert")) {
			text("Medals", x + 18, y + 8, lit ? color : SlotUiTheme.TEXT_OFF, matrix, buffers, light);
		}
	}

	/**
	 * The value is clamped to 0..999 and zero-padded to three digits: 7 shows as 007, 1200 as 999
	 * and -5 as 000.
	 */
	private void drawCounter(String label, int value, int center, Matrix4f matrix, MultiBufferSource buffers, int light) {
		fill(matrix, buffers, center - 33, 138, 66, 22, 0xFF03070B, 0.200F, light);
		text(
				String.format(Locale.ROOT, "%03d", Math.min(999, Math.max(0, value))),
				center,
				144,
				0xFFFF3C4D,
				matrix,
				buffers,
				light);
		text(label, center, 165, 0xFFFFD94A, matrix, buffers, light);
	}

	/**
	 * An outer frame, bright red when lit, behind an inner face inset by 3 units at a nearer
	 * depth; the label is centred horizontally and raised 4 units from the middle.
	 */
	private void drawButton(
			String label,
			int x,
			int y,
			int width,
			int height,
			boolean lit,
			int color,
			Matrix4f matrix,
			MultiBufferSource buffers,
			int light) {
		fill(matrix, buffers, x, y, width, height, lit ? 0xFFFF3040 : 0xFF421016, 0.200F, light);
		fill(matrix, buffers, x + 3, y + 3, width - 6, height - 6, color, 0.220F, light);
		if (!label.isEmpty()) {
			text(label, x + width / 2.0F, y + height / 2.0F - 4, lit ? 0xFFFFFFFF : 0xFF777777, matrix, buffers, light);
		}
	}

	/**
	 * An override sprite is centred in the 66-wide column, and its UVs are its pixel rectangle
	 * divided by the texture size. For example, u 32 with source width 32 on a 128-wide texture
	 * samples 0.25 to 0.5.
	 */
	private void drawSymbol(
			SlotMachineBlockEntity machine,
			SlotSymbol symbol,
			int reelX,
			int y,
			Matrix4f matrix,
			MultiBufferSource buffers,
			int light) {
		MachinePresentation.SymbolSprite override = MachinePresentation.symbol(machine, symbol);
		if (override != null) {
			quad(
					buffers.getBuffer(RenderType.entityCutoutNoCull(override.texture())),
					matrix,
					reelX + (66 - override.width()) / 2.0F,
					y - 4,
					override.width(),
					override.height(),
					(float) override.u() / override.textureWidth(),
					(float) override.v() / override.textureHeight(),
					(float) (override.u() + override.sourceWidth()) / override.textureWidth(),
					(float) (override.v() + override.sourceHeight()) / override.textureHeight(),
					0xFFFFFFFF,
					0.240F,
					light);
			return;
		}
		ResourceLocation texture;
		int x;
		int width;
		int height;
		// The x offsets centre each symbol in the 66-wide column; for example, a BELL has 20 + 26
		// + 20.
		switch (symbol) {
			case SEVEN -> {
				texture = SEVEN;
				x = reelX + 3;
				width = 60;
				height = 29;
			}
			case BAR -> {
				texture = BAR;
				x = reelX + 5;
				width = 56;
				height = 23;
			}
			case BELL -> {
				texture = BELL;
				x = reelX + 20;
				width = 26;
				height = 26;
			}
			case CHERRY -> {
				texture = CHERRY;
				x = reelX + 16;
				width = 34;
				height = 26;
			}
			case REPLAY -> {
				texture = REPLAY;
				x = reelX + 11;
				width = 44;
				height = 26;
			}
			case WATERMELON -> {
				texture = PIERROT;
				x = reelX + 17;
				width = 31;
				height = 29;
			}
			case ENDERMAN -> {
				texture = ENDERMAN;
				x = reelX + 22;
				width = 21;
				height = 21;
			}
			default -> throw new IllegalStateException("Unknown symbol " + symbol);
		}
		// Draws an opaque black backing one depth step behind, then the sub-rectangle u 0.125 to
		// 0.25, v 0.25 to 0.5 of the texture.
		if (symbol == SlotSymbol.ENDERMAN) {
			fill(matrix, buffers, x, y - 4, width, height, 0xFF000000, 0.239F, light);
			quad(
					buffers.getBuffer(RenderType.entityCutoutNoCull(texture)),
					matrix,
					x,
					y - 4,
					width,
					height,
					0.125F,
					0.250F,
					0.250F,
					0.500F,
					0xFFFFFFFF,
					0.240F,
					light);
			return;
		}
		// BAR is enlarged 10% about its own centre: a width of 56 becomes 61.6, and x moves left
		// by 2.8.
		float scale = symbol == SlotSymbol.BAR ? 1.10F : 1.0F;
		image(
				texture,
				x - width * (scale - 1) / 2,
				y - 4 - height * (scale - 1) / 2,
				width * scale,
				height * scale,
				0xFFFFFFFF,
				0.240F,
				matrix,
				buffers,
				light);
	}

	private void text(
			String value,
			float centerX,
			float y,
			int color,
			Matrix4f matrix,
			MultiBufferSource buffers,
			int light) {
		// A copy of the matrix, pushed to depth 0.300 so the text sits in front of every quad
		// without changing the caller's matrix.
		Matrix4f textMatrix = new Matrix4f(matrix).translate(0.0F, 0.0F, 0.300F);
		// x is shifted left by half the text width, so centerX is the middle of the string.
		font.drawInBatch(
				value,
				centerX - font.width(value) / 2.0F,
				y,
				color,
				false,
				textMatrix,
				buffers,
				Font.DisplayMode.POLYGON_OFFSET,
				0,
				light);
	}

	/**
	 * A solid rectangle: the white texture over full UVs, tinted by color.
	 */
	private static void fill(
			Matrix4f matrix, MultiBufferSource buffers, float x, float y, float width, float height, int color, float depth, int light) {
		quad(
				buffers.getBuffer(RenderType.entityCutoutNoCull(WHITE)),
				matrix,
				x,
				y,
				width,
				height,
				0,
				0,
				1,
				1,
				color,
				depth,
				light);
	}

	private static void image(
			ResourceLocation texture, float x, float y, float width, float height, int color, float depth, Matrix4f matrix, MultiBufferSource buffers, int light) {
		quad(
				buffers.getBuffer(RenderType.entityCutoutNoCull(texture)),
				matrix,
				x,
				y,
				width,
				height,
				0,
				0,
				1,
				1,
				color,
				depth,
				light);
	}

	/**
	 * Writes the corners bottom-left, bottom-right, top-right, top-left in panel units with y
	 * down. The normal is given as (0,0,1) without the pose applied.
	 */
	private static void quad(
			VertexConsumer vertex,
			Matrix4f matrix,
			float x,
			float y,
			float width,
			float height,
			float u0,
			float v0,
			float u1,
			float v1,
			int color,
			float depth,
			int light) {
		vertex.addVertex(matrix, x, y + height, depth).setColor(color).setUv(u0, v1).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0, 0, 1);
		vertex.addVertex(matrix, x + width, y + height, depth).setColor(color).setUv(u1, v1).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0, 0, 1);
		vertex.addVertex(matrix, x + width, y, depth).setColor(color).setUv(u1, v0).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0, 0, 1);
		vertex.addVertex(matrix, x, y, depth).setColor(color).setUv(u0, v0).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0, 0, 1);
	}

	/**
	 * Builds a texture path under the mod's namespace in its slot GUI folder.
	 */
	private static ResourceLocation texture(String name) {
		return ResourceLocation.fromNamespaceAndPath("japanese_pachislot", "textures/gui/slot/" + name);
	}
}
