/*
 * Checks the mod's handling of the public End: the one-time preparation of its centre at start,
 * the version number stored in EndArenaData, the gradual cleanup of an older wide arena, and end
 * portal travel both ways. The setup touches the dragon fight, saved data, blocks and entities
 * before server.start, because preparation and cleanup begin there, and ticks then drive cleanup
 * and travel. The first test starts a second game in the same folder to show that the saved state
 * keeps preparation from running again.
 */
package fr.syrevan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static fr.syrevan.TestGame.assertAt;

import com.mojang.serialization.Codec;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.dimension.end.EnderDragonFight;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PublicEndTest {

	@TempDir
	Path folder;

	@Test
	void theCentreIsPreparedOnceAndTheExitPortalMovedToTheNaturalHeight() throws IOException {
		try (TestGame game = new TestGame(this.folder, null)) {
			EnderDragonFight fight = game.level(WalkGenerateWorld.PUBLIC_END).getDragonFight();
			// The exit portal is placed at height 80 before start, and start must move it to the
			// natural height of 56.
			fight.exitPortalLocation = new BlockPos(0, 80, 0);
			fight.spawnExitPortal(true);
			game.server.start();

			// 81 = 9×9 columns, with x and z from -4 to 4. End stone at 4,-4 and air at 5,0 mark
			// the edge.
			assertEquals(81, game.revealed(WalkGenerateWorld.PUBLIC_END).size());
			assertSame(Blocks.END_STONE, game.block(WalkGenerateWorld.PUBLIC_END, 4, 56, -4));
			assertSame(Blocks.AIR, game.block(WalkGenerateWorld.PUBLIC_END, 5, 56, 0));
			// Moved to the highest end stone of the source centre, active as the old one was; the old one is gone.
			assertEquals(new BlockPos(0, 56, 0), fight.exitPortalLocation);
			assertSame(Blocks.END_PORTAL, game.block(WalkGenerateWorld.PUBLIC_END, 1, 56, 0));
			// Bedrock at y=59 stands three above the new portal location at 56.
			assertSame(Blocks.BEDROCK, game.block(WalkGenerateWorld.PUBLIC_END, 0, 59, 0));
			assertSame(Blocks.AIR, game.block(WalkGenerateWorld.PUBLIC_END, 1, 80, 0));
			// Nothing is left at the old height.
			assertSame(Blocks.AIR, game.block(WalkGenerateWorld.PUBLIC_END, 2, 79, 2));
			assertTrue(endArena(game).isPrepared());
			game.server.stop();
		}
		try (TestGame game = new TestGame(this.folder, null)) {
			// A second game in the same folder. Blocks are not kept across the restart, while the
			// revealed set is, so air at 4,56,-4 and 81 columns mean preparation did not run
			// twice.
			game.server.start();
			// The stand-in does not save blocks: a rebuilt centre would show here.
			assertSame(Blocks.AIR, game.block(WalkGenerateWorld.PUBLIC_END, 4, 56, -4));
			assertEquals(81, game.revealed(WalkGenerateWorld.PUBLIC_END).size());
		}
	}

	@Test
	void aLegacyWideArenaIsCleanedBeforeTheCentreIsPrepared() throws IOException {
		try (TestGame game = new TestGame(this.folder, "columnsPerTick = 128\n")) {
			ServerLevel end = game.level(WalkGenerateWorld.PUBLIC_END);
			RevealedColumnsData revealed = game.revealed(WalkGenerateWorld.PUBLIC_END);
			// Version 1 marks an arena that still needs the wide cleanup.
			end.getDataStorage().set(EndArenaData.TYPE, EndArenaData.TYPE.codec().decode(1));
			// Columns x=10 and x=20 lie outside the 9×9 centre. Filled with end stone and marked
			// revealed, they act as the old wide arena.
			for (int x : new int[] {10, 20}) {
				for (int y = 40; y <= 56; y++) {
					end.setBlockAndUpdate(new BlockPos(x, y, 0), Blocks.END_STONE.defaultBlockState());
				}
				revealed.markRevealed(x, 0);
			}
			// Obsidian at y=57 is not a source block, so the cleanup must leave it.
			end.setBlockAndUpdate(new BlockPos(10, 57, 0), Blocks.OBSIDIAN.defaultBlockState());
			EndCrystal inside = new EndCrystal(end, 30.0, 57.0, 30.0);
			EndCrystal outside = new EndCrystal(end, 100.0, 57.0, 0.0);
			end.addFreshEntity(inside);
			end.addFreshEntity(outside);
			ServerPlayer nearColumn = game.join(WalkGenerateWorld.PUBLIC_END, 20.5, 57.0, 0.5);
			ServerPlayer traveller = game.join(Level.OVERWORLD, 0.5, 64.0, 0.5);
			game.server.start();
			// Start removed the crystal at 30,30 and kept the one at 100,0.
			assertEquals(List.of(outside), end.getEntitiesOfClass(EndCrystal.class, new AABB(-200, 0, -200, 200, 256, 200)));

			// While the old arena is being cleaned, the way to the public End is closed.
			game.tick(1);
			game.level(WalkGenerateWorld.PUBLIC_LEVEL).setBlockAndUpdate(new BlockPos(5, 64, 5),
					Blocks.END_PORTAL.defaultBlockState());
			traveller.setPos(5.5, 64.0, 5.5);
			game.tick(1);
			assertSame(WalkGenerateWorld.PUBLIC_LEVEL, traveller.level().dimension());
			// Index 1 is the second message, and the pattern accepts any count of remaining
			// columns.
			assertTrue(traveller.receivedMessages.get(1).getString().matches(
					"Walk Generate World : nettoyage de l'ancien End \\(\\d+ colonnes restantes\\)\\."));

			// Copied blocks go and the column is unrevealed; a block that isn't the source's stays. The column
			// by the player waits.
			game.tick(110);
			assertSame(Blocks.AIR, game.block(WalkGenerateWorld.PUBLIC_END, 10, 50, 0));
			assertSame(Blocks.OBSIDIAN, game.block(WalkGenerateWorld.PUBLIC_END, 10, 57, 0));
			assertFalse(revealed.isRevealed(10, 0));
			assertSame(Blocks.END_STONE, game.block(WalkGenerateWorld.PUBLIC_END, 20, 50, 0));
			assertFalse(endArena(game).isPrepared());

			// Once the player has moved away, the held column is cleaned on the next tick and the
			// centre is then prepared.
			nearColumn.setPos(200.5, 57.0, 0.5);
			game.tick(1);
			assertSame(Blocks.AIR, game.block(WalkGenerateWorld.PUBLIC_END, 20, 50, 0));
			assertTrue(endArena(game).isPrepared());
			assertSame(Blocks.END_STONE, game.block(WalkGenerateWorld.PUBLIC_END, 4, 56, 4));
		}
	}

	@Test
	void endArenaDataVersions() {
		// The data is stored as a plain version number: 0 is neither state, 1 needs cleanup and 2
		// is prepared.
		Codec<EndArenaData> codec = EndArenaData.TYPE.codec();
		assertFalse(codec.decode(0).isPrepared() || codec.decode(0).needsWideArenaCleanup());
		assertTrue(codec.decode(1).needsWideArenaCleanup() && !codec.decode(1).isPrepared());
		assertTrue(codec.decode(2).isPrepared() && !codec.decode(2).needsWideArenaCleanup());

		EndArenaData legacy = codec.decode(1);
		legacy.markPrepared();
		// Marking version 1 prepared raises it to 2 and sets dirty so that it is saved, while
		// version 3 is kept and not dirtied.
		assertTrue(legacy.isDirty());
		assertEquals(2, codec.encode(legacy));
		EndArenaData newer = codec.decode(3);
		newer.markPrepared();
		assertFalse(newer.isDirty());
		assertEquals(3, codec.encode(newer));
	}

	@Test
	void endPortalsLeadToThePublicEndPlatformAndBackToTheRespawnPoint() throws IOException {
		try (TestGame game = new TestGame(this.folder, null)) {
			ServerLevel end = game.level(WalkGenerateWorld.PUBLIC_END);
			game.server.start();
			ServerPlayer player = game.join(Level.OVERWORLD, 0.5, 64.0, 0.5);
			game.tick(1);

			game.level(WalkGenerateWorld.PUBLIC_LEVEL).setBlockAndUpdate(new BlockPos(5, 64, 5),
					Blocks.END_PORTAL.defaultBlockState());
			player.setPos(5.5, 64.0, 5.5);
			game.tick(1);
			// The player arrives on the platform at 100.5, 49, 0.5 facing yaw 90. Obsidian at
			// 102,48,-2 and the revealed column 98,2 are two out from 100,0.
			assertAt(player, WalkGenerateWorld.PUBLIC_END, 100.5, 49.0, 0.5);
			assertEquals(90.0F, player.getYRot());
			assertSame(Blocks.OBSIDIAN, game.block(WalkGenerateWorld.PUBLIC_END, 102, 48, -2));
			assertTrue(game.revealed(WalkGenerateWorld.PUBLIC_END).isRevealed(98, 2));

			// The first exit shows the credits, and the player respawns.
			end.setBlockAndUpdate(new BlockPos(1, 56, 0), Blocks.END_PORTAL.defaultBlockState());
			player.setPos(1.5, 56.0, 0.5);
			// The first exit sets seenCredits and lands the player at the public overworld spawn.
			game.tick(1);
			assertTrue(player.seenCredits);
			assertAt(player, WalkGenerateWorld.PUBLIC_LEVEL, 0.5, 64.0, 0.5);
			game.tick(1);

			// Afterwards: the respawn point, held in the public overworld; other entities go to the world spawn.
			game.server.setRespawnData(LevelData.RespawnData.of(Level.OVERWORLD, new BlockPos(40, 64, 40), 0.0F, 0.0F));
			player.teleportTo(end, 1.5, 56.0, 0.5, Set.of(), 0.0F, 0.0F, true);
			EndCrystal crystal = new EndCrystal(end, 1.5, 56.0, 0.5);
			end.addFreshEntity(crystal);
			game.tick(1);
			// The respawn point is given in the source overworld at 40,64,40 yet expected in the
			// public overworld, where grass at 40,63,40 shows its column was copied. The crystal
			// lands at the same point.
			assertAt(player, WalkGenerateWorld.PUBLIC_LEVEL, 40.5, 64.0, 40.5);
			assertSame(Blocks.GRASS_BLOCK, game.block(WalkGenerateWorld.PUBLIC_LEVEL, 40, 63, 40));
			assertAt(crystal, WalkGenerateWorld.PUBLIC_LEVEL, 40.5, 64.0, 40.5);
		}
	}

	private static EndArenaData endArena(TestGame game) {
		return game.level(WalkGenerateWorld.PUBLIC_END).getDataStorage().computeIfAbsent(EndArenaData.TYPE);
	}
}
