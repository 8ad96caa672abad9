/*
 * Holds a slot machine's brochure: whether it is shown, the reel strips to print, and two lists of
 * text lines. Instances are built from a classpath JSON resource by load and fromJson, which fall
 * back to shared reel data when the JSON gives none. They travel to the client through write and
 * read, which must keep the same field order. The compact constructor applies the same limits that
 * read checks, so every path ends in the same validation.
 */
package jp.peldabex.japanesepachislot.brochure;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import jp.peldabex.japanesepachislot.slot.MachineReelData;
import jp.peldabex.japanesepachislot.slot.ReelSet;
import jp.peldabex.japanesepachislot.slot.SlotReel;
import jp.peldabex.japanesepachislot.slot.SlotSymbol;

import net.minecraft.network.RegistryFriendlyByteBuf;

public record BrochureContent(boolean enabled, MachineReelData reelData, List<String> aiming, List<String> details) {
    /**
     * Both lists are copied into unmodifiable lists, then capped at 32 lines of at most 1024
     * characters each, the same limits readLines and writeUtf use on the wire.
     */
    public BrochureContent {
        reelData = Objects.requireNonNull(reelData);
        aiming = List.copyOf(aiming);
        details = List.copyOf(details);
        if (aiming.size() > 32 || details.size() > 32) {
            throw new IllegalArgumentException("Too many brochure lines");
        }
        for (var line : aiming) {
            if (line.length() > 1024) {
                throw new IllegalArgumentException("Brochure text too long");
            }
        }
        for (var line : details) {
            if (line.length() > 1024) {
                throw new IllegalArgumentException("Brochure text too long");
            }
        }
    }

    /**
     * Converts the stored reel data on each call; write calls it once per reel.
     */
    public ReelSet reels() {
        return reelData.toReelSet();
    }

    /**
     * A missing or JSON null element gives a disabled brochure that keeps commonData. Otherwise
     * the reels are replaced only when a reels object is present. It needs one array per SlotReel,
     * keyed by the lowercased constant name, each holding 1 to 64 names that valueOf must match
     * exactly.
     */
    public static BrochureContent fromJson(JsonElement element, MachineReelData commonData) {
        if (element == null || element.isJsonNull()) {
            return new BrochureContent(false, commonData, List.of(), List.of());
        }
        var json = element.getAsJsonObject();
        var resolvedReelData = commonData;
        if (json.has("reels")) {
            var reels = json.getAsJsonObject("reels");
            var strips = new EnumMap<SlotReel, List<SlotSymbol>>(SlotReel.class);
            for (var reel : SlotReel.values()) {
                var strip = new ArrayList<SlotSymbol>();
                for (var symbol : reels.getAsJsonArray(reel.name().toLowerCase(Locale.ROOT))) {
                    strip.add(SlotSymbol.valueOf(symbol.getAsString()));
                }
                if (strip.isEmpty() || strip.size() > 64) {
                    throw new IllegalArgumentException("Invalid brochure reel");
                }
                strips.put(reel, List.copyOf(strip));
            }
            resolvedReelData = new MachineReelData(strips);
        }
        // enabled is false when the key is absent.
        return new BrochureContent(
                json.has("enabled") && json.get("enabled").getAsBoolean(),
                resolvedReelData,
                lines(json, "aiming"),
                lines(json, "details")
        );
    }

    /**
     * An absent key gives an empty list rather than an error.
     */
    private static List<String> lines(JsonObject json, String name) {
        var result = new ArrayList<String>();
        if (json.has(name)) {
            for (var line : json.getAsJsonArray(name)) {
                result.add(line.getAsString());
            }
        }
        return result;
    }

    /**
     * path is a class loader resource name; a missing resource and a read failure both become
     * IllegalArgumentException naming the path.
     */
    public static BrochureContent load(String path, MachineReelData commonData) {
        try (var stream = BrochureContent.class.getClassLoader().getResourceAsStream(path)) {
            if (stream == null) {
                throw new IllegalArgumentException("Missing brochure: " + path);
            }
            return fromJson(
                    JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)),
                    commonData
            );
        } catch (IOException exception) {
            throw new IllegalArgumentException("Cannot read brochure: " + path, exception);
        }
    }

    /**
     * Wire layout: enabled, then for each reel in SlotReel order a VarInt count and its symbols as
     * enums, then aiming and details, each a VarInt count followed by strings capped at 1024.
     */
    public void write(RegistryFriendlyByteBuf buf) {
        buf.writeBoolean(enabled);
        for (var reel : SlotReel.values()) {
            var strip = reels().strip(reel);
            buf.writeVarInt(strip.size());
            for (var symbol : strip) {
                buf.writeEnum(symbol);
            }
        }
        for (var lines : List.of(aiming, details)) {
            buf.writeVarInt(lines.size());
            for (var line : lines) {
                buf.writeUtf(line, 1024);
            }
        }
    }

    public static BrochureContent read(RegistryFriendlyByteBuf buf) {
        var enabled = buf.readBoolean();
        var strips = new EnumMap<SlotReel, List<SlotSymbol>>(SlotReel.class);
        for (var reel : SlotReel.values()) {
            int size = buf.readVarInt();
            if (size < 1 || size > 64) {
                throw new IllegalArgumentException("Invalid reel count");
            }
            var strip = new ArrayList<SlotSymbol>();
            for (int i = 0; i < size; i++) {
                strip.add(buf.readEnum(SlotSymbol.class));
            }
            strips.put(reel, strip);
        }
        // Java evaluates arguments left to right, so the first readLines yields aiming and the
        // second details, matching write.
        return new BrochureContent(
                enabled,
                new MachineReelData(strips),
                readLines(buf),
                readLines(buf)
        );
    }

    private static List<String> readLines(RegistryFriendlyByteBuf buf) {
        int size = buf.readVarInt();
        if (size < 0 || size > 32) {
            throw new IllegalArgumentException("Invalid text count");
        }
        var result = new ArrayList<String>();
        for (int i = 0; i < size; i++) {
            result.add(buf.readUtf(1024));
        }
        return result;
    }
}
