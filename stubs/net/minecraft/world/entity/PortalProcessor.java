// Stand-in for the game's portal process of an entity: the portal block it entered.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;

public class PortalProcessor {

	private final BlockPos entryPosition;

	public PortalProcessor(BlockPos entryPosition) {
		this.entryPosition = entryPosition;
	}

	public BlockPos getEntryPosition() {
		return this.entryPosition;
	}
}
