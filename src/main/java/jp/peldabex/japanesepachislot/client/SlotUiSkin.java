/*
 * Builds one 400 by 254 background texture per machine addon id by painting every SlotUiTheme
 * rectangle in list order, each recoloured through MachinePresentation.uiColor. The registered
 * location is cached, so later lookups for the same id reuse it.
 */
package jp.peldabex.japanesepachislot.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.HashMap;
import java.util.Map;

import jp.peldabex.japanesepachislot.api.client.MachinePresentation;
import jp.peldabex.japanesepachislot.slot.SlotMachineBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

public final class SlotUiSkin {
    private static final Map<ResourceLocation, ResourceLocation> TEXTURES = new HashMap<>();

    private SlotUiSkin() {
    }

    public static ResourceLocation texture(SlotMachineBlockEntity machine) {
        // A null machine or addon id uses the null key, which HashMap accepts as a single shared
        // entry.
        ResourceLocation id = machine == null ? null : machine.getAddonId();
        return TEXTURES.computeIfAbsent(id, SlotUiSkin::create);
    }

    private static ResourceLocation create(ResourceLocation id) {
        NativeImage image = new NativeImage(400, 254, false);
        for (SlotUiTheme.Rect r : SlotUiTheme.BACKGROUND) {
            int c = MachinePresentation.uiColor(id, r.color());
            // Swaps red and blue into the packed ABGR order that setPixelRGBA expects, so
            // 0xFFD3AA36 becomes 0xFF36AAD3.
            int abgr = (c & 0xFF00FF00) | ((c >>> 16) & 0xFF) | ((c & 0xFF) << 16);
            for (int y = r.y(); y < r.y() + r.height(); y++) {
                for (int x = r.x(); x < r.x() + r.width(); x++) {
                    image.setPixelRGBA(x, y, abgr);
                }
            }
        }
        // Registering under a prefix yields a generated location for each call.
        return Minecraft.getInstance().getTextureManager().register("pachislot_skin", new DynamicTexture(image));
    }

}
