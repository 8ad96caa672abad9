/*
 * Server and client container for viewing a brochure, reached from a medal exchange block with a
 * slot machine beside it. open fetches the machine's brochure and gives the server menu the
 * content directly. It also sends both positions and the encoded content to the client, whose
 * buffer constructor reads them back in the same order. stillValid rechecks the whole pairing, so
 * the screen closes once the layout changes.
 */
package jp.peldabex.japanesepachislot.brochure;

import jp.peldabex.japanesepachislot.JapanesePachislotMod;
import jp.peldabex.japanesepachislot.exchange.MedalExchangeBlock;
import jp.peldabex.japanesepachislot.slot.SlotMachineBlock;
import jp.peldabex.japanesepachislot.slot.SlotMachineBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public final class BrochureMenu extends AbstractContainerMenu {
    public final BlockPos sandPos;
    public final BlockPos machinePos;
    private final Player owner;
    public final BrochureContent content;

    public BrochureMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        // Client path: reads sandPos, machinePos and content in the order open's buffer writer
        // wrote them.
        this(id, inventory, buf.readBlockPos(), buf.readBlockPos(), BrochureContent.read(buf));
    }

    public BrochureMenu(int id, Inventory inventory, BlockPos sandPos, BlockPos machinePos, BrochureContent content) {
        super(JapanesePachislotMod.BROCHURE_MENU.get(), id);
        owner = inventory.player;
        this.sandPos = sandPos.immutable();
        this.machinePos = machinePos.immutable();
        this.content = content;
    }

    /**
     * True when the hit face is the front and the hit point, measured from the block centre, lies
     * toward the facing's counter-clockwise side. Example: facing NORTH gives WEST (stepX -1); an
     * x offset of 0.2 gives (0.2 - 0.5) * -1 = 0.3 > 0.
     */
    public static boolean isBrochureHit(BlockState state, BlockPos pos, BlockHitResult hit) {
        var front = state.getValue(MedalExchangeBlock.FACING);
        var left = front.getCounterClockWise();
        return hit.getDirection() == front
                && (hit.getLocation().x - pos.getX() - 0.5) * left.getStepX()
                + (hit.getLocation().z - pos.getZ() - 0.5) * left.getStepZ() > 0.0;
    }

    /**
     * Returns the base position of the machine on the facing's counter-clockwise side. It returns
     * null if sandPos is not an exchange block, the neighbour is not a machine with the same
     * facing, or no machine block entity sits at the base.
     */
    public static BlockPos rightMachine(Level level, BlockPos sandPos) {
        var state = level.getBlockState(sandPos);
        if (!(state.getBlock() instanceof MedalExchangeBlock)) {
            return null;
        }
        var front = state.getValue(MedalExchangeBlock.FACING);
        var anchor = sandPos.relative(front.getCounterClockWise());
        var machine = level.getBlockState(anchor);
        if (!(machine.getBlock() instanceof SlotMachineBlock)
                || machine.getValue(SlotMachineBlock.FACING) != front) {
            return null;
        }
        anchor = SlotMachineBlock.basePos(machine, anchor);
        return level.getBlockEntity(anchor) instanceof SlotMachineBlockEntity ? anchor : null;
    }

    public static void open(ServerPlayer player, BlockPos sandPos, BlockPos machinePos) {
        var machine = (SlotMachineBlockEntity) player.level().getBlockEntity(machinePos);
        if (machine == null || player.isSpectator()) {
            return;
        }
        var content = machine.getBrochure();
        if (content == null) {
            player.displayClientMessage(Component.literal("この台にはパンフレットがありません"), true);
            return;
        }
        player.openMenu(new SimpleMenuProvider(
                (id, inventory, ignored) -> new BrochureMenu(id, inventory, sandPos, machinePos, content),
                machine.getDisplayName()
        ), buf -> {
            buf.writeBlockPos(sandPos);
            buf.writeBlockPos(machinePos);
            content.write(buf);
        });
    }

    /**
     * The menu has no slots, so shift-click moves and clicks do nothing.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int slot) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // 64 is a squared distance, keeping the player within 8 blocks of the exchange block's
        // centre; comparing with rightMachine catches a machine that was replaced or turned.
        return player == owner
                && !player.isSpectator()
                && player.level().getBlockEntity(machinePos) instanceof SlotMachineBlockEntity machine
                && machine.getBrochure() != null
                && machinePos.equals(rightMachine(player.level(), sandPos))
                && player.distanceToSqr(sandPos.getX() + 0.5, sandPos.getY() + 0.5, sandPos.getZ() + 0.5) <= 64.0;
    }

    @Override
    public void clicked(int slotId, int buttonId, ClickType clickType, Player player) {
    }
}
