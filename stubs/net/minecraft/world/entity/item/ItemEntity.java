// Stand-in for Minecraft's ItemEntity (not the game's code): a stack lying in the world, picked up by players who touch it.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;

public class ItemEntity extends Entity {
    private static final int DEFAULT_PICKUP_DELAY = 10;

    private ItemStack item = ItemStack.EMPTY;
    private int pickupDelay;
    private int age;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        // A new dropped item starts still here, where Minecraft gives it a small random horizontal
        // push and 0.2 upward speed.
        this(level, x, y, z, stack, 0.0, 0.0, 0.0);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack,
            double deltaX, double deltaY, double deltaZ) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setDeltaMovement(deltaX, deltaY, deltaZ);
        setItem(stack);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack stack) {
        this.item = stack;
    }

    public void setDefaultPickUpDelay() {
        pickupDelay = DEFAULT_PICKUP_DELAY;
    }

    public void setPickUpDelay(int ticks) {
        pickupDelay = ticks;
    }

    /** Counts down the pickup delay, then hands itself to every player whose reach box touches it. */
    @Override
    public void tick() {
        super.tick();
        if (item.isEmpty()) {
            discard();
            return;
        }
        // No gravity, movement, merging or despawn happens here. The delay also counts down even
        // at 32767, which Minecraft treats as never.
        age++;
        if (pickupDelay > 0) pickupDelay--;
        if (level().isClientSide() || pickupDelay > 0) return;
        AABB box = getBoundingBox();
        AABB reach = new AABB(box.minX - 1.0, box.minY - 0.5, box.minZ - 1.0, box.maxX + 1.0, box.maxY + 0.5, box.maxZ + 1.0);
        for (Player player : level().getEntitiesOfClass(Player.class, reach)) {
            if (isRemoved()) break;
            if (!player.isSpectator()) playerTouch(player);
        }
    }

    /** Pickup: the pickup event may refuse it; otherwise what fits goes into the inventory. */
    public void playerTouch(Player player) {
        if (level().isClientSide() || isRemoved()) return;
        ItemEntityPickupEvent.Pre event = new ItemEntityPickupEvent.Pre(player, this);
        NeoForge.EVENT_BUS.post(event);
        TriState canPickup = event.canPickup();
        if (canPickup == TriState.FALSE || isRemoved()) return;
        if (canPickup != TriState.TRUE && pickupDelay > 0) return;
        if (item.isEmpty()) {
            discard();
            return;
        }
        int before = item.getCount();
        player.getInventory().add(item);
        if (item.isEmpty()) {
            discard();
        } else if (item.getCount() != before) {
            player.getInventory().setChanged();
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        pickupDelay = tag.getInt("PickupDelay");
        age = tag.getInt("Age");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // The stack itself is neither saved nor loaded, unlike Minecraft, which stores it under
        // Item.
        tag.putInt("PickupDelay", pickupDelay);
        tag.putInt("Age", age);
    }
}
