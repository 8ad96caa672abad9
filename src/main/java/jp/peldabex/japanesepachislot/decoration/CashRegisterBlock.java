/*
 * A plain block without block states or a block entity; the only thing the class adds to Block is
 * a codec.
 */
package jp.peldabex.japanesepachislot.decoration;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Counter-top cash register; decoration only.
 */
public final class CashRegisterBlock extends Block {
    /**
     * Built by simpleCodec from the properties constructor, so the properties are the only data
     * the codec handles.
     */
    public static final MapCodec<CashRegisterBlock> CODEC = simpleCodec(CashRegisterBlock::new);
    public CashRegisterBlock(BlockBehaviour.Properties properties) { super(properties); }
    @Override protected MapCodec<? extends Block> codec() { return CODEC; }
}
