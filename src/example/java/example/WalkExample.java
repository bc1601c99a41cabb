// The example start. It does the host's part: makes the game folder run/, loads the mod, starts the server, lets one
// player join in the source overworld, walks them one block a tick to each "x,z" column given on the command line,
// prints where they are and how many columns each public level has revealed, and stops the server, which saves.
package example;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import fr.syrevan.RevealedColumnsData;
import fr.syrevan.WalkGenerateWorld;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;

public final class WalkExample {

	/**
	 * Each entry is an "x,z" block column. These are used only when no arguments are given.
	 */
	private static final String[] DEFAULT_WALK = {"24,0", "24,24", "-8,24"};

	private WalkExample() {
	}

	public static void main(String[] args) throws IOException {
		Path game = Path.of("run");
		ModLoader.load(game);
		MinecraftServer server = new MinecraftServer(game.resolve("world"));
		server.start();
		printRevealed(server, "after start");

		// nameUUIDFromBytes gives "Walker" the same id on every run.
		ServerPlayer player = new ServerPlayer(server.getLevel(Level.OVERWORLD),
				new GameProfile(UUID.nameUUIDFromBytes("Walker".getBytes(StandardCharsets.UTF_8)), "Walker"));
		server.getPlayerList().placeNewPlayer(player);
		printPlayer(player, "joined");
		// The mod acts on the joined player during a tick, so the next print shows where it moved
		// them.
		server.tick();
		printPlayer(player, "after one tick");

		for (String target : args.length > 0 ? args : DEFAULT_WALK) {
			// An entry without a comma, or with a non-number, throws here. The server is then
			// never stopped, so nothing is saved.
			String[] column = target.split(",");
			walk(server, player, Integer.parseInt(column[0].trim()), Integer.parseInt(column[1].trim()));
			printPlayer(player, "walked to " + target);
		}
		// A few more ticks let the queued columns through.
		for (int i = 0; i < 20; i++) {
			server.tick();
		}
		for (Component message : player.receivedMessages) {
			System.out.println("Walker was told: " + message.getString());
		}
		printRevealed(server, "after the walk");
		server.stop();
	}

	// One block a tick on each axis towards the column, with the motion set as the host would.
	private static void walk(MinecraftServer server, ServerPlayer player, int x, int z) {
		// The position is floored, so the walk ends anywhere inside the target block column.
		while (Math.floor(player.getX()) != x || Math.floor(player.getZ()) != z) {
			// Signum gives -1, 0 or 1, so each axis moves one whole block a tick. For example,
			// going from 0,0 to 24,24 takes 24 diagonal ticks.
			double stepX = Math.signum(x - Math.floor(player.getX()));
			double stepZ = Math.signum(z - Math.floor(player.getZ()));
			// The mod reveals the column ahead of the motion, so the motion matters as well as the
			// position.
			player.setDeltaMovement(new Vec3(stepX, 0.0, stepZ));
			player.setPos(player.getX() + stepX, player.getY(), player.getZ() + stepZ);
			server.tick();
		}
		player.setDeltaMovement(Vec3.ZERO);
	}

	private static void printPlayer(ServerPlayer player, String when) {
		System.out.printf("Walker %s: %s at %.1f, %.1f, %.1f%n", when, player.level().dimension().identifier(),
				player.getX(), player.getY(), player.getZ());
	}

	private static void printRevealed(MinecraftServer server, String when) {
		for (ResourceKey<Level> key : List.of(WalkGenerateWorld.PUBLIC_LEVEL, WalkGenerateWorld.PUBLIC_NETHER,
				WalkGenerateWorld.PUBLIC_END)) {
			// computeIfAbsent gives empty data for a level that has none yet, which prints as 0.
			System.out.printf("Columns revealed in %s %s: %d%n", key.identifier(), when,
					server.getLevel(key).getDataStorage().computeIfAbsent(RevealedColumnsData.TYPE).size());
		}
	}
}
