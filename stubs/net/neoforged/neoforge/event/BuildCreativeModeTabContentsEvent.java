// Stand-in for NeoForge's BuildCreativeModeTabContentsEvent (not NeoForge's code): lets mods add stacks to a creative tab's contents.
package net.neoforged.neoforge.event;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class BuildCreativeModeTabContentsEvent extends Event implements IModBusEvent {
    private final CreativeModeTab tab;
    private final ResourceKey<CreativeModeTab> tabKey;

    /** The event for one tab whose own display items are already built. */
    public BuildCreativeModeTabContentsEvent(CreativeModeTab tab, ResourceKey<CreativeModeTab> tabKey) {
        this.tab = tab;
        this.tabKey = tabKey;
    }

    public ResourceKey<CreativeModeTab> getTabKey() {
        return tabKey;
    }

    public void accept(ItemLike item) {
        accept(new ItemStack(item));
    }

    /** Adds a stack after the tab's own; the tab refuses a stack it already holds. */
    public void accept(ItemStack stack) {
        tab.acceptExtra(stack);
    }
}
