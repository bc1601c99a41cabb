// Stand-in for the game's dragon fight, in levels of End type: where the exit portal stands, whether the dragon
// was killed before, and a plain exit podium. Its state is not saved.
package net.minecraft.world.level.dimension.end;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class EnderDragonFight {

	public BlockPos exitPortalLocation;
	public boolean previouslyKilled;
	private final ServerLevel level;

	public EnderDragonFight(ServerLevel level) {
		this.level = level;
	}

	public boolean hasPreviouslyKilledDragon() {
		return this.previouslyKilled;
	}

	// A 5x5 bedrock floor below the location, a bedrock rim and centre pillar, and end portal blocks inside the
	// rim when active.
	public void spawnExitPortal(boolean active) {
		BlockState bedrock = Blocks.BEDROCK.defaultBlockState();
		BlockState inside = (active ? Blocks.END_PORTAL : Blocks.AIR).defaultBlockState();
		for (int x = -2; x <= 2; x++) {
			for (int z = -2; z <= 2; z++) {
				boolean rim = Math.abs(x) == 2 || Math.abs(z) == 2;
				this.level.setBlockAndUpdate(this.exitPortalLocation.offset(x, -1, z), bedrock);
				this.level.setBlockAndUpdate(this.exitPortalLocation.offset(x, 0, z), rim ? bedrock : inside);
			}
		}
		for (int y = 0; y <= 3; y++) {
			this.level.setBlockAndUpdate(this.exitPortalLocation.offset(0, y, 0), bedrock);
		}
	}

	public void setDirty() {
	}
}
