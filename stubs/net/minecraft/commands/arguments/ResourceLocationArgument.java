// Stand-in for Minecraft's ResourceLocationArgument (not the game's code): a namespace:path command argument.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;

public class ResourceLocationArgument implements ArgumentType<ResourceLocation> {
    public static ResourceLocationArgument id() {
        return new ResourceLocationArgument();
    }

    public static ResourceLocation getId(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, ResourceLocation.class);
    }

    /** One word; without a namespace it is "minecraft". Fails for characters a resource location does not allow. */
    @Override
    public ResourceLocation parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String word = reader.readWord();
        ResourceLocation id = word.isEmpty() ? null : ResourceLocation.tryParse(word);
        if (id == null) {
            reader.setCursor(start);
            throw reader.error("Invalid ID", start);
        }
        return id;
    }
}
