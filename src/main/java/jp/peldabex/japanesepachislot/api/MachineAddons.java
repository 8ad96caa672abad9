/*
 * Keeps a process-wide registry of machine addons keyed by id, with synchronized register, lookup
 * and id listing.
 */
package jp.peldabex.japanesepachislot.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public final class MachineAddons {
    public static final int API_VERSION = 1;
    private static final Map<ResourceLocation, MachineAddon> ENTRIES = new LinkedHashMap<>();

    private MachineAddons() {
    }

    public static synchronized void register(MachineAddon addon) {
        Objects.requireNonNull(addon);
        Objects.requireNonNull(addon.id());
        // Every flag must share the addon's namespace. This check runs before insertion, so a
        // rejected addon is never stored.
        for (ResourceLocation flag : addon.flags()) {
            if (!flag.getNamespace().equals(addon.id().getNamespace())) {
                throw new IllegalArgumentException("Flags must use addon namespace: " + flag);
            }
        }
        // putIfAbsent keeps the first addon under an id, and a second registration throws instead
        // of replacing it.
        if (ENTRIES.putIfAbsent(addon.id(), addon) != null) {
            throw new IllegalArgumentException("Duplicate machine: " + addon.id());
        }
    }

    public static synchronized Optional<MachineAddon> find(ResourceLocation id) {
        return Optional.ofNullable(ENTRIES.get(id));
    }

    public static synchronized Set<ResourceLocation> ids() {
        return Set.copyOf(ENTRIES.keySet());
    }
}
