// Stand-in for the game's server-side player: profile, game mode, held item, received messages, credits and respawn at the
// server's respawn data.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Entity {

	public final List<Component> receivedMessages = new ArrayList<>();
	public boolean seenCredits;
	private final GameProfile gameProfile;
	private ItemStack mainHandItem = new ItemStack(Items.AIR, 0);
	private GameType gameMode = GameType.SURVIVAL;

	public ServerPlayer(ServerLevel level, GameProfile gameProfile) {
		super(level, gameProfile.id(), new EntityDimensions(0.6F, 1.8F));
		this.gameProfile = gameProfile;
	}

	@Override
	public ServerLevel level() {
		return (ServerLevel) super.level();
	}

	public GameProfile getGameProfile() {
		return this.gameProfile;
	}

	@Override
	public Component getName() {
		return Component.literal(this.gameProfile.name());
	}

	public void setGameMode(GameType gameMode) {
		this.gameMode = gameMode;
	}

	public boolean isSpectator() {
		return this.gameMode == GameType.SPECTATOR;
	}

	public boolean hasInfiniteMaterials() {
		return this.gameMode == GameType.CREATIVE;
	}

	public ItemStack getItemInHand(InteractionHand hand) {
		return this.mainHandItem;
	}

	public void setItemInHand(InteractionHand hand, ItemStack stack) {
		this.mainHandItem = stack;
	}

	public void sendSystemMessage(Component message) {
		this.receivedMessages.add(message);
	}

	public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives, float yRot,
			float xRot, boolean setCamera) {
		// setCamera is ignored here; in the game it resets the player's camera to the player.
		return this.teleport(new TeleportTransition(level, new Vec3(x, y, z), Vec3.ZERO, yRot, xRot, relatives,
				TeleportTransition.DO_NOTHING)) != null;
	}

	public TeleportTransition findRespawnPositionAndUseSpawnBlock(boolean useCharge,
			TeleportTransition.PostTeleportTransition postTeleportTransition) {
		// useCharge and any bed or respawn anchor of the player's are ignored here; the server's
		// respawn data is always used.
		LevelData.RespawnData respawn = this.level().getServer().getRespawnData();
		return new TeleportTransition(this.level().getServer().getLevel(respawn.dimension()),
				Vec3.atBottomCenterOf(respawn.pos()), Vec3.ZERO, respawn.yaw(), respawn.pitch(), postTeleportTransition);
	}

	// The credits are marked seen and the player respawns, as when the credits screen closes.
	public void showEndCredits() {
		this.seenCredits = true;
		this.moveTo(this.findRespawnPositionAndUseSpawnBlock(false, TeleportTransition.DO_NOTHING));
	}
}
