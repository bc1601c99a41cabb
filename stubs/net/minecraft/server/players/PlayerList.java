// Stand-in for the game's player list: the players on the server.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class PlayerList {

	private final List<ServerPlayer> players = new ArrayList<>();
	private final MinecraftServer server;

	public PlayerList(MinecraftServer server) {
		this.server = server;
	}

	public List<ServerPlayer> getPlayers() {
		return this.players;
	}

	// The new player appears in its level at the respawn position.
	public void placeNewPlayer(ServerPlayer player) {
		Vec3 spawn = Vec3.atBottomCenterOf(this.server.getRespawnData().pos());
		player.setPos(spawn.x, spawn.y, spawn.z);
		player.level().addFreshEntity(player);
		this.players.add(player);
	}
}
