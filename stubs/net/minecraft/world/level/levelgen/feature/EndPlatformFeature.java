// Stand-in for the game's End platform: a 5x5 obsidian floor one block below the position, and three layers
// of air from the position up.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

public final class EndPlatformFeature {

	private EndPlatformFeature() {
	}

	/**
	 * Ignores dropResources; the game drops the replaced blocks.
	 */
	public static void createEndPlatform(ServerLevel level, BlockPos pos, boolean dropResources) {
		for (int x = -2; x <= 2; x++) {
			for (int z = -2; z <= 2; z++) {
				for (int y = -1; y < 3; y++) {
					level.setBlockAndUpdate(pos.offset(x, y, z),
							(y == -1 ? Blocks.OBSIDIAN : Blocks.AIR).defaultBlockState());
				}
			}
		}
	}
}
