/*
 * Checks BrochureContent: the default machine's brochure is enabled and shows the default reel
 * strips, JSON without "enabled" gives a disabled brochure, and parsed content survives a
 * write-read through a network buffer.
 */
package jp.peldabex.japanesepachislot.brochure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import io.netty.buffer.Unpooled;

import java.util.List;

import jp.peldabex.japanesepachislot.slot.MachineDataRegistry;
import jp.peldabex.japanesepachislot.slot.ReelSet;
import jp.peldabex.japanesepachislot.slot.SlotReel;
import jp.peldabex.japanesepachislot.slot.SlotSymbol;

import net.minecraft.network.RegistryFriendlyByteBuf;

import org.junit.jupiter.api.Test;

class BrochureContentTest {
    @Test
    void defaultBrochureShowsTheMachineReels() {
        var brochure = MachineDataRegistry.defaultMachine().brochure();
        assertTrue(brochure.enabled());
        for (var reel : SlotReel.values()) {
            // Each reel's strip must match the default reel set exactly.
            assertEquals(ReelSet.DEFAULT.strip(reel), brochure.reels().strip(reel));
        }
        // An empty JSON object gives a disabled brochure.
        assertFalse(BrochureContent.fromJson(JsonParser.parseString("{}"), brochure.reelData()).enabled());
    }

    @Test
    void readsItsJsonAndSurvivesAWriteReadRoundTrip() {
        var common = MachineDataRegistry.defaultMachine().brochure().reelData();
        // Reels are listed by symbol name per reel; the default machine's reel data is passed as
        // the shared base.
        var content = BrochureContent.fromJson(JsonParser.parseString("""
                {"enabled": true, "reels": {"left": ["SEVEN"], "center": ["BAR", "BELL"], "right": ["CHERRY", "REPLAY", "ENDERMAN"]},
                 "aiming": ["aim"], "details": ["first", "second"]}"""), common);
        assertEquals(List.of(SlotSymbol.BAR, SlotSymbol.BELL), content.reels().strip(SlotReel.CENTER));
        assertEquals(List.of("first", "second"), content.details());
        var buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        content.write(buf);
        // Writing to an unpooled buffer and reading it back gives an equal record.
        assertEquals(content, BrochureContent.read(buf));
    }
}
