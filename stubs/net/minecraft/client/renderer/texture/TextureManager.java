// Stand-in for Minecraft's TextureManager (not the game's code): gives registered dynamic textures an id of the form dynamic/<name>_<n> and keeps them by id.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<String, Integer> counters = new HashMap<>();
    private final Map<ResourceLocation, DynamicTexture> textures = new HashMap<>();

    public ResourceLocation register(String name, DynamicTexture texture) {
        int n = counters.merge(name, 1, Integer::sum);
        ResourceLocation id = ResourceLocation.withDefaultNamespace("dynamic/" + name + "_" + n);
        textures.put(id, texture);
        return id;
    }

    /** The texture registered under the id, or null. */
    public DynamicTexture getTexture(ResourceLocation id) {
        return textures.get(id);
    }
}
