// Stand-in for Minecraft's Enchantment (not the game's code): an enchantment entry, known by its registry key.
package net.minecraft.world.item.enchantment;

public final class Enchantment {
    private final int maxLevel;

    public Enchantment(int maxLevel) {
        this.maxLevel = maxLevel;
    }

}
