/*
 * Checks that the default machine data loads correctly whichever slot class the JVM initialises
 * first. It also checks that every setting from 1 to 9 gives BIG and REG positive odds that test
 * mode raises, and that every BET, held and test combination yields a table without throwing. The
 * loading case uses an isolated class loader and reflection, because this test's own classes are
 * already initialised by the time it runs.
 */
package jp.peldabex.japanesepachislot.slot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class MachineDataRegistryTest {
    /** A fresh class loader per case, so that the named class really is the first slot class initialised. */
    @ParameterizedTest
    @ValueSource(strings = {"GameFlagTable", "ReelSet"})
    void defaultMachineLoadsWhicheverClassIsTouchedFirst(String first) throws Exception {
        // The class path is built from the code-source locations of the mod's classes and of
        // Gson's JsonParser, so the new loader can find both itself.
        var urls = Stream.of(MachineDataRegistry.class, JsonParser.class)
                .map(type -> type.getProtectionDomain().getCodeSource().getLocation()).toArray(URL[]::new);
        // The platform class loader is the parent, so slot classes are loaded again by this loader
        // and initialised from scratch, not reused from the application loader.
        try (var loader = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader())) {
            var slot = MachineDataRegistry.class.getPackageName() + ".";
            // Passing true forces the named class's static initialisation to run before any other
            // slot class is touched.
            Class.forName(slot + first, true, loader);
            for (var other : new String[] {"GameFlagTable", "BonusTable", "GameResultController"}) {
                Class.forName(slot + other, true, loader);
            }
            // Reflection is required because types from the isolated loader are distinct from the
            // ones this test was compiled against.
            var machine = loader.loadClass(slot + "MachineDataRegistry").getMethod("defaultMachine").invoke(null);
            var reels = machine.getClass().getMethod("reels").invoke(machine);
            // The machine's reels must be the very object the isolated ReelSet holds in DEFAULT,
            // not an equal copy.
            assertSame(reels, loader.loadClass(slot + "ReelSet").getField("DEFAULT").get(null));
        }
    }

    @Test
    void everySettingDrawsBigAndRegAndTestModeRaisesThem() {
        assertEquals(1, GameFlagTable.MIN_SETTING);
        assertEquals(9, GameFlagTable.MAX_SETTING);
        for (int setting = 1; setting <= 9; setting++) {
            var table = GameFlagTable.table(setting);
            for (var type : new SlotBonusType[] {SlotBonusType.BIG, SlotBonusType.REG}) {
                assertTrue(table.bonusProbability(type) > 0, setting + " " + type);
                // The third argument set to true asks for test mode, which must give strictly
                // higher odds than the plain table for both bonus types.
                assertTrue(table.effectiveBonusProbability(type, false, true) > table.bonusProbability(type), setting + " " + type);
            }
            // Every BET, held and test combination must stay a valid table, or a lever pull would throw.
            for (int bet = 1; bet <= 3; bet++) {
                for (var held : new boolean[] {false, true}) {
                    table.gameProbabilities(held, false, bet);
                    table.gameProbabilities(held, true, bet);
                }
            }
        }
    }
}
