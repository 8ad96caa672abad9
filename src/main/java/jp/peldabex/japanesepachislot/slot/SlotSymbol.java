/*
 * Reel symbols, each with a string id and two texture locations: a placeholder in the default
 * namespace, built once per constant, and an intended texture in the mod's own namespace, built
 * from the id on each call.
 */
package jp.peldabex.japanesepachislot.slot;

import net.minecraft.resources.ResourceLocation;

public enum SlotSymbol {
    SEVEN("seven", "item/diamond"),
    BAR("bar", "block/obsidian"),
    BELL("bell", "item/gold_ingot"),
    WATERMELON("watermelon", "block/melon_side"),
    CHERRY("cherry", "item/sweet_berries"),
    REPLAY("replay", "item/ender_pearl"),
    ENDERMAN("enderman", "item/ender_pearl");

    private final String id;
    private final ResourceLocation placeholderTexture;

    SlotSymbol(String id, String placeholderTexture) {
        this.id = id;
        this.placeholderTexture = ResourceLocation.withDefaultNamespace(placeholderTexture);
    }

    public String id() {
        return id;
    }

    public ResourceLocation placeholderTexture() {
        return placeholderTexture;
    }

    /**
     * Builds a new location per call; BELL gives japanese_pachislot:slot/symbol/bell.
     */
    public ResourceLocation intendedTexture() {
        return ResourceLocation.fromNamespaceAndPath(
                "japanese_pachislot",
                "slot/symbol/" + id
        );
    }
}
