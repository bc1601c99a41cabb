/*
 * Wraps one test game. The constructor writes the config file if one is given, loads the mods into
 * the folder and creates the server without starting it, so a test can change levels or saved data
 * before start. Helpers read levels, revealed columns and blocks by level key, place players,
 * build portal frames and tick.
 */
package fr.syrevan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Boots the stand-in server with the mod loaded, as the host does, in a game folder. Closing unregisters the mod
 * from the static game bus.
 */
final class TestGame implements AutoCloseable {

	final MinecraftServer server;
	private final List<Object> mods;

	TestGame(Path folder, String config) throws IOException {
		// A null config writes no file, so the mod runs on its defaults.
		if (config != null) {
			Files.createDirectories(folder.resolve("config"));
			Files.writeString(folder.resolve("config/syrevan-common.toml"), config);
		}
		// These mods are kept so that close unregisters exactly them.
		this.mods = ModLoader.load(folder);
		this.server = new MinecraftServer(folder.resolve("world"));
	}

	ServerLevel level(ResourceKey<Level> key) {
		return this.server.getLevel(key);
	}

	RevealedColumnsData revealed(ResourceKey<Level> key) {
		// computeIfAbsent returns the level's stored record, creating an empty one if none exists.
		return this.level(key).getDataStorage().computeIfAbsent(RevealedColumnsData.TYPE);
	}

	Block block(ResourceKey<Level> key, int x, int y, int z) {
		return this.level(key).getBlockState(new BlockPos(x, y, z)).getBlock();
	}

	// A player joins and is placed, without a tick.
	ServerPlayer join(ResourceKey<Level> key, double x, double y, double z) {
		// A random UUID keeps several joins in one game distinct.
		ServerPlayer player = new ServerPlayer(this.level(key), new GameProfile(UUID.randomUUID(), "Tester"));
		this.server.getPlayerList().placeNewPlayer(player);
		// The position is set after placement, so the given position wins over wherever placement
		// put the player.
		player.setPos(x, y, z);
		return player;
	}

	// An empty obsidian frame along X around the 2x3 interior whose bottom left is the position.
	void frame(ResourceKey<Level> key, int x, int y, int z) {
		// across -1..2 by row -1..3 spans 4×5 blocks: a border of 14 obsidian around a 2×3
		// interior of air. For example, frame(level, 10, 64, 5) puts obsidian at x=9 and x=12 and
		// at y=63 and y=67.
		for (int across = -1; across <= 2; across++) {
			for (int row = -1; row <= 3; row++) {
				boolean frame = across == -1 || across == 2 || row == -1 || row == 3;
				this.level(key).setBlockAndUpdate(new BlockPos(x + across, y + row, z),
						(frame ? Blocks.OBSIDIAN : Blocks.AIR).defaultBlockState());
			}
		}
	}

	void tick(int ticks) {
		for (int i = 0; i < ticks; i++) {
			this.server.tick();
		}
	}

	static void assertAt(Entity entity, ResourceKey<Level> level, double x, double y, double z) {
		assertSame(level, entity.level().dimension());
		// Doubles are compared exactly, and as one list a failure shows all three coordinates.
		assertEquals(List.of(x, y, z), List.of(entity.getX(), entity.getY(), entity.getZ()));
	}

	@Override
	public void close() {
		this.mods.forEach(NeoForge.EVENT_BUS::unregister);
	}
}
