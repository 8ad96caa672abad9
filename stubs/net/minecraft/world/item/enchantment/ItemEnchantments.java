// Stand-in for Minecraft's ItemEnchantments (not the game's code): the enchantments and levels on one stack.
package net.minecraft.world.item.enchantment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());

    private final Map<Holder<Enchantment>, Integer> levels;

    private ItemEnchantments(Map<Holder<Enchantment>, Integer> levels) {
        this.levels = Collections.unmodifiableMap(new LinkedHashMap<>(levels));
    }

    public int getLevel(Holder<Enchantment> enchantment) {
        for (var entry : levels.entrySet()) {
            if (sameEnchantment(entry.getKey(), enchantment)) return entry.getValue();
        }
        return 0;
    }

    /** A copy with the level replaced (0 or less removes the enchantment). */
    public ItemEnchantments withLevel(Holder<Enchantment> enchantment, int level) {
        var copy = new LinkedHashMap<Holder<Enchantment>, Integer>();
        for (var entry : levels.entrySet()) {
            if (!sameEnchantment(entry.getKey(), enchantment)) copy.put(entry.getKey(), entry.getValue());
        }
        if (level > 0) copy.put(enchantment, Math.min(255, level));
        return new ItemEnchantments(copy);
    }

    public Map<Holder<Enchantment>, Integer> entries() {
        return levels;
    }

    public int size() {
        return levels.size();
    }

    public boolean isEmpty() {
        return levels.isEmpty();
    }

    private static boolean sameEnchantment(Holder<Enchantment> a, Holder<Enchantment> b) {
        if (a == b) return true;
        Optional<ResourceKey<Enchantment>> ka = a.unwrapKey();
        return ka.isPresent() ? ka.equals(b.unwrapKey()) : a.value() == b.value();
    }

    private Map<Object, Integer> identity() {
        var map = new LinkedHashMap<Object, Integer>();
        levels.forEach((holder, level) -> map.put(holder.unwrapKey().<Object>map(k -> k.location()).orElse(holder.value()), level));
        return map;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemEnchantments e && identity().equals(e.identity());
    }

    @Override
    public int hashCode() {
        return Objects.hash(identity());
    }

    @Override
    public String toString() {
        return "ItemEnchantments" + identity();
    }

    /** Saved as {levels: {"namespace:path": level}}. */
    public static Tag save(ItemEnchantments enchantments) {
        var levels = new CompoundTag();
        enchantments.levels.forEach((holder, level) -> levels.putInt(
                holder.unwrapKey().orElseThrow(() -> new IllegalStateException("unregistered enchantment"))
                        .location().toString(), level));
        var tag = new CompoundTag();
        tag.put("levels", levels);
        return tag;
    }

    /** Reads the saved form back; unknown enchantments are dropped. */
    public static ItemEnchantments load(Tag tag) {
        var result = EMPTY;
        if (!(tag instanceof CompoundTag compound)) return result;
        var levels = compound.getCompound("levels");
        // This stub looks enchantments up only in the built-in registries; Minecraft resolves them
        // through the registries handed to the decoder, because its enchantments come from data
        // packs.
        var lookup = RegistryAccess.fromBuiltIn().lookupOrThrow(Registries.ENCHANTMENT);
        for (String id : levels.getAllKeys()) {
            var key = ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.parse(id));
            var holder = lookup.get(key);
            if (holder.isPresent()) result = result.withLevel(holder.get(), levels.getInt(id));
        }
        return result;
    }
}
