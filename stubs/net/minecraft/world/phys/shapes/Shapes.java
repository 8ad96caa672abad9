// Stand-in for Minecraft's Shapes (not the game's code): builds box-list shapes.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));
    private static final double EPSILON = 1.0E-7;

    private Shapes() {
    }

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    /** A box in block units; min must not exceed max, and a box without volume is empty. */
    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        if (minX > maxX || minY > maxY || minZ > maxZ) {
            throw new IllegalArgumentException("The min values need to be smaller or equals to the max values");
        }
        return create(new AABB(minX, minY, minZ, maxX, maxY, maxZ));
    }

    public static VoxelShape create(AABB box) {
        if (box.getXsize() < EPSILON || box.getYsize() < EPSILON || box.getZsize() < EPSILON) {
            return EMPTY;
        }
        return new VoxelShape(List.of(box));
    }

    /**
     * Minecraft joins the shapes into one voxel shape; this only concatenates box lists, so
     * overlapping or repeated boxes all stay in toAabbs.
     */
    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        List<AABB> boxes = new ArrayList<>(first.toAabbs());
        for (VoxelShape other : others) {
            boxes.addAll(other.toAabbs());
        }
        return boxes.isEmpty() ? EMPTY : new VoxelShape(boxes);
    }
}
