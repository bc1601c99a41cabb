// Stand-in for the game's nether portal shape: an empty obsidian frame around a position, its interior 2 to 21
// wide and 3 to 21 high, on the preferred horizontal axis or the other one.
package net.minecraft.world.level.portal;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.NetherPortalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class PortalShape {

	private static final int MAX_SIZE = 21;

	private final Direction.Axis axis;
	private final Direction right;
	private final BlockPos bottomLeft;
	private final int width;
	private final int height;

	private PortalShape(Direction.Axis axis, BlockPos bottomLeft, int width, int height) {
		this.axis = axis;
		this.right = Direction.get(Direction.AxisDirection.POSITIVE, axis);
		this.bottomLeft = bottomLeft;
		this.width = width;
		this.height = height;
	}

	public static Optional<PortalShape> findEmptyPortalShape(Level level, BlockPos pos, Direction.Axis preferredAxis) {
		return find(level, pos, preferredAxis)
				.or(() -> find(level, pos, preferredAxis == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X));
	}

	// Down to the frame's floor, back to its left side, then the width along the floor and the rows up that are
	// empty between obsidian sides, under a full obsidian top.
	private static Optional<PortalShape> find(Level level, BlockPos pos, Direction.Axis axis) {
		if (!isEmpty(level, pos)) {
			return Optional.empty();
		}
		Direction right = Direction.get(Direction.AxisDirection.POSITIVE, axis);
		BlockPos bottom = pos;
		for (int i = 0; i < MAX_SIZE && isEmpty(level, bottom.below()); i++) {
			bottom = bottom.below();
		}
		BlockPos left = bottom;
		for (int i = 0; i < MAX_SIZE && isEmpty(level, left.relative(right, -1)); i++) {
			left = left.relative(right, -1);
		}
		int width = 0;
		while (width <= MAX_SIZE && isEmpty(level, left.relative(right, width))
				&& isObsidian(level, left.relative(right, width).below())) {
			width++;
		}
		PortalShape shape = new PortalShape(axis, left, width, 0);
		int height = 0;
		while (height <= MAX_SIZE && shape.isOpenRow(level, height)) {
			height++;
		}
		for (int i = 0; i < width; i++) {
			if (!isObsidian(level, shape.cell(i, height))) {
				return Optional.empty();
			}
		}
		boolean valid = width >= 2 && width <= MAX_SIZE && height >= 3 && height <= MAX_SIZE;
		return valid ? Optional.of(new PortalShape(axis, left, width, height)) : Optional.empty();
	}

	// The target, or the first place up to two blocks above it where the entity's box collides with nothing.
	public static Vec3 findCollisionFreePosition(Vec3 target, ServerLevel level, Entity entity,
			EntityDimensions dimensions) {
		for (int up = 0; up <= 2; up++) {
			if (level.noCollision(entity, entity.getBoundingBox().move(target.x - entity.getX(),
					target.y + up - entity.getY(), target.z - entity.getZ()))) {
				return new Vec3(target.x, target.y + up, target.z);
			}
		}
		return target;
	}

	public void createPortalBlocks(Level level) {
		BlockState portal = Blocks.NETHER_PORTAL.defaultBlockState().setValue(NetherPortalBlock.AXIS, this.axis);
		for (int i = 0; i < this.width; i++) {
			for (int row = 0; row < this.height; row++) {
				level.setBlock(this.cell(i, row), portal, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
			}
		}
	}

	private boolean isOpenRow(Level level, int row) {
		for (int i = 0; i < this.width; i++) {
			if (!isEmpty(level, this.cell(i, row))) {
				return false;
			}
		}
		return isObsidian(level, this.cell(-1, row)) && isObsidian(level, this.cell(this.width, row));
	}

	private BlockPos cell(int across, int row) {
		return this.bottomLeft.relative(this.right, across).relative(Direction.UP, row);
	}

	/**
	 * Only air counts as empty here; the game also counts fire and nether portal blocks.
	 */
	private static boolean isEmpty(Level level, BlockPos pos) {
		return level.getBlockState(pos).isAir();
	}

	private static boolean isObsidian(Level level, BlockPos pos) {
		return level.getBlockState(pos).is(Blocks.OBSIDIAN);
	}
}
