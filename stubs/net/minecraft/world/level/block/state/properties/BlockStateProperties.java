// Stand-in for the game's block state properties: the horizontal axis.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public final class BlockStateProperties {

	public static final EnumProperty<Direction.Axis> HORIZONTAL_AXIS = new EnumProperty<>();

	private BlockStateProperties() {
	}
}
