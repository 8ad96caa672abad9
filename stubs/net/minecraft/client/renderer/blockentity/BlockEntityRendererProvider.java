// Stand-in for Minecraft's BlockEntityRendererProvider (not the game's code): builds a block entity renderer from a context.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Context holds only an item renderer and a font; Minecraft's also gives dispatchers and models.
 */
@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    class Context {
        private final ItemRenderer itemRenderer;
        private final Font font;

        public Context(ItemRenderer itemRenderer, Font font) {
            this.itemRenderer = itemRenderer;
            this.font = font;
        }

        public ItemRenderer getItemRenderer() {
            return itemRenderer;
        }

        public Font getFont() {
            return font;
        }
    }
}
