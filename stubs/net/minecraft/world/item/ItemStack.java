// Stand-in for Minecraft's ItemStack (not the game's code): counts, components and item identity for the mod's jobs.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0, new LinkedHashMap<>());

    @Nullable private final Item item;
    private int count;
    /** Changes over the item's defaults: a value, or Optional.empty() for a removed default. */
    private final Map<DataComponentType<?>, Optional<Object>> patch;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item.asItem(), count, new LinkedHashMap<>());
    }

    private ItemStack(@Nullable Item item, int count, Map<DataComponentType<?>, Optional<Object>> patch) {
        this.item = item;
        this.count = count;
        this.patch = patch;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    /** A copy of this stack, which is left empty. */
    public ItemStack copyAndClear() {
        ItemStack copy = copy();
        setCount(0);
        return copy;
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        return new ItemStack(item, count, new LinkedHashMap<>(patch));
    }

    public int getMaxStackSize() {
        return getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1;
    }

    // ---- data components: the stack's patch over the item's defaults

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        if (isEmpty()) return null;
        Optional<Object> changed = patch.get(type);
        if (changed != null) return (T) changed.orElse(null);
        return (T) item.components().get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    /** Sets (or with null removes) a component; returns the previous value. */
    @Nullable
    public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        if (this == EMPTY) return null;
        @SuppressWarnings("unchecked")
        T previous = (T) get(type);
        Object prototype = item == null ? null : item.components().get(type);
        if (Objects.equals(prototype, value)) patch.remove(type);
        else patch.put(type, Optional.ofNullable(value));
        return previous;
    }

    @Nullable
    public <T> T remove(DataComponentType<? extends T> type) {
        T previous = get(type);
        if (this == EMPTY) return previous;
        if (item != null && item.components().containsKey(type)) patch.put(type, Optional.empty());
        else patch.remove(type);
        return previous;
    }

    /** Every component the stack has, defaults included, with the patch applied. */
    public Map<DataComponentType<?>, Object> getComponents() {
        Map<DataComponentType<?>, Object> all = new LinkedHashMap<>();
        if (isEmpty()) return all;
        all.putAll(item.components());
        patch.forEach((type, value) -> {
            if (value.isPresent()) all.put(type, value.get());
            else all.remove(type);
        });
        return all;
    }

    public void enchant(Holder<Enchantment> enchantment, int level) {
        // This stub sets the level outright, so it can lower it, and a level of 0 or less removes
        // the enchantment; Minecraft's stack keeps the higher of the present and the new level and
        // ignores a level of 0 or less.
        ItemEnchantments current = getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        set(DataComponents.ENCHANTMENTS, current.withLevel(enchantment, level));
    }

    public boolean isEnchanted() {
        return !getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).isEmpty();
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) return a.isEmpty() && b.isEmpty();
        return isSameItem(a, b) && a.getComponents().equals(b.getComponents());
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    // ---- item hooks reached through the stack

    public InteractionResult useOn(UseOnContext context) {
        // This stub passes the call straight to the item; Minecraft's stack first returns PASS for
        // a player in adventure mode who may not build there, and records a use statistic when the
        // item reports a use.
        return getItem().useOn(context);
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public void inventoryTick(Level level, Entity entity, int slotId, boolean selected) {
        if (!isEmpty()) getItem().inventoryTick(this, level, entity, slotId, selected);
    }

    public boolean overrideStackedOnOther(Slot slot, ClickAction action, Player player) {
        return getItem().overrideStackedOnOther(this, slot, action, player);
    }

    public boolean overrideOtherStackedOnMe(ItemStack other, Slot slot, ClickAction action, Player player,
            SlotAccess access) {
        return getItem().overrideOtherStackedOnMe(this, other, slot, action, player, access);
    }

    // ---- saving: {id, count, components: {"ns:type": value, "!ns:type": {}}}

    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        CompoundTag components = new CompoundTag();
        patch.forEach((type, value) -> {
            if (type.isTransient()) return;
            String id = componentId(type);
            if (value.isPresent()) components.put(id, encode(type, value.get()));
            else components.put("!" + id, new CompoundTag());
        });
        if (!components.isEmpty()) tag.put("components", components);
        return tag;
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        if (!(tag instanceof CompoundTag compound) || !compound.contains("id")) return Optional.empty();
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(compound.getString("id")));
        if (item == null || item == Items.AIR) return Optional.empty();
        // This stub takes any saved count; Minecraft's codec accepts only counts from 1 to 99.
        int count = compound.contains("count") ? compound.getInt("count") : 1;
        ItemStack stack = new ItemStack(item, count);
        CompoundTag components = compound.getCompound("components");
        for (String key : components.getAllKeys()) {
            boolean removed = key.startsWith("!");
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(
                    ResourceLocation.parse(removed ? key.substring(1) : key));
            if (type == null) continue;
            if (removed) stack.patch.put(type, Optional.empty());
            else stack.patch.put(type, Optional.of(type.decode(components.get(key))));
        }
        return Optional.of(stack);
    }

    private static String componentId(DataComponentType<?> type) {
        ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
        if (id == null) throw new IllegalStateException("unregistered data component type");
        return id.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T> Tag encode(DataComponentType<T> type, Object value) {
        return type.encode((T) value);
    }

    @Override
    public String toString() {
        // This stub adds the patch when there is one; Minecraft's stack shows only the count and
        // the item.
        return getCount() + " " + getItem() + (patch.isEmpty() ? "" : " " + patch);
    }
}
