// Stand-in for NeoForge's TriState (not NeoForge's code): true, false, or leave it to the default behaviour.
package net.neoforged.neoforge.common.util;

public enum TriState {
    TRUE,
    DEFAULT,
    FALSE;

}
