// Stand-in for Minecraft's CreativeModeTab (not the game's code): a titled tab whose contents its generator and the tab event fill.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final Component displayName;
    /**
     * This stub stores the supplier but never calls it and has no icon getter; Minecraft's tab
     * builds its icon from this supplier and caches it.
     */
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    private final List<ItemStack> displayItems = new ArrayList<>();

    private CreativeModeTab(Component displayName, Supplier<ItemStack> iconGenerator,
            DisplayItemsGenerator displayItemsGenerator) {
        this.displayName = displayName;
        this.iconGenerator = iconGenerator;
        this.displayItemsGenerator = displayItemsGenerator;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Component getDisplayName() {
        return displayName;
    }

    /** Runs the tab's generator afresh; the tab event then adds through acceptExtra. */
    public void buildContents(ItemDisplayParameters parameters) {
        // This stub keeps one list; Minecraft's tab also builds a separate set for the search tab
        // and leaves out items whose features are not enabled.
        displayItems.clear();
        displayItemsGenerator.accept(parameters, this::acceptExtra);
    }

    /** Adds one entry; a tab holds each item (with its components) once, one at a time. */
    public void acceptExtra(ItemStack stack) {
        if (stack.getCount() != 1) throw new IllegalArgumentException("Stack size must be exactly 1");
        for (ItemStack present : displayItems) {
            if (ItemStack.isSameItemSameComponents(present, stack)) {
                throw new IllegalArgumentException("Item " + stack + " is already in the tab");
            }
        }
        displayItems.add(stack);
    }

    public Collection<ItemStack> getDisplayItems() {
        return Collections.unmodifiableList(displayItems);
    }

    public boolean contains(ItemStack stack) {
        return displayItems.stream().anyMatch(s -> ItemStack.isSameItemSameComponents(s, stack));
    }

    public static class Builder {
        private Component displayName = Component.empty();
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.EMPTY;
        private DisplayItemsGenerator displayItemsGenerator = (parameters, output) -> { };

        public Builder title(Component displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder icon(Supplier<ItemStack> iconGenerator) {
            this.iconGenerator = iconGenerator;
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator displayItemsGenerator) {
            this.displayItemsGenerator = displayItemsGenerator;
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab(displayName, iconGenerator, displayItemsGenerator);
        }
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    /** What the contents are built for: the stand-in only tells whether the player is an operator. */
    public record ItemDisplayParameters(boolean hasPermissions) {
        public ItemDisplayParameters() {
            this(false);
        }
    }

    @FunctionalInterface
    public interface Output {
        void accept(ItemStack stack);

        default void accept(ItemLike item) {
            accept(new ItemStack(item));
        }
    }
}
