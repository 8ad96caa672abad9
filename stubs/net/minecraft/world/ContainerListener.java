// Stand-in for Minecraft's ContainerListener (not the game's code): told when a SimpleContainer changes.
package net.minecraft.world;

@FunctionalInterface
public interface ContainerListener {
    void containerChanged(Container container);
}
