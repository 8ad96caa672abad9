// Stand-in for Minecraft's Blocks (not the game's code): the vanilla blocks the mod names, registered into BuiltInRegistries.BLOCK.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = register("air", BlockBehaviour.Properties.of().noCollission().air().replaceable());
    /**
     * These properties leave out the game's map colours, tool requirements and wool sounds. Every
     * block here is a plain Block.
     */
    public static final Block IRON_BLOCK = register("iron_block", BlockBehaviour.Properties.of().strength(5.0F, 6.0F).sound(SoundType.METAL));
    public static final Block WHITE_WOOL = register("white_wool", BlockBehaviour.Properties.of().strength(0.8F));
    public static final Block RED_WOOL = register("red_wool", BlockBehaviour.Properties.of().strength(0.8F));
    public static final Block GLASS = register("glass", BlockBehaviour.Properties.of().strength(0.3F).noOcclusion());
    public static final Block GRAY_CONCRETE = register("gray_concrete", BlockBehaviour.Properties.of().strength(1.8F));
    public static final Block OAK_PLANKS = register("oak_planks", BlockBehaviour.Properties.of().strength(2.0F, 3.0F));
    public static final Block WHITE_CONCRETE = register("white_concrete", BlockBehaviour.Properties.of().strength(1.8F));

    private Blocks() {
    }

    private static Block register(String name, BlockBehaviour.Properties properties) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), new Block(properties));
    }
}
