/*
 * Client-side registries, keyed by addon id, let an addon restyle a slot machine with UI color
 * substitutions, a chance-lamp texture, per-symbol reel sprites and a screen and cabinet renderer.
 * Each register method rejects a second entry for the same key. Lookups go through the machine's
 * addon id and fall back when nothing is registered. Renderer calls are wrapped in a pose push and
 * pop, and a renderer that throws is removed.
 */
package jp.peldabex.japanesepachislot.api.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import jp.peldabex.japanesepachislot.slot.SlotMachineBlockEntity;
import jp.peldabex.japanesepachislot.slot.SlotSymbol;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;

public final class MachinePresentation {
    private static final Map<ResourceLocation, Map<Integer, Integer>> UI_COLORS = new HashMap<>();

    public static void registerUiColors(ResourceLocation id, Map<Integer, Integer> colors) {
        if (UI_COLORS.putIfAbsent(Objects.requireNonNull(id), Map.copyOf(colors)) != null) {
            throw new IllegalArgumentException("Duplicate UI colors: " + id);
        }
    }

    /**
     * Unregistered ids and unmapped colors pass through unchanged. For example, with
     * {0xFF0000=0x00FF00} registered, 0xFF0000 becomes 0x00FF00 and any other color is returned as
     * given.
     */
    public static int uiColor(ResourceLocation id, int color) {
        return UI_COLORS.getOrDefault(id, Map.of()).getOrDefault(color, color);
    }

    private static final Map<ResourceLocation, ResourceLocation> CHANCE_LAMPS = new HashMap<>();

    public static void registerChanceLamp(ResourceLocation id, ResourceLocation texture) {
        if (CHANCE_LAMPS.putIfAbsent(Objects.requireNonNull(id), Objects.requireNonNull(texture)) != null) {
            throw new IllegalArgumentException("Duplicate chance lamp: " + id);
        }
    }

    public static ResourceLocation chanceLamp(SlotMachineBlockEntity machine, ResourceLocation fallback) {
        // Falls back to the caller's texture when the machine's addon has no lamp registered.
        return CHANCE_LAMPS.getOrDefault(machine.getAddonId(), fallback);
    }

    public record SymbolSprite(
            ResourceLocation texture,
            int u,
            int v,
            int sourceWidth,
            int sourceHeight,
            int textureWidth,
            int textureHeight,
            int width,
            int height
    ) {
        public SymbolSprite {
            Objects.requireNonNull(texture);
            // The source rectangle must lie inside the texture, and the drawn size must stay
            // within 66 by 32. For example, u=200 with sourceWidth=64 on a 256-wide texture ends
            // at 264 and is rejected.
            if (u < 0 || v < 0 || sourceWidth <= 0 || sourceHeight <= 0
                    || textureWidth <= 0 || textureHeight <= 0
                    || u + sourceWidth > textureWidth || v + sourceHeight > textureHeight
                    || width <= 0 || height <= 0 || width > 66 || height > 32) {
                throw new IllegalArgumentException("Invalid symbol sprite");
            }
        }
    }

    private static final Map<ResourceLocation, Map<SlotSymbol, SymbolSprite>> SYMBOLS =
            new HashMap<>();

    public static void registerSymbol(
            ResourceLocation id,
            SlotSymbol symbol,
            SymbolSprite sprite
    ) {
        // computeIfAbsent creates the addon's EnumMap on its first symbol. A repeated symbol
        // leaves the first sprite in place and throws.
        if (SYMBOLS.computeIfAbsent(
                id,
                k -> new EnumMap<>(SlotSymbol.class)
        ).putIfAbsent(symbol, sprite) != null) {
            throw new IllegalArgumentException("Duplicate symbol override");
        }
    }

    public static SymbolSprite symbol(
            SlotMachineBlockEntity machine,
            SlotSymbol symbol
    ) {
        // Null means this symbol has no override for the machine's addon.
        return SYMBOLS.getOrDefault(machine.getAddonId(), Map.of()).get(symbol);
    }

    public interface Renderer {
        default void screen(SlotMachineBlockEntity machine, GuiGraphics graphics, float partialTick) {
        }

        default void cabinet(
                SlotMachineBlockEntity machine,
                PoseStack pose,
                MultiBufferSource buffers,
                float partialTick
        ) {
        }
    }

    private static final Map<ResourceLocation, Renderer> RENDERERS = new HashMap<>();

    public static void register(ResourceLocation id, Renderer renderer) {
        if (RENDERERS.putIfAbsent(id, Objects.requireNonNull(renderer)) != null) {
            throw new IllegalArgumentException("Duplicate presentation: " + id);
        }
    }

    public static void screen(SlotMachineBlockEntity machine, GuiGraphics graphics, float partialTick) {
        Renderer renderer = RENDERERS.get(machine.getAddonId());
        if (renderer == null) {
            return;
        }
        // The push and pop bracket the renderer so any transforms it leaves behind do not leak.
        // The pop sits in finally, so it still runs after an exception.
        graphics.pose().pushPose();
        try {
            renderer.screen(machine, graphics, partialTick);
        } catch (RuntimeException exception) {
            disable(machine, exception);
        } finally {
            graphics.pose().popPose();
        }
    }

    public static void cabinet(
            SlotMachineBlockEntity machine,
            PoseStack pose,
            MultiBufferSource buffers,
            float partialTick
    ) {
        Renderer renderer = RENDERERS.get(machine.getAddonId());
        if (renderer == null) {
            return;
        }
        pose.pushPose();
        // Shifts the cabinet renderer's origin half a unit along z before handing it the pose.
        pose.translate(0.0, 0.0, 0.5);
        try {
            renderer.cabinet(machine, pose, buffers, partialTick);
        } catch (RuntimeException exception) {
            disable(machine, exception);
        } finally {
            pose.popPose();
        }
    }

    // A renderer that throws is dropped so it cannot break every later frame.
    private static void disable(SlotMachineBlockEntity machine, RuntimeException exception) {
        // Removal is by addon id, so every machine using that addon loses the renderer and later
        // calls return early. Passing the exception as the last logger argument logs its stack
        // trace.
        RENDERERS.remove(machine.getAddonId());
        LogUtils.getLogger().error("Disabled addon presentation {}", machine.getAddonId(), exception);
    }
}
