// Stand-in for Minecraft's RegistryAccess (not the game's code): the built-in registries plus the data-driven ones (painting variants, enchantments).
package net.minecraft.core;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.decoration.PaintingVariant;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.neoforged.fml.ModLoader;

public interface RegistryAccess extends HolderLookup.Provider {
    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    @Override
    default <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>registry(key).map(Registry::asLookup);
    }

    /** The one registry access of the game: built on first use, after the mods have loaded. */
    static RegistryAccess fromBuiltIn() {
        return ImmutableRegistryAccess.INSTANCE;
    }

    final class ImmutableRegistryAccess implements RegistryAccess {
        static final ImmutableRegistryAccess INSTANCE = new ImmutableRegistryAccess();
        private final Map<ResourceLocation, Registry<?>> registries = new LinkedHashMap<>();

        private ImmutableRegistryAccess() {
            for (ResourceLocation id : BuiltInRegistries.REGISTRY.keySet()) {
                registries.put(id, BuiltInRegistries.REGISTRY.get(id));
            }
            MappedRegistry<PaintingVariant> paintings = new MappedRegistry<>(Registries.PAINTING_VARIANT);
            // Only files at exactly data/<namespace>/painting_variant/<name>.json on the class
            // path are read, so a variant in a subfolder is skipped, unlike the game, which also
            // reads nested ids from data packs.
            for (String path : ModLoader.findResources("data/", ".json")) {
                String[] parts = path.split("/");
                if (parts.length != 4 || !parts[2].equals("painting_variant")) continue;
                JsonObject json = readJson(path);
                paintings.register(ResourceLocation.fromNamespaceAndPath(parts[1], parts[3].substring(0, parts[3].length() - 5)),
                        new PaintingVariant(json.get("width").getAsInt(), json.get("height").getAsInt(),
                                ResourceLocation.parse(json.get("asset_id").getAsString())));
            }
            registries.put(Registries.PAINTING_VARIANT.location(), paintings);
            MappedRegistry<Enchantment> enchantments = new MappedRegistry<>(Registries.ENCHANTMENT);
            // Enchantments come from this bootstrap call rather than from JSON files, unlike the
            // game, which loads them from data packs.
            Enchantments.bootstrap((key, enchantment) -> enchantments.register(key.location(), enchantment));
            registries.put(Registries.ENCHANTMENT.location(), enchantments);
        }

        private static JsonObject readJson(String path) {
            try (InputStream in = ModLoader.class.getClassLoader().getResourceAsStream(path)) {
                if (in == null) throw new IllegalStateException("Missing resource " + path);
                return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
            return Optional.ofNullable((Registry<E>) registries.get(key.location()));
        }
    }
}
