// Stand-in for the game's BlockUtil: the rectangle of positions that a predicate accepts around a position.
package net.minecraft.util;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public final class BlockUtil {

	private BlockUtil() {
	}

	// Goes down along the second axis and back along the first as far as the predicate accepts, then counts the
	// width along the first axis and the rows up the second that are accepted across that width.
	public static FoundRectangle getLargestRectangleAround(BlockPos center, Direction.Axis axis1, int limit1,
			Direction.Axis axis2, int limit2, Predicate<BlockPos> predicate) {
		Direction along = Direction.get(Direction.AxisDirection.POSITIVE, axis1);
		Direction up = Direction.get(Direction.AxisDirection.POSITIVE, axis2);
		BlockPos corner = center;
		for (int i = 1; i < limit2 && predicate.test(corner.relative(up, -1)); i++) {
			corner = corner.relative(up, -1);
		}
		for (int i = 1; i < limit1 && predicate.test(corner.relative(along, -1)); i++) {
			corner = corner.relative(along, -1);
		}
		int width = 1;
		while (width < limit1 && predicate.test(corner.relative(along, width))) {
			width++;
		}
		int height = 1;
		rows:
		while (height < limit2) {
			for (int i = 0; i < width; i++) {
				if (!predicate.test(corner.relative(along, i).relative(up, height))) {
					break rows;
				}
			}
			height++;
		}
		return new FoundRectangle(corner, width, height);
	}

	public static class FoundRectangle {

		public final BlockPos minCorner;
		public final int axis1Size;
		public final int axis2Size;

		public FoundRectangle(BlockPos minCorner, int axis1Size, int axis2Size) {
			this.minCorner = minCorner;
			this.axis1Size = axis1Size;
			this.axis2Size = axis2Size;
		}
	}
}
