// Stand-in for NeoForge's RegisterKeyMappingsEvent (not NeoForge's code): collects the key mappings mods add to the controls.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private final List<KeyMapping> keys = new ArrayList<>();

    public RegisterKeyMappingsEvent() {
    }

    public void register(KeyMapping key) {
        keys.add(key);
    }

    public List<KeyMapping> getKeyMappings() {
        return Collections.unmodifiableList(keys);
    }
}
