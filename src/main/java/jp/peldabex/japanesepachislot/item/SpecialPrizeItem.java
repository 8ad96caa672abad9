package jp.peldabex.japanesepachislot.item;

import net.minecraft.world.item.Item;

/**
 * Special prize (gold, green or purple) that the clerk hands out and the prize buyer buys back.
 */
public final class SpecialPrizeItem extends Item {
    public SpecialPrizeItem(Properties properties) { super(properties); }
}
