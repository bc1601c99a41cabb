/*
 * Checks how the mod routes nether portals between the public overworld and the public nether, and
 * when it lights an empty obsidian frame on a right click. Each test runs a TestGame in a fresh
 * temporary folder, sets blocks, joins players and moves them with setPos, then ticks so the mod
 * can act before positions, blocks and revealed columns are asserted. walkInto drives portal
 * travel and click drives lighting, by posting the right-click event straight on the NeoForge bus.
 */
package fr.syrevan;

import static fr.syrevan.TestGame.assertAt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.NetherPortalBlock;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NetherPortalTest {

	@TempDir
	Path folder;

	@Test
	void netherPortalsLeadBetweenThePublicOverworldAndThePublicNether() throws IOException {
		try (TestGame game = new TestGame(this.folder, null)) {
			// The source nether has a portal by the exit point of x=800; only part of its frame is copied with it.
			game.level(Level.NETHER).getPortalForcer().createPortal(new BlockPos(101, 40, 0), Direction.Axis.X);
			// The portal above is made in the source nether before start; at the usual 8:1 scale,
			// 800 maps to x=100, and the arrival at 101.5 shows this portal at x=101 was used
			// rather than a new one.
			game.server.start();
			ServerPlayer player = game.join(Level.OVERWORLD, 0.5, 64.0, 0.5);
			game.tick(1);
			walkInto(game, player, 800, 64);
			assertAt(player, WalkGenerateWorld.PUBLIC_NETHER, 101.5, 40.0, 0.5);
			assertSame(Blocks.OBSIDIAN, game.block(WalkGenerateWorld.PUBLIC_NETHER, 103, 41, 0));
			// Column 103 holds frame obsidian, so the copy around the arrival point marked it
			// revealed too.
			assertTrue(game.revealed(WalkGenerateWorld.PUBLIC_NETHER).isRevealed(103, 0));

			// The way back finds the portal it came through.
			player.setPos(101.5, 40.0, 2.5);
			// One tick off the portal column and then back on it gives a fresh entry, so the next
			// tick carries the player to the portal walkInto built at x=800.
			game.tick(1);
			player.setPos(101.5, 40.0, 0.5);
			game.tick(1);
			assertAt(player, WalkGenerateWorld.PUBLIC_LEVEL, 800.5, 64.0, 0.5);

			// No portal near the exit point: one is made.
			walkInto(game, player, -800, 64);
			// -800 / 8 = -100 and no portal is near it, so one is made: the player lands at -99.5,
			// with a portal block at x=-99, y=66 and frame obsidian at x=-101, y=63.
			assertAt(player, WalkGenerateWorld.PUBLIC_NETHER, -99.5, 64.0, 0.5);
			assertSame(Blocks.NETHER_PORTAL, game.block(WalkGenerateWorld.PUBLIC_NETHER, -99, 66, 0));
			assertSame(Blocks.OBSIDIAN, game.block(WalkGenerateWorld.PUBLIC_NETHER, -101, 63, 0));

			// A nether portal in the public End leads nowhere.
			game.level(WalkGenerateWorld.PUBLIC_END).setBlockAndUpdate(new BlockPos(3, 57, 3),
					Blocks.NETHER_PORTAL.defaultBlockState());
			// Joined standing in the portal block; after a tick the player has not moved, and the
			// first message is the unavailable-destination text.
			ServerPlayer inEnd = game.join(WalkGenerateWorld.PUBLIC_END, 3.5, 57.0, 3.5);
			game.tick(1);
			assertAt(inEnd, WalkGenerateWorld.PUBLIC_END, 3.5, 57.0, 3.5);
			assertEquals("Walk Generate World : destination du portail indisponible.",
					inEnd.receivedMessages.get(0).getString());
		}
	}

	@Test
	void flintAndSteelOrAFireChargeLightsAnEmptyFrameInThePublicOverworldAndNether() throws IOException {
		try (TestGame game = new TestGame(this.folder, null)) {
			game.server.start();
			ServerPlayer overworld = game.join(WalkGenerateWorld.PUBLIC_LEVEL, 0.5, 64.0, 0.5);
			ServerPlayer nether = game.join(WalkGenerateWorld.PUBLIC_NETHER, 0.5, 64.0, 0.5);
			ServerPlayer end = game.join(WalkGenerateWorld.PUBLIC_END, 0.5, 57.0, 0.5);
			ItemStack flintAndSteel = new ItemStack(Items.FLINT_AND_STEEL, 1);
			ItemStack fireCharges = new ItemStack(Items.FIRE_CHARGE, 2);
			// Yaw 180 faces along Z while the frame runs along X, and the assertion below still
			// expects an X-axis portal.
			overworld.setYRot(180.0F);

			game.frame(WalkGenerateWorld.PUBLIC_LEVEL, 10, 64, 5);
			// 10,63,5 is the frame's bottom obsidian. Its top face opens onto the interior's
			// bottom-left at 10,64,5, and 11,66,5 is the interior's top-right. One use costs one
			// point of damage.
			assertTrue(click(overworld, flintAndSteel, new BlockPos(10, 63, 5)));
			assertEquals(1, flintAndSteel.getDamageValue());
			assertEquals(Direction.Axis.X, game.level(WalkGenerateWorld.PUBLIC_LEVEL).getBlockState(
					new BlockPos(11, 66, 5)).getValue(NetherPortalBlock.AXIS));

			game.frame(WalkGenerateWorld.PUBLIC_NETHER, 10, 64, 5);
			assertTrue(click(nether, fireCharges, new BlockPos(10, 63, 5)));
			// A fire charge is consumed rather than damaged, so the count goes from 2 to 1.
			assertEquals(1, fireCharges.getCount());
			assertSame(Blocks.NETHER_PORTAL, game.block(WalkGenerateWorld.PUBLIC_NETHER, 10, 64, 5));

			// No frame, another item, or the public End: the click is left alone.
			assertFalse(click(overworld, flintAndSteel, new BlockPos(20, 63, 20)));
			assertEquals(1, flintAndSteel.getDamageValue());
			game.frame(WalkGenerateWorld.PUBLIC_LEVEL, 30, 64, 5);
			assertFalse(click(overworld, new ItemStack(new Item(0), 1), new BlockPos(30, 63, 5)));
			game.frame(WalkGenerateWorld.PUBLIC_END, 10, 64, 5);
			assertFalse(click(end, flintAndSteel, new BlockPos(10, 63, 5)));
			assertUnlit(game, WalkGenerateWorld.PUBLIC_LEVEL, 30);
			assertUnlit(game, WalkGenerateWorld.PUBLIC_END, 10);
		}
	}

	// The player steps from a revealed column into a new portal there, built on the surface.
	private static void walkInto(TestGame game, ServerPlayer player, int x, int y) {
		player.setPos(x + 0.5, y, 0.5);
		game.tick(1);
		// The tick before lets the player's column be revealed before the portal goes in, and the
		// tick after is when the entry is handled.
		game.level(WalkGenerateWorld.PUBLIC_LEVEL).getPortalForcer().createPortal(new BlockPos(x, y, 0), Direction.Axis.X);
		game.tick(1);
	}

	// A right click on the top face of the block; true when the mod took it.
	private static boolean click(ServerPlayer player, ItemStack stack, BlockPos pos) {
		player.setItemInHand(InteractionHand.MAIN_HAND, stack);
		PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(
				new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos, Direction.UP));
		// Cancellation and the SUCCESS result must agree, whether the click is taken or left
		// alone.
		assertEquals(event.isCanceled(), event.getCancellationResult() == InteractionResult.SUCCESS);
		return event.isCanceled();
	}

	private static void assertUnlit(TestGame game, ResourceKey<Level> level, int x) {
		// y=64 is the bottom-left interior block of a frame built with frame(level, x, 64, 5).
		assertSame(Blocks.AIR, game.block(level, x, 64, 5));
	}
}
