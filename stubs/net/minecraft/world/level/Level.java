// Stand-in for Minecraft's Level (not the game's code): stores block states, block entities and entities, runs the block callbacks and tickers, keeps time, randomness and the sounds played.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public abstract class Level implements LevelAccessor {
    public final boolean isClientSide;
    /** Every sound played through playSound, in order (the stand-in plays nothing). */
    public final List<PlayedSound> playedSounds = new ArrayList<>();
    protected final RandomSource random;
    protected long gameTime;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final WorldBorder worldBorder = new WorldBorder();

    /** One call of playSound. */
    public record PlayedSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
    }

    protected Level(boolean isClientSide, RandomSource random) {
        this.isClientSide = isClientSide;
        this.random = random;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Empty positions give plain air here, and so do positions outside the build height, where
        // the game gives void air.
        BlockState state = blocks.get(pos);
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight();
    }

    /**
     * Sets a state. The server runs the old state's onRemove (its default removes the block entity when the block
     * changes), the new state's onPlace, then the neighbours' updateShape; with UPDATE_CLIENTS it sends the change
     * through sendBlockUpdated. A block entity is kept while the block stays the same and is made by
     * newBlockEntity when the block changes. Returns false when nothing changed.
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) {
            return false;
        }
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) {
            return false;
        }
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        // The UPDATE_NEIGHBORS bit is never acted on here: no neighbour gets a neighborChanged
        // call, unlike the game, which notifies the neighbours when that bit is set. It only
        // matters below, where it is cleared before the shape pass.
        boolean moved = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        boolean blockChanged = !old.is(state.getBlock());
        if (!isClientSide) {
            old.onRemove(this, pos, state, moved);
        }
        if (blockChanged && blockEntities.containsKey(pos)) {
            removeBlockEntity(pos);
        }
        if (getBlockState(pos) != state) {
            return true; // onRemove already replaced it
        }
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity existing = getBlockEntity(pos);
            if (existing == null) {
                BlockEntity created = entityBlock.newBlockEntity(pos, state);
                if (created != null) {
                    setBlockEntity(created);
                }
            } else {
                existing.setBlockState(state);
            }
        }
        if (!isClientSide) {
            state.onPlace(this, pos, old, moved);
            if ((flags & Block.UPDATE_CLIENTS) != 0) {
                sendBlockUpdated(pos, old, state, flags);
            }
            if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0) {
                updateNeighbourShapes(pos, state, flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS));
            }
        }
        return true;
    }

    private void updateNeighbourShapes(BlockPos pos, BlockState state, int flags) {
        for (Direction direction : Direction.values()) {
            BlockPos neighborPos = pos.relative(direction);
            BlockState neighbor = getBlockState(neighborPos);
            BlockState updated = neighbor.updateShape(direction.getOpposite(), state, this, neighborPos, pos);
            if (updated != neighbor) {
                if (updated.isAir()) {
                    destroyBlock(neighborPos, (flags & Block.UPDATE_SUPPRESS_DROPS) == 0);
                } else {
                    setBlock(neighborPos, updated, flags);
                }
            }
        }
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | (movedByPiston ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null);
    }

    /** Drops the block's loot (server only) and then replaces it with air. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        if (dropBlock) {
            BlockEntity blockEntity = state.hasBlockEntity() ? getBlockEntity(pos) : null;
            Block.dropResources(state, this, pos, blockEntity, breaker, ItemStack.EMPTY);
        }
        // This always leaves air, with no break particles or sound. The game instead leaves the
        // block of any fluid at the position and plays the break effect.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        if (!(getBlockState(pos).getBlock() instanceof EntityBlock)) {
            return;
        }
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        BlockEntity old = blockEntities.put(pos, blockEntity);
        if (old != null && old != blockEntity) {
            old.setRemoved();
        }
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) {
            removed.setRemoved();
        }
    }

    /** The block entities of the level, in the order they were set (what a frame draws). */
    public List<BlockEntity> blockEntityList() {
        return List.copyOf(blockEntities.values());
    }

    /** Runs the ticker that each block entity's block hands out for this side. */
    public void tickBlockEntities() {
        for (BlockEntity blockEntity : List.copyOf(blockEntities.values())) {
            BlockPos pos = blockEntity.getBlockPos();
            if (blockEntity.isRemoved() || blockEntities.get(pos) != blockEntity) {
                continue;
            }
            BlockState state = getBlockState(pos);
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                tick(entityBlock, state, blockEntity.getType(), blockEntity);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tick(EntityBlock block, BlockState state, BlockEntityType<T> type, BlockEntity blockEntity) {
        BlockEntityTicker<T> ticker = block.getTicker(this, state, type);
        if (ticker != null) {
            ticker.tick(this, blockEntity.getBlockPos(), state, (T) blockEntity);
        }
    }

    /** Ticks every entity that is not removed, then forgets the removed ones. */
    protected void tickEntityList() {
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved()) {
                entity.tick();
            }
        }
        entities.removeIf(Entity::isRemoved);
    }

    /** Every chunk is loaded; only positions outside the build height are not. */
    @Override
    public boolean hasChunkAt(BlockPos pos) {
        return !isOutsideBuildHeight(pos);
    }

    @Override
    public int getMaxBuildHeight() {
        // The heights are fixed at -64 to 320 for every level here, while the game takes them from
        // the level's dimension type.
        return 320;
    }

    @Override
    public int getMinBuildHeight() {
        return -64;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    @Override
    public long getGameTime() {
        return gameTime;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.contains(entity)) {
            return false;
        }
        entities.add(entity);
        return true;
    }

    /** The entities that are not removed, in the order they were added. */
    public List<Entity> getAllEntities() {
        return entities.stream().filter(e -> !e.isRemoved()).toList();
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, entity -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved() && type.isInstance(entity) && entity.getBoundingBox().intersects(area)) {
                T typed = type.cast(entity);
                if (filter.test(typed)) {
                    found.add(typed);
                }
            }
        }
        return found;
    }

    public @Nullable Player getPlayerByUUID(UUID id) {
        for (Entity entity : entities) {
            if (entity instanceof Player player && !player.isRemoved() && player.getUUID().equals(id)) {
                return player;
            }
        }
        return null;
    }

    /** True when no block collision box overlaps the area (entities are not checked). */
    public boolean noCollision(@Nullable Entity entity, AABB area) {
        // The entity argument is ignored and the world border is not tested here. In the game the
        // entity shapes the collision context and the border counts as a collision.
        int x0 = (int) Math.floor(area.minX), x1 = (int) Math.floor(area.maxX);
        int y0 = (int) Math.floor(area.minY), y1 = (int) Math.floor(area.maxY);
        int z0 = (int) Math.floor(area.minZ), z1 = (int) Math.floor(area.maxZ);
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    for (AABB box : getBlockState(pos).getCollisionShape(this, pos).toAabbs()) {
                        if (box.move(pos).intersects(area)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    public boolean mayInteract(Player player, BlockPos pos) {
        return true;
    }

    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(player, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
        playedSounds.add(new PlayedSound(player, x, y, z, sound, source, volume, pitch));
    }

    /** Tells clients about a block change; the server level copies it to the client level. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /**
     * Game events reach no listener in this stub, unlike the game, where the server level passes
     * them to listeners such as sculk sensors.
     */
    public void gameEvent(@Nullable Entity entity, Holder<GameEvent> event, Vec3 position) {
    }

    public @Nullable MinecraftServer getServer() {
        return null;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.fromBuiltIn();
    }
}
