// Stand-in for Minecraft's LevelRenderer (not the game's code): draws a frame of the client's level, each block entity through the renderer registered for its type; vertices are counted, not drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import org.joml.Matrix4f;

public class LevelRenderer {
    private final Minecraft minecraft;
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();
    /** The vertices the renderers sent during the last frame. */
    public int frameVertices;

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * One frame: every block entity of the client's level that has a registered renderer is drawn, its pose
     * translated from the camera (the client player's eyes) to the block, at full light with no overlay.
     */
    @SuppressWarnings("unchecked")
    public void renderLevel(float partialTick) {
        frameVertices = 0;
        if (minecraft.level == null) return;
        Vec3 camera = minecraft.player == null ? Vec3.ZERO
                : new Vec3(minecraft.player.getX(), minecraft.player.getEyeY(), minecraft.player.getZ());
        VertexConsumer counter = new VertexConsumer() {
            @Override public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) { frameVertices++; return this; }
            @Override public VertexConsumer setColor(int argb) { return this; }
            @Override public VertexConsumer setUv(float u, float v) { return this; }
            @Override public VertexConsumer setOverlay(int overlay) { return this; }
            @Override public VertexConsumer setLight(int light) { return this; }
            @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
        };
        MultiBufferSource buffers = type -> counter;
        for (BlockEntity blockEntity : minecraft.level.blockEntityList()) {
            BlockEntityRenderer<BlockEntity> renderer = (BlockEntityRenderer<BlockEntity>) renderer(blockEntity.getType());
            if (renderer == null) continue;
            PoseStack poseStack = new PoseStack();
            poseStack.translate(blockEntity.getBlockPos().getX() - camera.x, blockEntity.getBlockPos().getY() - camera.y,
                    blockEntity.getBlockPos().getZ() - camera.z);
            renderer.render(blockEntity, partialTick, poseStack, buffers, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
        }
    }

    /** The renderer for a type, built once from the mods' registrations; null when none is registered. */
    private BlockEntityRenderer<?> renderer(BlockEntityType<?> type) {
        EntityRenderersEvent.RegisterRenderers registered = ModLoader.getRenderers();
        if (registered == null) return null;
        return renderers.computeIfAbsent(type, key -> {
            BlockEntityRendererProvider<?> provider = registered.getBlockEntityRenderers().get(key);
            return provider == null ? null
                    : provider.create(new BlockEntityRendererProvider.Context(minecraft.getItemRenderer(), minecraft.font));
        });
    }
}
