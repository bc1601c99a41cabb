// Stand-in for the game's world border: a square of the game's default size around 0,0.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class WorldBorder {

	private static final double HALF_SIZE = 29999984.0;

	public boolean isWithinBounds(BlockPos pos) {
		return Math.abs(pos.getX() + 0.5) < HALF_SIZE && Math.abs(pos.getZ() + 0.5) < HALF_SIZE;
	}

	public BlockPos clampToBounds(double x, double y, double z) {
		return BlockPos.containing(new Vec3(clamp(x), y, clamp(z)));
	}

	private static double clamp(double value) {
		return Math.max(-HALF_SIZE, Math.min(HALF_SIZE - 1.0, value));
	}
}
