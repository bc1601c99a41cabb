// Stand-in for the game's portal forcer of one level: the nearest nether portal block, and a new 2x3 portal in an
// obsidian frame.
package net.minecraft.world.level.portal;

import java.util.Comparator;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.BlockUtil;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.NetherPortalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;

public class PortalForcer {

	private final ServerLevel level;

	public PortalForcer(ServerLevel level) {
		this.level = level;
	}

	// The search reaches 16 columns on either axis on the way to the nether, else 128.
	public Optional<BlockPos> findClosestPortalPosition(BlockPos pos, boolean toNether, WorldBorder border) {
		int radius = toNether ? 16 : 128;
		return this.level.findPlaced(Blocks.NETHER_PORTAL)
				.filter(portal -> Math.abs(portal.getX() - pos.getX()) <= radius
						&& Math.abs(portal.getZ() - pos.getZ()) <= radius && border.isWithinBounds(portal))
				.min(Comparator.comparingDouble(portal -> portal.distSqr(pos)));
	}

	// The portal's bottom left block is the position, kept inside the level's height.
	public Optional<BlockUtil.FoundRectangle> createPortal(BlockPos pos, Direction.Axis axis) {
		Direction right = Direction.get(Direction.AxisDirection.POSITIVE, axis);
		BlockPos bottomLeft = new BlockPos(pos.getX(),
				Math.max(this.level.getMinY() + 1, Math.min(pos.getY(), this.level.getMaxY() - 3)), pos.getZ());
		BlockState portal = Blocks.NETHER_PORTAL.defaultBlockState().setValue(NetherPortalBlock.AXIS, axis);
		for (int across = -1; across <= 2; across++) {
			for (int row = -1; row <= 3; row++) {
				boolean frame = across == -1 || across == 2 || row == -1 || row == 3;
				this.level.setBlockAndUpdate(bottomLeft.relative(right, across).relative(Direction.UP, row),
						frame ? Blocks.OBSIDIAN.defaultBlockState() : portal);
			}
		}
		return Optional.of(new BlockUtil.FoundRectangle(bottomLeft, 2, 3));
	}
}
