// Stand-in for the game's server level: blocks in a map (air is absence) over an optional generator, block entities
// by position, the entities in the level, its saved data storage, world border and portal forcer and, in levels of
// End type, the dragon fight. Height range and coordinate scale come from the dimension type.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.end.EnderDragonFight;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.portal.PortalForcer;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.AABB;

public class ServerLevel extends Level {

	public static final BlockPos END_SPAWN_POINT = new BlockPos(100, 50, 0);

	private final MinecraftServer server;
	private final DimensionType dimensionType;
	private final Function<BlockPos, BlockState> generator;
	private final Map<BlockPos, BlockState> blocks = new HashMap<>();
	private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
	private final List<Entity> entities = new ArrayList<>();
	private final DimensionDataStorage dataStorage;
	private final WorldBorder worldBorder = new WorldBorder();
	private final PortalForcer portalForcer = new PortalForcer(this);
	private final EnderDragonFight dragonFight;

	public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType dimensionType,
			Function<BlockPos, BlockState> generator, Path dataFolder, boolean endType) {
		super(dimension);
		this.server = server;
		this.dimensionType = dimensionType;
		this.generator = generator;
		this.dataStorage = new DimensionDataStorage(dataFolder);
		this.dragonFight = endType ? new EnderDragonFight(this) : null;
	}

	public MinecraftServer getServer() {
		return this.server;
	}

	public DimensionType dimensionType() {
		return this.dimensionType;
	}

	public int getMinY() {
		return this.dimensionType.minY();
	}

	public int getMaxY() {
		return this.dimensionType.minY() + this.dimensionType.height() - 1;
	}

	@Override
	public BlockState getBlockState(BlockPos pos) {
		BlockState state = this.blocks.get(pos);
		if (state != null) {
			return state;
		}
		return this.generator == null ? Blocks.AIR.defaultBlockState() : this.generator.apply(pos);
	}

	// A block that has a block entity gets a new one; a changed block drops the old one. Flags are not used.
	@Override
	public boolean setBlock(BlockPos pos, BlockState state, int flags) {
		if (pos.getY() < this.getMinY() || pos.getY() > this.getMaxY()) {
			return false;
		}
		BlockPos key = pos.immutable();
		if (!this.getBlockState(key).is(state.getBlock())) {
			this.blockEntities.remove(key);
		}
		if (state.hasBlockEntity()) {
			this.blockEntities.putIfAbsent(key, new BlockEntity(key));
		}
		if (state.isAir() && this.generator == null) {
			this.blocks.remove(key);
		} else {
			this.blocks.put(key, state);
		}
		return true;
	}

	public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
		return this.setBlock(pos, state, Block.UPDATE_ALL);
	}

	// Positions where a block of this kind was placed, as the game's point-of-interest index finds portals.
	public Stream<BlockPos> findPlaced(Block block) {
		return this.blocks.entrySet().stream().filter(entry -> entry.getValue().is(block)).map(Map.Entry::getKey);
	}

	public BlockEntity getBlockEntity(BlockPos pos) {
		return this.blockEntities.get(pos);
	}

	public void setBlockEntity(BlockEntity blockEntity) {
		this.blockEntities.put(blockEntity.getBlockPos(), blockEntity);
	}

	// The top colliding block + 1; leaves don't count for MOTION_BLOCKING_NO_LEAVES.
	public int getHeight(Heightmap.Types type, int x, int z) {
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, 0, z);
		for (int y = this.getMaxY(); y >= this.getMinY(); y--) {
			BlockState state = this.getBlockState(pos.setY(y));
			// Only oak leaves are skipped, where the game's MOTION_BLOCKING_NO_LEAVES skips every
			// leaves block.
			if (collides(state) && !(type == Heightmap.Types.MOTION_BLOCKING_NO_LEAVES && state.is(Blocks.OAK_LEAVES))) {
				return y + 1;
			}
		}
		return this.getMinY();
	}

	// True when no block that the box overlaps collides.
	public boolean noCollision(Entity entity, AABB box) {
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
		// Each colliding block counts as a full cube, and the world border and other entities are
		// ignored, unlike the game, which tests collision shapes and both of these.
		for (int x = Mth.floor(box.minX); x < Math.ceil(box.maxX); x++) {
			for (int y = Mth.floor(box.minY); y < Math.ceil(box.maxY); y++) {
				for (int z = Mth.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
					if (collides(this.getBlockState(pos.set(x, y, z)))) {
						return false;
					}
				}
			}
		}
		return true;
	}

	// Air and portal blocks let entities through.
	private static boolean collides(BlockState state) {
		// Other blocks that have no collision in the game, such as flowers, count as solid here.
		return !state.isAir() && !state.is(Blocks.NETHER_PORTAL) && !state.is(Blocks.END_PORTAL);
	}

	public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
		// Spectators are included here, unlike the game, whose two-argument form skips them.
		return this.entities.stream().filter(type::isInstance).map(type::cast)
				.filter(entity -> entity.getBoundingBox().intersects(box)).toList();
	}

	public List<ServerPlayer> players() {
		return this.entities.stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
	}

	public List<Entity> getAllEntities() {
		return List.copyOf(this.entities);
	}

	public boolean addFreshEntity(Entity entity) {
		// No EntityJoinLevelEvent is posted, and an entity already in the list is added again,
		// unlike the game, which rejects an entity whose UUID is already in the level.
		return this.entities.add(entity);
	}

	public void removeEntity(Entity entity) {
		this.entities.remove(entity);
	}

	public WorldBorder getWorldBorder() {
		return this.worldBorder;
	}

	public PortalForcer getPortalForcer() {
		return this.portalForcer;
	}

	public DimensionDataStorage getDataStorage() {
		return this.dataStorage;
	}

	public EnderDragonFight getDragonFight() {
		return this.dragonFight;
	}

	public RegistryAccess registryAccess() {
		return RegistryAccess.EMPTY;
	}
}
