package jp.peldabex.japanesepachislot.decoration;

import jp.peldabex.japanesepachislot.JapanesePachislotMod;
import jp.peldabex.japanesepachislot.slot.SlotMachineBlock;
import jp.peldabex.japanesepachislot.slot.SlotMachineBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Copies the statistics of the slot machine directly below. The machine's own update tag does
 * not carry them, so the counter reads them on the server and syncs its copy to clients.
 */
public final class DataCounterBlockEntity extends BlockEntity {
    private long total;
    private long sinceBonus;
    private long big;
    private long reg;
    private boolean bonusActive;
    private boolean connected;

    public DataCounterBlockEntity(BlockPos pos, BlockState state) {
        super(JapanesePachislotMod.DATA_COUNTER_BLOCK_ENTITY.get(), pos, state);
    }

    public long total() { return total; }
    public long sinceBonus() { return sinceBonus; }
    public long big() { return big; }
    public long reg() { return reg; }
    /** Jackpots are all bonuses, BIG and REG together. */
    public long jackpots() { return big + reg; }
    public boolean bonusActive() { return bonusActive; }
    /** False when no slot machine stands directly below; the counter then shows dashes. */
    public boolean connected() { return connected; }

    public void serverTick() {
        if (level == null || level.isClientSide()) {
            return;
        }
        // The counter sits directly above the machine; basePos maps its upper half to the entity.
        BlockPos below = worldPosition.below();
        BlockState machineState = level.getBlockState(below);
        SlotMachineBlockEntity machine = machineState.getBlock() instanceof SlotMachineBlock
                && level.getBlockEntity(SlotMachineBlock.basePos(machineState, below)) instanceof SlotMachineBlockEntity found
                ? found : null;
        long nextTotal = machine == null ? 0L : machine.getGameCount();
        long nextSince = machine == null ? 0L : machine.getGamesSinceBonusEnd();
        long nextBig = machine == null ? 0L : machine.getBigCount();
        long nextReg = machine == null ? 0L : machine.getRegCount();
        boolean nextBonus = machine != null && machine.isBonusActive();
        boolean nextConnected = machine != null;
        if (nextTotal == total && nextSince == sinceBonus && nextBig == big && nextReg == reg
                && nextBonus == bonusActive && nextConnected == connected) {
            return;
        }
        total = nextTotal;
        sinceBonus = nextSince;
        big = nextBig;
        reg = nextReg;
        bonusActive = nextBonus;
        connected = nextConnected;
        setChanged();
        // Clients learn the new values through the update packet built from getUpdateTag.
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        tag.putLong("Total", total);
        tag.putLong("SinceBonus", sinceBonus);
        tag.putLong("Big", big);
        tag.putLong("Reg", reg);
        tag.putBoolean("BonusActive", bonusActive);
        tag.putBoolean("Connected", connected);
        return tag;
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider provider) {
        total = tag.getLong("Total");
        sinceBonus = tag.getLong("SinceBonus");
        big = tag.getLong("Big");
        reg = tag.getLong("Reg");
        bonusActive = tag.getBoolean("BonusActive");
        connected = tag.getBoolean("Connected");
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet, HolderLookup.Provider provider) {
        handleUpdateTag(packet.getTag(), provider);
    }
}
