// Stand-in for NeoForge's ConfigurationScreen (not NeoForge's code): a screen listing a mod's config values; it edits nothing.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ConfigurationScreen extends Screen {
    private final ModContainer container;
    private final Screen parent;

    public ConfigurationScreen(ModContainer container, Screen parent) {
        super(Component.literal(container.getModId()));
        this.container = container;
        this.parent = parent;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        int y = 20;
        graphics.drawString(font, title, 20, y, 0xFFFFFFFF, false);
        // Unlike NeoForge's screen, which opens with one button per config type, this stub prints
        // every ModConfigSpec value in a single unscrolled column.
        for (ModConfig config : container.getConfigs()) {
            if (!(config.getSpec() instanceof ModConfigSpec spec)) continue;
            for (ModConfigSpec.ConfigValue<?> value : spec.getValues()) {
                y += 12;
                String name = value.getTranslationKey() == null ? value.getPath()
                        : Language.getInstance().getOrDefault(value.getTranslationKey(), value.getPath());
                graphics.drawString(font, name + ": " + value.get(), 20, y, 0xFFFFFFFF, false);
            }
        }
    }

    @Override
    public void onClose() {
        if (minecraft != null) minecraft.setScreen(parent);
    }
}
