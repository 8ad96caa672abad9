/*
 * Checks the rules MachineAddons and MachineAddon.Outcome enforce at registration and
 * construction: flags must share the addon's namespace, ids are unique, and an outcome's medals
 * and entry are bounded. addon builds a minimal addon from an id string and flag strings.
 */
package jp.peldabex.japanesepachislot.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import org.junit.jupiter.api.Test;

class MachineAddonsTest {
    /**
     * start does nothing and finish always misses, so only the id and the flags matter to these
     * tests.
     */
    private static MachineAddon addon(String id, String... flags) {
        var location = ResourceLocation.parse(id);
        var flagSet = Arrays.stream(flags).map(ResourceLocation::parse).collect(Collectors.toSet());
        return new MachineAddon() {
            public ResourceLocation id() { return location; }
            public Set<ResourceLocation> flags() { return flagSet; }
            public void start(MachineContext context, RandomSource random) {}
            public Outcome finish(MachineContext context) { return Outcome.miss(); }
        };
    }

    @Test
    void foreignNamespaceFlagRegistersNothing() {
        var id = ResourceLocation.parse("alpha:machine");
        // One flag in a foreign namespace is enough to refuse the whole addon, even though its
        // other flag matches.
        assertThrows(IllegalArgumentException.class, () -> MachineAddons.register(addon("alpha:machine", "alpha:ok", "beta:flag")));
        assertTrue(MachineAddons.find(id).isEmpty());
        // Neither find nor ids shows the refused id, so nothing was partly registered.
        assertFalse(MachineAddons.ids().contains(id));
    }

    @Test
    void duplicateIdIsRefusedAndTheFirstStays() {
        var first = addon("gamma:machine", "gamma:flag");
        MachineAddons.register(first);
        assertThrows(IllegalArgumentException.class, () -> MachineAddons.register(addon("gamma:machine")));
        // After the refusal, find still returns the exact first instance.
        assertSame(first, MachineAddons.find(ResourceLocation.parse("gamma:machine")).orElseThrow());
    }

    @Test
    void outcomeBounds() {
        // 1000 medals is the inclusive upper bound; 1001 and -1 both throw.
        assertEquals(1000, new MachineAddon.Outcome(1000, false, MachineAddon.Entry.BIG, true).medals());
        assertThrows(IllegalArgumentException.class, () -> new MachineAddon.Outcome(1001, false, MachineAddon.Entry.NONE, false));
        assertThrows(IllegalArgumentException.class, () -> new MachineAddon.Outcome(-1, false, MachineAddon.Entry.NONE, false));
        // A null entry throws even with 0 medals.
        assertThrows(IllegalArgumentException.class, () -> new MachineAddon.Outcome(0, false, null, false));
    }
}
