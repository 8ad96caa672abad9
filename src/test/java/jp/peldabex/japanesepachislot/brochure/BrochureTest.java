/*
 * Opens the brochure from a medal exchange at the origin, facing south, with a slot machine one
 * block east. clickBrochureSide right-clicks the exchange's upper front on the machine's side, and
 * cardVertices renders the client's exchange with the registered renderer through a counting
 * vertex consumer to see whether a card is drawn. One test checks the default brochure's text and
 * card. The other checks the refusal for an addon without a brochure, and that with no machine
 * facing the same way the click opens the exchange screen instead.
 */
package jp.peldabex.japanesepachislot.brochure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import jp.peldabex.japanesepachislot.Hall;
import jp.peldabex.japanesepachislot.JapanesePachislotMod;
import jp.peldabex.japanesepachislot.api.MachineAddon;
import jp.peldabex.japanesepachislot.api.MachineAddons;
import jp.peldabex.japanesepachislot.api.MachineContext;
import jp.peldabex.japanesepachislot.exchange.MedalExchangeBlockEntity;
import jp.peldabex.japanesepachislot.exchange.MedalExchangeScreen;
import jp.peldabex.japanesepachislot.slot.MachineDataRegistry;
import jp.peldabex.japanesepachislot.slot.SlotMachineBlockEntity;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

/** The brochure opened from the medal exchange (at the origin, facing south) with a slot machine on its east side. */
class BrochureTest {
    private static final BlockPos SAND = BlockPos.ZERO, MACHINE = new BlockPos(1, 0, 0);
    /**
     * A fresh Hall per test instance, so placed blocks do not carry over between tests.
     */
    private final Hall hall = new Hall();

    BrochureTest() {
        hall.place(hall.player, JapanesePachislotMod.MEDAL_EXCHANGE_MACHINE_ITEM.get(), SAND);
        hall.place(hall.player, JapanesePachislotMod.SLOT_MACHINE_ITEM.get(), MACHINE);
        hall.hold(hall.player, Items.AIR, 0);
    }

    /** Right-clicks the upper front of the exchange, on the machine's (east) half. */
    private void clickBrochureSide() {
        // The hit is at x 0.8 on the south face (z 1.0) of the block above the exchange; 0.8 is
        // past the middle, on the east half where the machine stands.
        hall.player.gameMode.useItemOn(hall.player, hall.level, hall.player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(0.8, 1.5, 1.0), Direction.SOUTH, SAND.above(), false));
    }

    /** Vertices the card renderer draws for the client's exchange. */
    @SuppressWarnings("unchecked")
    private int cardVertices() {
        // The renderer is fetched from the registered renderer providers, so the mod's own
        // provider is tested; the cast is unchecked because the map holds providers of any type.
        var provider = (BlockEntityRendererProvider<MedalExchangeBlockEntity>) ModLoader.getRenderers().getBlockEntityRenderers()
                .get(JapanesePachislotMod.MEDAL_EXCHANGE_BLOCK_ENTITY.get());
        var client = Hall.client();
        var renderer = provider.create(new BlockEntityRendererProvider.Context(client.getItemRenderer(), client.font));
        // A one-element array lets the anonymous consumer increment a count visible outside it.
        int[] vertices = {0};
        VertexConsumer counter = new VertexConsumer() {
            // Only addVertex counts; every setter returns this, so chained vertex calls continue
            // without effect.
            public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) { vertices[0]++; return this; }
            public VertexConsumer setColor(int argb) { return this; }
            public VertexConsumer setUv(float u, float v) { return this; }
            public VertexConsumer setOverlay(int overlay) { return this; }
            public VertexConsumer setLight(int light) { return this; }
            public VertexConsumer setNormal(float x, float y, float z) { return this; }
        };
        // Every render type maps to the same counter, so vertices from all layers are summed;
        // 0xF000F0 is full packed light.
        renderer.render((MedalExchangeBlockEntity) client.level.getBlockEntity(SAND), 0, new PoseStack(), type -> counter, 0xF000F0, 0);
        return vertices[0];
    }

    @Test
    void opensTheBrochureOfTheMachineBesideTheExchange() {
        clickBrochureSide();
        var screen = assertInstanceOf(BrochureScreen.class, Hall.client().screen);
        var content = MachineDataRegistry.defaultMachine().brochure();
        assertEquals(content, screen.getMenu().content);
        var graphics = new GuiGraphics();
        screen.render(graphics, 0, 0, 0);
        var text = String.join("", graphics.strings);
        // Labels for the three reels, the numbers "01" and "21", and the aiming heading must each
        // be drawn as a separate string.
        assertTrue(graphics.strings.containsAll(List.of("左リール", "中リール", "右リール", "01", "21", "通常時の狙い目")));
        // Details are drawn with a "・" prefix.
        assertTrue(text.contains(content.aiming().get(0)) && text.contains("・" + content.details().get(0)), text);
        // 33 quads of 4 vertices each: the card is drawn while a brochure is available.
        assertEquals(33 * 4, cardVertices());
    }

    @Test
    void refusedForAMachineWithoutBrochureOrFacingAnotherWay() {
        var id = ResourceLocation.parse("j7test:plain");
        // The guard avoids a second registration, which MachineAddons refuses for a duplicate id.
        if (MachineAddons.find(id).isEmpty()) {
            // The addon overrides no brochure, so the machine has none to show.
            MachineAddons.register(new MachineAddon() {
                public ResourceLocation id() { return id; }
                public Set<ResourceLocation> flags() { return Set.of(); }
                public void start(MachineContext context, RandomSource random) {}
                public Outcome finish(MachineContext context) { return Outcome.miss(); }
            });
        }
        assertTrue(((SlotMachineBlockEntity) hall.level.getBlockEntity(MACHINE)).installAddon(id));
        // Two ticks sync the install to the client before the click and the render.
        hall.ticks(2);
        clickBrochureSide();
        assertNull(Hall.client().screen);
        assertEquals("この台にはパンフレットがありません", hall.player.actionBar.get(0).getString());
        // No card is drawn while the machine has no brochure.
        assertEquals(0, cardVertices());
        // With no machine beside it facing the same way, the brochure side opens the exchange itself.
        hall.breakBlock(hall.player, MACHINE);
        // Yaw 90 at x 3.5 makes the machine placed next face differently from the exchange, so it
        // no longer counts as the exchange's machine.
        hall.player.moveTo(3.5, 0, 0.5, 90, 0);
        hall.place(hall.player, JapanesePachislotMod.SLOT_MACHINE_ITEM.get(), MACHINE);
        clickBrochureSide();
        assertInstanceOf(MedalExchangeScreen.class, Hall.client().screen);
    }
}
