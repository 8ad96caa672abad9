// Stand-in for Minecraft's BlockPosArgument (not the game's code): an "x y z" block position command argument (whole numbers).
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class BlockPosArgument implements ArgumentType<BlockPos> {
    public static BlockPosArgument blockPos() {
        return new BlockPosArgument();
    }

    /** The position, which must be loaded in the source's level (Level.hasChunkAt). */
    public static BlockPos getLoadedBlockPos(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        BlockPos pos = context.getArgument(name, BlockPos.class);
        ServerLevel level = context.getSource().getLevel();
        // Minecraft's version also rejects positions outside the build limits; this stub only
        // checks loading.
        if (!level.hasChunkAt(pos)) throw new CommandSyntaxException("That position is not loaded");
        return pos;
    }

    @Override
    public BlockPos parse(StringReader reader) throws CommandSyntaxException {
        // Plain integers only; Minecraft also accepts ~ relative and ^ local coordinates.
        int x = reader.readInt();
        separator(reader);
        int y = reader.readInt();
        separator(reader);
        int z = reader.readInt();
        return new BlockPos(x, y, z);
    }

    private static void separator(StringReader reader) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != ' ') {
            throw reader.error("Incomplete (expected 3 coordinates)", reader.getCursor());
        }
        reader.skip();
    }
}
