/*
 * Checks the mod's core behaviour: reading the config file, what server start does to the public
 * overworld and the respawn point, how walking queues columns under a per-tick budget shared
 * between levels, and whether the revealed set survives a restart. Each test writes its config
 * through TestGame, starts the server, joins players and ticks, then counts RevealedColumnsData
 * entries or reads copied blocks. The last test also shows that portal and frame-lighting events
 * pass through untouched while no manager exists, both before start and after stop.
 */
package fr.syrevan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.PortalProcessor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WalkGenerateWorldTest {

	@TempDir
	Path folder;

	@Test
	void loadingUsesTheConfigFileAndKeepsTheDefaultForAValueOutOfRange() throws IOException {
		// 500 is out of range, so the default budget is expected, while the half-width of 1 is
		// kept.
		try (TestGame game = new TestGame(this.folder, "trailHalfWidth = 1\ncolumnsPerTick = 500\n")) {
			game.server.start();
			ServerPlayer player = game.join(Level.OVERWORLD, 0.5, 64.0, 0.5);
			game.tick(1);
			// Arriving reveals a square of half-width 1.
			assertEquals(9, game.revealed(WalkGenerateWorld.PUBLIC_LEVEL).size());

			// Columns 2 to 11, three wide, are queued; the default budget of 16 a tick applies.
			player.setPos(10.5, 64.0, 0.5);
			// Ten columns of three make 30 queued, which is over the budget, so only 16 are
			// revealed this tick.
			game.tick(1);
			assertEquals(9 + 16, game.revealed(WalkGenerateWorld.PUBLIC_LEVEL).size());
		}
	}

	@Test
	void serverStartRevealsTheSpawnColumnAndMovesTheRespawnPointIntoThePublicOverworld() throws IOException {
		try (TestGame game = new TestGame(this.folder, null)) {
			game.server.start();

			assertTrue(game.revealed(WalkGenerateWorld.PUBLIC_LEVEL).isRevealed(0, 0));
			// Grass at 63 and stone at -64 show the whole spawn column was copied, and the respawn
			// point moves to 0,64,0 in the public overworld.
			assertSame(Blocks.GRASS_BLOCK, game.block(WalkGenerateWorld.PUBLIC_LEVEL, 0, 63, 0));
			assertSame(Blocks.STONE, game.block(WalkGenerateWorld.PUBLIC_LEVEL, 0, -64, 0));
			LevelData.RespawnData respawn = game.server.getRespawnData();
			assertSame(WalkGenerateWorld.PUBLIC_LEVEL, respawn.dimension());
			assertEquals(new BlockPos(0, 64, 0), respawn.pos());
		}
	}

	@Test
	void walkingRevealsThePathWithinTheBudgetSharedBetweenLevels() throws IOException {
		try (TestGame game = new TestGame(this.folder, "trailHalfWidth = 1\ncolumnsPerTick = 4\n")) {
			ServerLevel source = game.level(Level.OVERWORLD);
			ServerLevel publicLevel = game.level(WalkGenerateWorld.PUBLIC_LEVEL);
			// The chest's persistent data should arrive with the copied block entity.
			source.setBlockAndUpdate(new BlockPos(4, 64, 0), Blocks.CHEST.defaultBlockState());
			source.getBlockEntity(new BlockPos(4, 64, 0)).getPersistentData().putString("note", "copied");
			// This block is set at 3,80,0 in the public level before start, and it must survive
			// the copy of column 3.
			publicLevel.setBlockAndUpdate(new BlockPos(3, 80, 0), Blocks.OBSIDIAN.defaultBlockState());
			game.server.start();
			ServerPlayer walker = game.join(Level.OVERWORLD, 0.5, 64.0, 0.5);
			game.tick(1);
			RevealedColumnsData overworld = game.revealed(WalkGenerateWorld.PUBLIC_LEVEL);
			RevealedColumnsData nether = game.revealed(WalkGenerateWorld.PUBLIC_NETHER);
			assertEquals(9, overworld.size());

			// 15 path columns queued in the overworld and 9 in the nether: a budget of 4 goes 2 and 2.
			walker.setPos(5.5, 64.0, 0.5);
			// A player in the public nether queues a 3×3 square there.
			game.join(WalkGenerateWorld.PUBLIC_NETHER, 0.5, 40.0, 0.5);
			game.tick(1);
			// 9 were already revealed, plus this tick's 2.
			assertEquals(11, overworld.size());
			assertEquals(2, nether.size());

			// 13 overworld and 7 nether columns remain. Even at 2 a tick the overworld finishes in
			// 7 ticks, inside the 8.
			game.tick(8);
			assertEquals(9 + 15, overworld.size());
			assertEquals(9, nether.size());
			// The path covers x=2 to 6 and z=-1 to 1, which is 5×3 = 15 columns. Columns at z=2
			// and x=7 lie outside it.
			assertTrue(overworld.isRevealed(3, -1) && overworld.isRevealed(3, 1) && overworld.isRevealed(6, 0));
			assertFalse(overworld.isRevealed(3, 2) || overworld.isRevealed(7, 0));
			assertSame(Blocks.GRASS_BLOCK, game.block(WalkGenerateWorld.PUBLIC_LEVEL, 3, 63, 0));
			assertSame(Blocks.OBSIDIAN, game.block(WalkGenerateWorld.PUBLIC_LEVEL, 3, 80, 0));
			assertEquals("copied", publicLevel.getBlockEntity(new BlockPos(4, 64, 0)).getPersistentData()
					.getStringOr("note", ""));

			// The column ahead of the motion is revealed at once, past the path's own square.
			walker.setPos(6.5, 64.0, 0.5);
			// At x=6 the square covers x=5 to 7, so motion in +x makes column 8 the one ahead.
			walker.setDeltaMovement(new Vec3(0.2, 0.0, 0.0));
			game.tick(1);
			assertTrue(overworld.isRevealed(8, 0));

			// A jump of more than 64 columns reveals the new square at once, and not the line to it.
			walker.setDeltaMovement(Vec3.ZERO);
			// From x=6 to x=200 is 194 columns, well over 64, so column 100 on the way stays
			// hidden.
			walker.setPos(200.5, 64.0, 0.5);
			game.tick(1);
			assertTrue(overworld.isRevealed(200, 0) && overworld.isRevealed(201, 1));
			assertFalse(overworld.isRevealed(100, 0));
		}
	}

	@Test
	void restartReadsTheRevealedColumnsBackAndStopDropsTheManager() throws IOException {
		int revealed;
		try (TestGame game = new TestGame(this.folder, null)) {
			game.server.start();
			ServerPlayer walker = game.join(Level.OVERWORLD, 0.5, 64.0, 0.5);
			game.tick(1);
			walker.setPos(3.5, 64.0, 0.5);
			game.tick(2);
			// This count is compared again after the restart.
			revealed = game.revealed(WalkGenerateWorld.PUBLIC_LEVEL).size();
			assertEquals(4, revealed);
			game.server.stop();
			// After stop the manager is gone, so the events must pass untouched.
			assertPortalAndRightClickPassUnchanged(game);
		}

		try (TestGame game = new TestGame(this.folder, null)) {
			// The same check runs before start, when no manager exists yet.
			assertPortalAndRightClickPassUnchanged(game);
			game.server.start();
			assertEquals(revealed, game.revealed(WalkGenerateWorld.PUBLIC_LEVEL).size());
			// The stand-in does not save blocks, so a column copied again would show here.
			game.join(WalkGenerateWorld.PUBLIC_LEVEL, 2.5, 64.0, 0.5);
			game.tick(2);
			// Air at both columns shows they were not copied again, because their revealed state
			// was read back.
			assertSame(Blocks.AIR, game.block(WalkGenerateWorld.PUBLIC_LEVEL, 2, 63, 0));
			assertSame(Blocks.AIR, game.block(WalkGenerateWorld.PUBLIC_LEVEL, 0, 63, 0));
		}
	}

	// Without a manager, a nether portal use and a flint and steel click on an empty frame are left alone.
	private static void assertPortalAndRightClickPassUnchanged(TestGame game) {
		ServerLevel publicLevel = game.level(WalkGenerateWorld.PUBLIC_LEVEL);
		BlockPos portal = new BlockPos(50, 64, 50);
		publicLevel.setBlockAndUpdate(portal, Blocks.NETHER_PORTAL.defaultBlockState());
		ServerPlayer player = game.join(WalkGenerateWorld.PUBLIC_LEVEL, 50.5, 64.0, 50.5);
		// The portal process makes the travel event look like a nether portal use.
		player.portalProcess = new PortalProcessor(portal);
		// Not canceled means the mod did not redirect the travel.
		assertFalse(NeoForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(player, Level.NETHER)).isCanceled());
		publicLevel.setBlockAndUpdate(portal, Blocks.AIR.defaultBlockState());

		game.frame(WalkGenerateWorld.PUBLIC_LEVEL, 60, 64, 60);
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.FLINT_AND_STEEL, 1));
		assertFalse(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND,
				new BlockPos(60, 63, 60), Direction.UP)).isCanceled());
		// The interior stays air, so no portal was lit.
		assertSame(Blocks.AIR, game.block(WalkGenerateWorld.PUBLIC_LEVEL, 60, 64, 60));
	}
}
