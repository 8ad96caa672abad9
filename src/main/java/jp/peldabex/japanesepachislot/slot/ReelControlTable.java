/*
 * Looks up reel control definitions from the default machine data by id; unknown ids get
 * control_normal, or an empty definition with that id when the data has none.
 */
package jp.peldabex.japanesepachislot.slot;

import java.util.Map;

/** Reel control definitions by id, falling back to {@code control_normal}. */
public final class ReelControlTable {
    private static final Map<String, ReelControlDefinition> CONTROLS =
            MachineDataRegistry.defaultMachine().reelControls();
    /**
     * Resolved once at class initialisation and shared by every fallback lookup.
     */
    private static final ReelControlDefinition NORMAL =
            CONTROLS.getOrDefault("control_normal", new ReelControlDefinition("control_normal", Map.of()));

    private ReelControlTable() {
    }

    public static ReelControlDefinition byId(String id) {
        return CONTROLS.getOrDefault(id, NORMAL);
    }
}
