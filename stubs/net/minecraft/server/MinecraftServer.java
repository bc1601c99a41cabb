// Stand-in for the game's server. It creates the three source levels over plain generated terrain, and one level
// per dimension file that a mod ships (data/<namespace>/dimension/<name>.json, read for its dimension type; its
// generator is taken as empty), so those levels start as void. start() posts ServerStartedEvent, tick() lets
// entities use the portal they step into and posts ServerTickEvent.Post, stop() saves each level's data storage
// and posts ServerStoppedEvent. Blocks are not saved.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {

	private static final String THE_END = "minecraft:the_end";
	private static final Map<String, DimensionType> DIMENSION_TYPES = Map.of(
			"minecraft:overworld", new DimensionType(1.0, -64, 384),
			"minecraft:the_nether", new DimensionType(8.0, 0, 256),
			THE_END, new DimensionType(1.0, 0, 256));
	private static final Pattern TYPE = Pattern.compile("\"type\"\\s*:\\s*\"([^\"]+)\"");

	private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
	private final PlayerList playerList = new PlayerList(this);
	private final Path worldFolder;
	private LevelData.RespawnData respawnData;

	public MinecraftServer(Path worldFolder) {
		this.worldFolder = worldFolder;
		this.addLevel(Level.OVERWORLD, "minecraft:overworld", pos -> block(pos.getY() < 63 ? Blocks.STONE
				: pos.getY() == 63 ? Blocks.GRASS_BLOCK : Blocks.AIR));
		this.addLevel(Level.NETHER, "minecraft:the_nether", pos -> block(pos.getY() < 32
				|| pos.getY() >= 100 && pos.getY() < 128 ? Blocks.NETHERRACK : Blocks.AIR));
		this.addLevel(Level.END, THE_END, pos -> block(pos.getX() * pos.getX() + pos.getZ() * pos.getZ() <= 80 * 80
				&& pos.getY() >= 40 && pos.getY() <= 56 ? Blocks.END_STONE : Blocks.AIR));
		try {
			this.addDimensionFiles();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		int surface = this.getLevel(Level.OVERWORLD).getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0);
		this.respawnData = LevelData.RespawnData.of(Level.OVERWORLD, new BlockPos(0, surface, 0), 0.0F, 0.0F);
	}

	private static BlockState block(Block block) {
		return block.defaultBlockState();
	}

	private void addDimensionFiles() throws IOException {
		Enumeration<URL> roots = MinecraftServer.class.getClassLoader().getResources("data");
		while (roots.hasMoreElements()) {
			Path root = Path.of(URI.create(roots.nextElement().toString()));
			try (Stream<Path> files = Files.walk(root, 3)) {
				for (Path file : files.filter(file -> file.toString().endsWith(".json")).toList()) {
					Path name = root.relativize(file);
					if (name.getNameCount() != 3 || !name.getName(1).toString().equals("dimension")) {
						continue;
					}
					Matcher type = TYPE.matcher(Files.readString(file));
					if (type.find()) {
						this.addLevel(ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath(
								name.getName(0).toString(), name.getName(2).toString().replace(".json", ""))),
								type.group(1), null);
					}
				}
			}
		}
	}

	private void addLevel(ResourceKey<Level> key, String type, Function<BlockPos, BlockState> generator) {
		Identifier id = key.identifier();
		Path dataFolder = this.worldFolder.resolve("dimensions").resolve(id.namespace()).resolve(id.path())
				.resolve("data");
		this.levels.put(key, new ServerLevel(this, key, DIMENSION_TYPES.get(type), generator, dataFolder,
				type.equals(THE_END)));
	}

	/**
	 * Only ServerStartedEvent is posted here; the game under NeoForge posts
	 * ServerAboutToStartEvent and ServerStartingEvent before it.
	 */
	public void start() {
		NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
	}

	/**
	 * No ServerTickEvent.Pre is posted and nothing else ticks, unlike the game, which posts Pre
	 * before ticking its levels and Post after.
	 */
	public void tick() {
		for (ServerLevel level : this.levels.values()) {
			for (Entity entity : level.getAllEntities()) {
				entity.handlePortal();
			}
		}
		NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
	}

	/**
	 * No ServerStoppingEvent is posted here, unlike the game, which posts it before the levels are
	 * saved.
	 */
	public void stop() {
		for (ServerLevel level : this.levels.values()) {
			level.getDataStorage().save();
		}
		NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
	}

	public ServerLevel getLevel(ResourceKey<Level> key) {
		return this.levels.get(key);
	}

	public PlayerList getPlayerList() {
		return this.playerList;
	}

	public LevelData.RespawnData getRespawnData() {
		return this.respawnData;
	}

	public void setRespawnData(LevelData.RespawnData respawnData) {
		this.respawnData = respawnData;
	}
}
