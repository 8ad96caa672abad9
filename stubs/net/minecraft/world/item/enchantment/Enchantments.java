// Stand-in for Minecraft's Enchantments (not the game's code): keys of the vanilla enchantments the stand-in knows.
package net.minecraft.world.item.enchantment;

import java.util.function.BiConsumer;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Enchantments {
    public static final ResourceKey<Enchantment> UNBREAKING = key("unbreaking");
    public static final ResourceKey<Enchantment> EFFICIENCY = key("efficiency");
    public static final ResourceKey<Enchantment> MENDING = key("mending");

    private Enchantments() {
    }

    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(name));
    }

    /** Hands each vanilla enchantment to the registry being filled. */
    public static void bootstrap(BiConsumer<ResourceKey<Enchantment>, Enchantment> register) {
        register.accept(UNBREAKING, new Enchantment(3));
        register.accept(EFFICIENCY, new Enchantment(5));
        register.accept(MENDING, new Enchantment(1));
    }
}
