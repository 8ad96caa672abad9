// Stand-in for Minecraft's Player (not the game's code): profile, inventory, hands, game-mode flags, menus and received messages.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    /** Chat and system messages this player was sent, in order (stand-in record). */
    public final List<Component> messages = new ArrayList<>();
    /** Action-bar messages this player was shown, in order (stand-in record). */
    public final List<Component> actionBar = new ArrayList<>();
    private boolean creative;
    private boolean spectator;
    private int permissionLevel;

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide(), this);
        this.containerMenu = inventoryMenu;
    }

    /**
     * These three overrides are empty, so no player data is synced and nothing is saved or loaded;
     * the game registers the player's synced values and saves and reads the inventory, selected
     * slot and abilities.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    // ---- inventory and hands

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getMainHandItem() {
        return inventory.getSelected();
    }

    public ItemStack getOffhandItem() {
        return inventory.offhand.get(0);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : getOffhandItem();
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.items.set(inventory.selected, stack);
        else inventory.offhand.set(0, stack);
    }

    /** Throws a stack out in front of the player; the server adds the item entity to the level. */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        if (stack.isEmpty() || level().isClientSide()) return null;
        // Here throwRandomly is ignored and the entity gets no velocity, where the game throws it
        // forwards or in a random direction.
        ItemEntity entity = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        entity.setPickUpDelay(40);
        level().addFreshEntity(entity);
        return entity;
    }

    // ---- game mode, abilities, permissions

    public Abilities getAbilities() {
        return abilities;
    }

    /**
     * Nothing sets the creative or spectator flag, so both stay false here; the game's player
     * reports its real game mode.
     */
    public boolean isCreative() {
        return creative;
    }

    @Override
    public boolean isSpectator() {
        return spectator;
    }

    public boolean mayBuild() {
        return abilities.mayBuild;
    }

    /**
     * Position, face and stack are ignored here, so without mayBuild this always refuses; in
     * adventure mode the game still allows an item whose components permit that block.
     */
    public boolean mayUseItemAt(BlockPos pos, Direction face, ItemStack stack) {
        return abilities.mayBuild;
    }

    public boolean hasInfiniteMaterials() {
        return abilities.instabuild;
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    /** Stand-in switch for the operator level (0..4). */
    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    // ---- messages

    /** Shows a message in chat, or above the hotbar when actionBar is true. */
    public void displayClientMessage(Component message, boolean actionBar) {
        (actionBar ? this.actionBar : messages).add(message);
    }

    public void sendSystemMessage(Component message) {
        messages.add(message);
    }

    // ---- menus

    /** Only a server player opens menus. */
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        return openMenu(provider, buf -> { });
    }

    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        return OptionalInt.empty();
    }

    public void closeContainer() {
        containerMenu = inventoryMenu;
    }

    @Override
    public void tick() {
        // The game's tick does much more, among it closing a menu whose stillValid check fails.
        super.tick();
        inventory.tick();
    }
}
