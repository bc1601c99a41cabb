/*
 * Checks where the mod puts players at the end of a tick. Anyone in a source level is moved into
 * the matching public level, and players inside blocks in the public overworld are lifted out by
 * ordered fallbacks. TestGame.join places the players without a tick, the setup is then changed,
 * and one tick applies every move before positions are asserted.
 */
package fr.syrevan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static fr.syrevan.TestGame.assertAt;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayerMovesTest {

	@TempDir
	Path folder;

	@Test
	void playersInSourceDimensionsAreMovedIntoThePublicOnes() throws IOException {
		try (TestGame game = new TestGame(this.folder, null)) {
			game.server.start();
			ServerPlayer fromPublicNether = game.join(WalkGenerateWorld.PUBLIC_NETHER, 12.5, 40.0, 2.0);
			ServerPlayer fromPublicEnd = game.join(WalkGenerateWorld.PUBLIC_END, 0.5, 57.0, 0.5);
			game.tick(1);
			// These players first reach the public levels and are then sent into the source nether
			// and End, so the next tick must move them out again.
			fromPublicNether.teleportTo(game.level(Level.NETHER), 12.5, 40.0, 2.0, Set.of(), 0.0F, 0.0F, true);
			fromPublicEnd.teleportTo(game.level(Level.END), 0.5, 57.0, 0.5, Set.of(), 0.0F, 0.0F, true);
			// Leaves above the ground don't count for the landing height.
			game.level(Level.OVERWORLD).setBlockAndUpdate(new BlockPos(3, 70, 3), Blocks.OAK_LEAVES.defaultBlockState());
			// This player is expected at 3.5, 64, 3.5: the column's centre on the ground at 64,
			// with the leaves at y=70 ignored, and with exactly one message.
			ServerPlayer fromOverworld = game.join(Level.OVERWORLD, 3.7, 70.0, 3.2);
			ServerPlayer fromNether = game.join(Level.NETHER, 30.5, 40.0, 30.5);
			game.tick(1);

			assertAt(fromOverworld, WalkGenerateWorld.PUBLIC_LEVEL, 3.5, 64.0, 3.5);
			assertEquals(List.of("Walk Generate World : Overworld public"),
					fromOverworld.receivedMessages.stream().map(message -> message.getString()).toList());
			// 12.5 and 2.0 times 8 give 100 and 16, so the player lands at the column centres
			// 100.5 and 16.5.
			assertAt(fromPublicNether, WalkGenerateWorld.PUBLIC_LEVEL, 100.5, 64.0, 16.5);
			assertAt(fromPublicEnd, WalkGenerateWorld.PUBLIC_LEVEL, 0.5, 64.0, 0.5);
			assertAt(fromNether, WalkGenerateWorld.PUBLIC_NETHER, 30.5, 40.0, 30.5);
			// Netherrack under the player shows the arrival column was copied.
			assertSame(Blocks.NETHERRACK, game.block(WalkGenerateWorld.PUBLIC_NETHER, 30, 31, 30));
		}
	}

	@Test
	void playersStuckInBlocksAreRescued() throws IOException {
		// A half-width of 1, with players 200 blocks apart, keeps each 3×3 revealed square
		// separate.
		try (TestGame game = new TestGame(this.folder, "trailHalfWidth = 1\n")) {
			ServerLevel publicLevel = game.level(WalkGenerateWorld.PUBLIC_LEVEL);
			game.server.start();
			ServerPlayer backToSafe = game.join(Level.OVERWORLD, 0.5, 64.0, 0.5);
			ServerPlayer upOrDown = game.join(Level.OVERWORLD, 200.5, 64.0, 0.5);
			ServerPlayer toSurface = game.join(Level.OVERWORLD, 401.5, 64.0, 0.5);
			ServerPlayer nowhere = game.join(Level.OVERWORLD, 600.5, 64.0, 0.5);
			ServerPlayer spectator = game.join(Level.OVERWORLD, 800.5, 64.0, 0.5);
			// This tick reveals each player's square, standing at y=64.
			game.tick(1);

			// The last safe position is still free.
			backToSafe.setPos(0.5, 60.0, 0.5);
			backToSafe.setDeltaMovement(new Vec3(0.0, -0.5, 0.0));
			// The rescue must reset the falling speed and the fall distance, as the asserts check.
			backToSafe.fallDistance = 3.0;
			// The last safe position is blocked; four blocks up is free.
			publicLevel.setBlockAndUpdate(new BlockPos(200, 64, 0), Blocks.STONE.defaultBlockState());
			// Four blocks up from y=61 is y=65, which is free above the stone at 64.
			upOrDown.setPos(200.5, 61.0, 0.5);
			// Own column blocked at the surface too: the surface of the first column around it.
			publicLevel.setBlockAndUpdate(new BlockPos(401, 64, 0), Blocks.STONE.defaultBlockState());
			publicLevel.setBlockAndUpdate(new BlockPos(401, 65, 0), Blocks.STONE.defaultBlockState());
			// Column 401,0 is blocked at 64 and 65, and the expected landing is 400.5, -0.5, the
			// column at x-1, z-1.
			toSurface.setPos(401.5, 40.0, 0.5);
			// Every revealed column around is blocked: the player stays.
			for (int x = 599; x <= 601; x++) {
				for (int z = -1; z <= 1; z++) {
					publicLevel.setBlockAndUpdate(new BlockPos(x, 64, z), Blocks.STONE.defaultBlockState());
					publicLevel.setBlockAndUpdate(new BlockPos(x, 65, z), Blocks.STONE.defaultBlockState());
				}
			}
			// The whole 3×3 square, the only columns revealed here, is stone at 64 and 65, so
			// there is nowhere to go.
			nowhere.setPos(600.5, 20.0, 0.5);
			// A spectator flies through the ground.
			spectator.setGameMode(GameType.SPECTATOR);
			spectator.setPos(800.5, 40.0, 0.5);
			game.tick(1);

			assertAt(backToSafe, WalkGenerateWorld.PUBLIC_LEVEL, 0.5, 64.0, 0.5);
			assertEquals(0.0, backToSafe.getDeltaMovement().y);
			assertEquals(0.0, backToSafe.fallDistance);
			assertAt(upOrDown, WalkGenerateWorld.PUBLIC_LEVEL, 200.5, 65.0, 0.5);
			assertAt(toSurface, WalkGenerateWorld.PUBLIC_LEVEL, 400.5, 64.0, -0.5);
			assertAt(nowhere, WalkGenerateWorld.PUBLIC_LEVEL, 600.5, 20.0, 0.5);
			assertAt(spectator, WalkGenerateWorld.PUBLIC_LEVEL, 800.5, 40.0, 0.5);
		}
	}
}
