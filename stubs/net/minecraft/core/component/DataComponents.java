// Stand-in for Minecraft's DataComponents (not the game's code): the vanilla data component types the mod and the stand-in use.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.IntTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class DataComponents {
    /**
     * All three types leave streamCodec() null, and the last two leave codec() null too, unlike
     * the game, where each has both codecs.
     */
    public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size",
            DataComponentType.<Integer>builder().persistent(Codec.intRange(1, 99)));
    public static final DataComponentType<CustomModelData> CUSTOM_MODEL_DATA = register("custom_model_data",
            DataComponentType.<CustomModelData>builder().nbt(
                    data -> IntTag.valueOf(data.value()),
                    tag -> new CustomModelData(((IntTag) tag).getAsInt())));
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments",
            DataComponentType.<ItemEnchantments>builder().nbt(ItemEnchantments::save, ItemEnchantments::load));

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String name, DataComponentType.Builder<T> builder) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace(name), builder.build());
    }
}
