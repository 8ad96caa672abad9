/*
 * Registers the operator-level pachislot_machine command. Its list branch prints every registered
 * addon id, and its install branch assigns an addon id to the slot machine at a loaded block
 * position. Both branches report to the command source and return 1 on success or 0 on failure.
 */
package jp.peldabex.japanesepachislot.api;

import jp.peldabex.japanesepachislot.slot.SlotMachineBlockEntity;

import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber(modid = "japanese_pachislot")
public final class AddonCommands {
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("pachislot_machine")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("list").executes(context -> {
                    // The id set is a copy whose iteration order need not match registration
                    // order, so the printed order is not guaranteed.
                    context.getSource().sendSuccess(() -> Component.literal(MachineAddons.ids().toString()), false);
                    return 1;
                }))
                .then(Commands.literal("install").then(Commands.argument("pos", BlockPosArgument.blockPos())
                        .then(Commands.argument("id", ResourceLocationArgument.id()).executes(context -> {
                            // Positions in unloaded chunks fail here with a command error before
                            // any block lookup.
                            BlockPos pos = BlockPosArgument.getLoadedBlockPos(context, "pos");
                            ResourceLocation id = ResourceLocationArgument.getId(context, "id");
                            // A block that is not a slot machine and an install the machine
                            // refuses both fall through to the same failure message. On success,
                            // passing true to sendSuccess also relays the message to other
                            // operators.
                            if (context.getSource().getLevel().getBlockEntity(pos)
                                    instanceof SlotMachineBlockEntity machine && machine.installAddon(id)) {
                                context.getSource().sendSuccess(() -> Component.literal("機種を設定しました: " + id), true);
                                return 1;
                            }
                            context.getSource().sendFailure(Component.literal(
                                    "未使用の通常台の下部を指定してください。登録済みID・残高0・未着席が必要です。"));
                            return 0;
                        })))));
    }
}
