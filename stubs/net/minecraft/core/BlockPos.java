// Stand-in for the game's block position, and its mutable form.
package net.minecraft.core;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class BlockPos {

	int x;
	int y;
	int z;

	public BlockPos(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public static BlockPos containing(Vec3 position) {
		return new BlockPos(Mth.floor(position.x), Mth.floor(position.y), Mth.floor(position.z));
	}

	public int getX() {
		return this.x;
	}

	public int getY() {
		return this.y;
	}

	public int getZ() {
		return this.z;
	}

	public BlockPos offset(int x, int y, int z) {
		return new BlockPos(this.x + x, this.y + y, this.z + z);
	}

	public BlockPos relative(Direction direction) {
		return this.relative(direction, 1);
	}

	public BlockPos relative(Direction direction, int distance) {
		return this.offset(direction.getStepX() * distance, direction.getStepY() * distance,
				direction.getStepZ() * distance);
	}

	public BlockPos below() {
		return this.relative(Direction.DOWN);
	}

	public double distSqr(BlockPos other) {
		double x = this.x - other.x;
		double y = this.y - other.y;
		double z = this.z - other.z;
		return x * x + y * y + z * z;
	}

	public BlockPos immutable() {
		return this;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof BlockPos pos && pos.x == this.x && pos.y == this.y && pos.z == this.z;
	}

	@Override
	public int hashCode() {
		return (this.y * 31 + this.z) * 31 + this.x;
	}

	@Override
	public String toString() {
		return "BlockPos{x=" + this.x + ", y=" + this.y + ", z=" + this.z + "}";
	}

	public static final class MutableBlockPos extends BlockPos {

		public MutableBlockPos() {
			super(0, 0, 0);
		}

		public MutableBlockPos(int x, int y, int z) {
			super(x, y, z);
		}

		public MutableBlockPos set(int x, int y, int z) {
			this.x = x;
			this.y = y;
			this.z = z;
			return this;
		}

		public MutableBlockPos setY(int y) {
			this.y = y;
			return this;
		}

		public MutableBlockPos setWithOffset(BlockPos pos, int x, int y, int z) {
			return this.set(pos.x + x, pos.y + y, pos.z + z);
		}

		@Override
		public BlockPos immutable() {
			return new BlockPos(this.x, this.y, this.z);
		}
	}
}
