// Stand-in for NeoForge's IKeyConflictContext (not NeoForge's code): when a key mapping is in effect.
package net.neoforged.neoforge.client.settings;

public interface IKeyConflictContext {
    boolean isActive();
}
