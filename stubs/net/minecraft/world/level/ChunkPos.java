// Stand-in for the game's ChunkPos packing: two ints in one long.
package net.minecraft.world.level;

public final class ChunkPos {

	private ChunkPos() {
	}

	public static long pack(int x, int z) {
		return x & 0xFFFFFFFFL | (long) z << 32;
	}

	public static int getX(long packed) {
		return (int) packed;
	}

	public static int getZ(long packed) {
		return (int) (packed >>> 32);
	}
}
