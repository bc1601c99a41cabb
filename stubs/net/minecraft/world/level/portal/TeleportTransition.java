// Stand-in for the game's teleport transition: where an entity goes, with what rotation and motion, and what
// runs after it arrives. Portal sounds and portal tickets do nothing here.
package net.minecraft.world.level.portal;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.phys.Vec3;

public record TeleportTransition(ServerLevel newLevel, Vec3 position, Vec3 deltaMovement, float yRot, float xRot,
		boolean missingRespawnBlock, boolean asPassenger, Set<Relative> relatives,
		PostTeleportTransition postTeleportTransition) {

	public static final PostTeleportTransition DO_NOTHING = entity -> {
	};
	public static final PostTeleportTransition PLAY_PORTAL_SOUND = DO_NOTHING;
	public static final PostTeleportTransition PLACE_PORTAL_TICKET = entity -> entity.placePortalTicket(
			entity.blockPosition());

	public TeleportTransition(ServerLevel newLevel, Vec3 position, Vec3 deltaMovement, float yRot, float xRot,
			Set<Relative> relatives, PostTeleportTransition postTeleportTransition) {
		this(newLevel, position, deltaMovement, yRot, xRot, false, false, relatives, postTeleportTransition);
	}

	public TeleportTransition(ServerLevel newLevel, Vec3 position, Vec3 deltaMovement, float yRot, float xRot,
			PostTeleportTransition postTeleportTransition) {
		this(newLevel, position, deltaMovement, yRot, xRot, Set.of(), postTeleportTransition);
	}

	public interface PostTeleportTransition {

		void onTransition(Entity entity);

		default PostTeleportTransition then(PostTeleportTransition next) {
			return entity -> {
				this.onTransition(entity);
				next.onTransition(entity);
			};
		}
	}
}
