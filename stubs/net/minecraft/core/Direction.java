// Stand-in for the game's directions and axes. A yaw of 0 faces south, 90 west, 180 north, 270 east.
package net.minecraft.core;

public enum Direction {
	DOWN(0, -1, 0, Axis.Y),
	UP(0, 1, 0, Axis.Y),
	NORTH(0, 0, -1, Axis.Z),
	SOUTH(0, 0, 1, Axis.Z),
	WEST(-1, 0, 0, Axis.X),
	EAST(1, 0, 0, Axis.X);

	private final int stepX;
	private final int stepY;
	private final int stepZ;
	private final Axis axis;

	Direction(int stepX, int stepY, int stepZ, Axis axis) {
		this.stepX = stepX;
		this.stepY = stepY;
		this.stepZ = stepZ;
		this.axis = axis;
	}

	public static Direction get(AxisDirection axisDirection, Axis axis) {
		for (Direction direction : values()) {
			int step = direction.stepX + direction.stepY + direction.stepZ;
			if (direction.axis == axis && (step > 0) == (axisDirection == AxisDirection.POSITIVE)) {
				return direction;
			}
		}
		throw new IllegalArgumentException(axis.name());
	}

	// The horizontal direction that a yaw faces.
	public static Direction fromYRot(double yRot) {
		Direction[] byQuarter = {SOUTH, WEST, NORTH, EAST};
		return byQuarter[Math.floorMod(Math.round(yRot / 90.0), 4)];
	}

	public int getStepX() {
		return this.stepX;
	}

	public int getStepY() {
		return this.stepY;
	}

	public int getStepZ() {
		return this.stepZ;
	}

	public Axis getAxis() {
		return this.axis;
	}

	// Turned a quarter to the left, seen from above.
	public Direction getCounterClockWise() {
		return switch (this) {
			case NORTH -> WEST;
			case WEST -> SOUTH;
			case SOUTH -> EAST;
			case EAST -> NORTH;
			default -> throw new IllegalStateException(this.name());
		};
	}

	/**
	 * UP and DOWN give 0 in this stub, unlike the game, where they give 270.
	 */
	public float toYRot() {
		return switch (this) {
			case WEST -> 90.0F;
			case NORTH -> 180.0F;
			case EAST -> 270.0F;
			default -> 0.0F;
		};
	}

	public enum Axis {
		X, Y, Z
	}

	public enum AxisDirection {
		POSITIVE, NEGATIVE
	}
}
