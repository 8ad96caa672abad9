/*
 * Checks MachineContext, the sandbox an addon works through: reads and writes only of declared
 * flags, a capped and bounded list of sound cues, a size limit enforced at snapshot time, and
 * defensive copies on every way in and out. context builds one over a given state with FLAG as its
 * only declared flag.
 */
package jp.peldabex.japanesepachislot.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

class MachineContextTest {
    private static final ResourceLocation FLAG = ResourceLocation.fromNamespaceAndPath("addon", "chance");
    private static final ResourceLocation CUE = ResourceLocation.fromNamespaceAndPath("addon", "cue");

    private static MachineContext context(CompoundTag state) {
        return new MachineContext(state, Set.of(FLAG), 3, 1, List.of(0, 0, 0), List.of());
    }

    @Test
    void flagsMustBeDeclaredAndClearingRemovesTheKey() {
        var context = context(new CompoundTag());
        var undeclared = ResourceLocation.fromNamespaceAndPath("addon", "other");
        // An undeclared flag throws on both read and write.
        assertThrows(IllegalArgumentException.class, () -> context.flag(undeclared));
        assertThrows(IllegalArgumentException.class, () -> context.flag(undeclared, true));
        assertFalse(context.flag(FLAG));
        context.flag(FLAG, true);
        assertTrue(context.flag(FLAG));
        // Flags are stored in the snapshot under "Flags", keyed by the flag's full
        // "namespace:path" string.
        assertTrue(context.snapshot().getCompound("Flags").getBoolean("addon:chance"));
        context.flag(FLAG, false);
        // Clearing removes the key instead of storing false.
        assertFalse(context.snapshot().getCompound("Flags").contains("addon:chance"));
    }

    @Test
    void soundCuesAreCappedAtEightWithinVolumeAndPitchLimits() {
        var context = context(new CompoundTag());
        // Volume must lie in 0 to 2 and pitch in 0.5 to 2; NaN and a null id also throw.
        assertThrows(IllegalArgumentException.class, () -> context.sound(CUE, 2.01f, 1f));
        assertThrows(IllegalArgumentException.class, () -> context.sound(CUE, -0.01f, 1f));
        assertThrows(IllegalArgumentException.class, () -> context.sound(CUE, Float.NaN, 1f));
        assertThrows(IllegalArgumentException.class, () -> context.sound(CUE, 1f, 0.49f));
        assertThrows(IllegalArgumentException.class, () -> context.sound(CUE, 1f, 2.01f));
        assertThrows(IllegalArgumentException.class, () -> context.sound(null, 1f, 1f));
        for (int i = 0; i < 8; i++) {
            // Even calls use the lower bounds (0, 0.5) and odd calls the upper (2, 2), so both
            // inclusive edges are accepted.
            context.sound(CUE, i % 2 == 0 ? 0f : 2f, i % 2 == 0 ? 0.5f : 2f);
        }
        // A ninth cue throws, and the list stays at eight.
        assertThrows(IllegalArgumentException.class, () -> context.sound(CUE, 1f, 1f));
        assertEquals(8, context.sounds().size());
    }

    @Test
    void snapshotIsRefusedOver32KiB() {
        var context = context(new CompoundTag());
        var data = new CompoundTag();
        data.putString("blob", "x".repeat(16_000));
        // data() accepts the value; the size limit applies only when snapshot is taken.
        context.data(data);
        assertEquals(data, context.snapshot().getCompound("Data"));
        // The boundary lies between 16,000 and 16,400 characters; the larger value is set without
        // error and fails only at snapshot.
        data.putString("blob", "x".repeat(16_400));
        context.data(data);
        assertThrows(IllegalArgumentException.class, context::snapshot);
    }

    @Test
    void copiesDoNotLeakEitherWay() {
        var state = new CompoundTag();
        var positions = new ArrayList<>(List.of(1, 2, 3));
        var context = new MachineContext(state, Set.of(FLAG), 3, 1, positions, List.of());
        // Changing the state tag and positions list after construction does not reach the context,
        // so both were copied in.
        state.putBoolean("BonusActive", true);
        positions.set(0, 9);
        assertFalse(context.bonusActive());
        assertEquals(List.of(1, 2, 3), context.positions());

        var data = new CompoundTag();
        data.putInt("count", 1);
        context.data(data);
        // data() copies its argument, the data getter returns a copy, and changes made through
        // either do not reach the stored value of 1.
        data.putInt("count", 2);
        context.data().putInt("count", 3);
        context.presentation().putInt("lamp", 1);
        var snapshot = context.snapshot();
        assertEquals(1, snapshot.getCompound("Data").getInt("count"));
        // Changing the copy returned by presentation() adds no Presentation entry.
        assertFalse(snapshot.contains("Presentation"));
        // The snapshot is a copy too, so editing it leaves the context's data at 1.
        snapshot.getCompound("Data").putInt("count", 4);
        assertEquals(1, context.data().getInt("count"));
    }
}
