// Stand-in for Minecraft's TextureManager (not the game's code): gives registered dynamic textures an id of the form dynamic/<name>_<n>.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<String, Integer> counters = new HashMap<>();

    public ResourceLocation register(String name, DynamicTexture texture) {
        int n = counters.merge(name, 1, Integer::sum);
        return ResourceLocation.withDefaultNamespace("dynamic/" + name + "_" + n);
    }
}
