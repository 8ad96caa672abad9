/*
 * Loads the default machine's rule tables from JSON resources on the classpath and assembles them
 * into one MachineDefinition, cached after the first load. Each file goes through read, which
 * opens the resource as UTF-8, parses it with Gson and hands the tree to a file-specific parser.
 * named wraps each step so that any runtime failure becomes a MachineDataException carrying the
 * file's relative path. Small helpers turn JSON into lists, id-keyed ordered maps and reel-keyed
 * EnumMaps, reading a missing or null field as empty. Game flags are parsed before settings
 * because every setting table holds the flag map.
 */
package jp.peldabex.japanesepachislot.slot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.StreamSupport;

import jp.peldabex.japanesepachislot.brochure.BrochureContent;

/**
 * The built-in machine's data, read from the classpath so that client and server hold the same
 * tables. Reel keys are lower-case reel names; every other enum value is the constant's name.
 */
public final class MachineDataRegistry {
    /**
     * Resource prefix; the paths that errors report leave it out.
     */
    private static final String ROOT = "japanese_pachislot/machines/";
    private static final String DEFAULT_MACHINE = "machine_a";
    /**
     * Null until a load is published, then fixed for the life of the class.
     */
    private static final AtomicReference<MachineDefinition> DEFAULT = new AtomicReference<>();

    private MachineDataRegistry() {
    }

    /**
     * Loaded on first use and kept. No lock is held while loading: building the ReelSet runs
     * ReelSet's static initialiser, which calls back in here, and that nested call simply loads
     * again. The first finished result wins.
     */
    public static MachineDefinition defaultMachine() {
        final MachineDefinition current = DEFAULT.get();
        // Fast path once a definition has been published.
        if (current != null) {
            return current;
        }
        final MachineDefinition loaded = load(DEFAULT_MACHINE);
        // If compareAndSet fails, another load has already published, so the copy just built is
        // discarded and the published one is returned.
        return DEFAULT.compareAndSet(null, loaded) ? loaded : DEFAULT.get();
    }

    /** Errors name the file relative to the machines folder, such as machine_a/reels.json. */
    private static MachineDefinition load(final String machine) {
        // Each reel's strip is an array of symbol names. MachineReelData rejects a missing or
        // empty reel, and because that happens inside the parser, the error names reels.json.
        final MachineReelData reelData = read(machine + "/reels.json", json -> new MachineReelData(
                reelMap(json, strip -> list(strip, symbol -> value(SlotSymbol.class, symbol)))));
        // File order is kept and is read later as priority. leftRows becomes a set, so a repeated
        // row collapses. An unknown enum name, or a missing required field (get returns null and
        // getAsString throws), fails against paytable.json.
        final Map<String, PaytableEntry> paytable = read(machine + "/paytable.json", json -> byId(json, entry ->
                new PaytableEntry(
                        entry.get("id").getAsString(),
                        value(SlotRole.class, entry.get("role")),
                        value(SlotWinningRole.class, entry.get("winningRole")),
                        list(entry.get("symbols"), symbol -> value(SlotSymbol.class, symbol)),
                        entry.get("payout").getAsInt(),
                        entry.get("replay").getAsBoolean(),
                        value(PaytableEntry.Pattern.class, entry.get("pattern")),
                        Set.copyOf(list(entry.get("leftRows"), row -> value(ReelRow.class, row)))
                ), PaytableEntry::id));
        // heldBonusId is the only optional field here; when it is absent or JSON null, the flag
        // gets null rather than a string.
        final Map<String, GameFlagDefinition> gameFlags = read(machine + "/game_flags.json", json -> byId(json, flag ->
                new GameFlagDefinition(
                        flag.get("id").getAsString(),
                        value(SlotRole.class, flag.get("role")),
                        value(SlotBonusType.class, flag.get("bonusType")),
                        present(flag.get("heldBonusId")) ? flag.get("heldBonusId").getAsString() : null,
                        flag.get("reelControlId").getAsString(),
                        list(flag.get("reachPatterns"), JsonElement::getAsString)
                ), GameFlagDefinition::id));
        // Keyed by the integer setting number. Every table shares the gameFlags map parsed above
        // and is passed the fixed id flag_miss. A missing expectedPayoutRate becomes NaN.
        final Map<Integer, SettingFlagTable> settings = read(machine + "/settings.json", json -> byId(json, setting -> {
            // A LinkedHashMap keeps the probabilities in file order.
            final Map<String, Double> probabilities = new LinkedHashMap<>();
            setting.getAsJsonObject("probabilities").entrySet()
                    .forEach(entry -> probabilities.put(entry.getKey(), entry.getValue().getAsDouble()));
            return new SettingFlagTable(
                    setting.get("setting").getAsInt(),
                    gameFlags,
                    probabilities,
                    "flag_miss",
                    present(setting.get("expectedPayoutRate"))
                            ? setting.get("expectedPayoutRate").getAsDouble()
                            : Double.NaN
            );
        }, SettingFlagTable::setting));
        final Map<String, BonusDefinition> bonuses = read(machine + "/bonuses.json", json -> byId(json, bonus ->
                new BonusDefinition(
                        bonus.get("id").getAsString(),
                        value(SlotBonusType.class, bonus.get("bonusType")),
                        list(bonus.get("bonusSymbols"), symbol -> value(SlotSymbol.class, symbol)),
                        bonus.get("reelControlId").getAsString(),
                        list(bonus.get("reachPatterns"), JsonElement::getAsString)
                ), BonusDefinition::id));
        // Each of the four slip arrays reads as an empty list when absent. preferredSymbols is
        // keyed by lower-case reel name.
        final Map<String, ReelControlDefinition> reelControls = read(machine + "/reel_controls.json",
                json -> byId(json, control -> new ReelControlDefinition(
                        control.get("id").getAsString(),
                        reelMap(control.get("preferredSymbols"), symbol -> value(SlotSymbol.class, symbol)),
                        list(control.get("leftBottomSlips"), JsonElement::getAsInt),
                        list(control.get("centerBottomSlips"), JsonElement::getAsInt),
                        list(control.get("rightBottomSlips"), JsonElement::getAsInt),
                        list(control.get("alternateCenterBottomSlips"), JsonElement::getAsInt)
                ), ReelControlDefinition::id));
        // A plain array, not keyed by id, so repeated ids are not rejected here; file order is
        // kept.
        final List<ReachPattern> reachPatterns = read(machine + "/reach_patterns.json", json -> list(json, element -> {
            final JsonObject pattern = element.getAsJsonObject();
            // role is optional and becomes null. stopOrders is an array of arrays of reel names,
            // and both position maps give each reel a set of ints.
            return new ReachPattern(
                    pattern.get("id").getAsString(),
                    Set.copyOf(list(pattern.get("currentGameFlagIds"), JsonElement::getAsString)),
                    Set.copyOf(list(pattern.get("heldBonusIds"), JsonElement::getAsString)),
                    present(pattern.get("role")) ? value(SlotRole.class, pattern.get("role")) : null,
                    value(PayLine.class, pattern.get("line")),
                    reelMap(pattern.get("symbols"), symbol -> value(SlotSymbol.class, symbol)),
                    list(pattern.get("stopOrders"), order -> list(order, reel -> value(SlotReel.class, reel))),
                    reelMap(pattern.get("requiredStoppedPositions"), MachineDataRegistry::positions),
                    reelMap(pattern.get("triggerInputPositions"), MachineDataRegistry::positions)
            );
        }));
        final String brochurePath = machine + "/brochure.json";
        // BrochureContent loads its own file from the full resource path and checks it against
        // reelData; named still labels any failure with the relative path.
        final BrochureContent brochure = named(brochurePath, () -> BrochureContent.load(ROOT + brochurePath, reelData));
        // The played ReelSet is built only here, after every file has parsed.
        return new MachineDefinition(reelData.toReelSet(), paytable, gameFlags, settings, bonuses, reelControls,
                reachPatterns, brochure);
    }

    private static <T> T read(final String path, final Function<JsonElement, T> parser) {
        return named(path, () -> {
            // The path is resolved against ROOT through this class's class loader;
            // try-with-resources closes the stream even when parsing throws.
            try (var stream = MachineDataRegistry.class.getClassLoader().getResourceAsStream(ROOT + path)) {
                if (stream == null) {
                    // Caught by named and reported as "missing file" for this path.
                    throw new IllegalArgumentException("missing file");
                }
                return parser.apply(JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)));
            } catch (IOException exception) {
                // Wrapping keeps the failure a RuntimeException, so named can catch and label it.
                throw new UncheckedIOException(exception);
            }
        });
    }

    /** Any failure while reading a file, including a record's own checks, names that file. */
    private static <T> T named(final String path, final Supplier<T> loader) {
        try {
            return loader.get();
        } catch (RuntimeException exception) {
            // String.valueOf turns a null exception message into the text "null" instead of
            // failing.
            throw new MachineDataException(path, String.valueOf(exception.getMessage()), exception);
        }
    }

    /** An array of objects keyed by id, in file order. A repeated id is an error. */
    private static <K, V> Map<K, V> byId(
            final JsonElement json,
            final Function<JsonObject, V> parser,
            final Function<V, K> id
    ) {
        final Map<K, V> result = new LinkedHashMap<>();
        // The input must be an array of objects; anything else throws from getAsJsonArray or
        // getAsJsonObject.
        for (final JsonElement element : json.getAsJsonArray()) {
            final V value = parser.apply(element.getAsJsonObject());
            // putIfAbsent returns the earlier value for a key already present, so a second object
            // with the same id throws.
            if (result.putIfAbsent(id.apply(value), value) != null) {
                throw new IllegalArgumentException("duplicate id " + id.apply(value));
            }
        }
        return result;
    }

    /** A missing or null array reads as empty. */
    private static <T> List<T> list(final JsonElement json, final Function<JsonElement, T> item) {
        if (!present(json)) {
            return List.of();
        }
        // Sequential; toList gives an unmodifiable list in array order.
        return StreamSupport.stream(json.getAsJsonArray().spliterator(), false).map(item).toList();
    }

    /** An object keyed by lower-case reel names; missing or null reads as empty. */
    private static <V> Map<SlotReel, V> reelMap(final JsonElement json, final Function<JsonElement, V> value) {
        // An EnumMap iterates in the enum's declaration order, not in JSON order.
        final Map<SlotReel, V> result = new EnumMap<>(SlotReel.class);
        if (present(json)) {
            for (final Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                // Upper-cased with Locale.ROOT so the result does not depend on the default
                // locale; an unknown reel name throws from valueOf.
                result.put(SlotReel.valueOf(entry.getKey().toUpperCase(Locale.ROOT)), value.apply(entry.getValue()));
            }
        }
        return result;
    }

    private static Set<Integer> positions(final JsonElement json) {
        // Duplicate positions collapse, and the set is unmodifiable.
        return Set.copyOf(list(json, JsonElement::getAsInt));
    }

    private static <E extends Enum<E>> E value(final Class<E> type, final JsonElement json) {
        // The string must match a constant's name exactly, case included.
        return Enum.valueOf(type, json.getAsString());
    }

    private static boolean present(final JsonElement json) {
        // An absent field (get returns null) and an explicit JSON null both count as missing.
        return json != null && !json.isJsonNull();
    }
}
