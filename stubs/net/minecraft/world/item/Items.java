// Stand-in for Minecraft's Items (not the game's code): the vanilla items the mod names, registered into the item registry.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item AIR = register("air", 64);
    public static final Item DIAMOND = register("diamond", 64);
    public static final Item PAINTING = register("painting", 64);
    public static final Item WHITE_WOOL = register("white_wool", 64);
    public static final Item BREAD = register("bread", 64);
    public static final Item STRING = register("string", 64);
    public static final Item COOKED_BEEF = register("cooked_beef", 64);
    public static final Item TORCH = register("torch", 64);
    public static final Item VILLAGER_SPAWN_EGG = register("villager_spawn_egg", 64);
    public static final Item PUMPKIN = register("pumpkin", 64);
    public static final Item MELON = register("melon", 64);
    public static final Item COOKIE = register("cookie", 64);
    public static final Item DIAMOND_HOE = register("diamond_hoe", 1);
    public static final Item BOOK = register("book", 64);
    public static final Item ENDER_EYE = register("ender_eye", 64);
    public static final Item RAIL = register("rail", 64);
    public static final Item SADDLE = register("saddle", 1);
    public static final Item LANTERN = register("lantern", 64);
    public static final Item BELL = register("bell", 64);
    public static final Item CAKE = register("cake", 1);

    private Items() {
    }

    /**
     * Every entry is a plain Item with only a stack size, so wool, torch, pumpkin, melon, rail,
     * lantern, bell and cake place nothing here, unlike Minecraft's block items.
     */
    private static Item register(String name, int maxStackSize) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name),
                new Item(new Item.Properties().stacksTo(maxStackSize)));
    }
}
