/*
 * A block item whose hover text is the base item's lines followed by one more line, translated
 * from the key fixed when the item is built.
 */
package jp.peldabex.japanesepachislot.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;

/**
 * Block item with one translated tooltip line.
 */
public final class TooltipBlockItem extends BlockItem {
    private final String tooltipKey;

    public TooltipBlockItem(Block block, Properties properties, String tooltipKey) {
        super(block, properties);
        this.tooltipKey = tooltipKey;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {
        super.appendHoverText(stack, context, lines, flag);
        // Added after the super call, so this line comes below any lines the base class adds.
        lines.add(Component.translatable(tooltipKey));
    }
}
