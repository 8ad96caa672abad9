// Stand-in for FML's ModList (not FML's code): the containers of the loaded mods.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    /**
     * Unlike FML's, this map fills only as each mod is constructed, not before construction
     * begins.
     */
    private final Map<String, ModContainer> containers = new LinkedHashMap<>();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(containers.get(modId));
    }

    public boolean isLoaded(String modId) {
        return containers.containsKey(modId);
    }

    public void forEachModContainer(BiConsumer<String, ModContainer> action) {
        containers.forEach(action);
    }

    void add(ModContainer container) {
        if (containers.putIfAbsent(container.getModId(), container) != null) {
            throw new IllegalStateException("Duplicate mod id " + container.getModId());
        }
    }
}
