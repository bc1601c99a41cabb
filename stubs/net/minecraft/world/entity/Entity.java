// Stand-in for the game's entity: level, position, rotation, motion and a box from its dimensions; teleports that
// post EntityTravelToDimensionEvent before a change of level; and the host's portal use.
package net.minecraft.world.entity;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.BlockUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;

public abstract class Entity {

	public PortalProcessor portalProcess;
	public double fallDistance;
	private final UUID uuid;
	private final EntityDimensions dimensions;
	private ServerLevel level;
	private Vec3 position = Vec3.ZERO;
	private Vec3 deltaMovement = Vec3.ZERO;
	private float yRot;
	private float xRot;
	private boolean insidePortal;

	protected Entity(ServerLevel level, UUID uuid, EntityDimensions dimensions) {
		this.level = level;
		this.uuid = uuid;
		this.dimensions = dimensions;
	}

	public Level level() {
		return this.level;
	}

	public UUID getUUID() {
		return this.uuid;
	}

	public Component getName() {
		return Component.literal(this.getClass().getSimpleName());
	}

	public double getX() {
		return this.position.x;
	}

	public double getY() {
		return this.position.y;
	}

	public double getZ() {
		return this.position.z;
	}

	public BlockPos blockPosition() {
		return BlockPos.containing(this.position);
	}

	public void setPos(double x, double y, double z) {
		this.position = new Vec3(x, y, z);
	}

	public float getYRot() {
		return this.yRot;
	}

	public void setYRot(float yRot) {
		this.yRot = yRot;
	}

	public float getXRot() {
		return this.xRot;
	}

	public Vec3 getDeltaMovement() {
		return this.deltaMovement;
	}

	public void setDeltaMovement(Vec3 deltaMovement) {
		this.deltaMovement = deltaMovement;
	}

	public void resetFallDistance() {
		this.fallDistance = 0.0;
	}

	public Pose getPose() {
		return Pose.STANDING;
	}

	public EntityDimensions getDimensions(Pose pose) {
		return this.dimensions;
	}

	public AABB getBoundingBox() {
		double halfWidth = this.dimensions.width() / 2.0;
		return new AABB(this.getX() - halfWidth, this.getY(), this.getZ() - halfWidth,
				this.getX() + halfWidth, this.getY() + this.dimensions.height(), this.getZ() + halfWidth);
	}

	public Direction getDirection() {
		return Direction.fromYRot(this.yRot);
	}

	public void discard() {
		this.level.removeEntity(this);
	}

	/**
	 * Does nothing here; the game adds a portal ticket that keeps the chunks around the position
	 * loaded.
	 */
	public void placePortalTicket(BlockPos pos) {
	}

	// Where the entity stands in the portal: across its width and up its height from 0 to 1, and how far in front
	// of the portal's middle.
	public Vec3 getRelativePortalPosition(Direction.Axis axis, BlockUtil.FoundRectangle portal) {
		BlockPos corner = portal.minCorner;
		boolean alongX = axis == Direction.Axis.X;
		double across = (alongX ? this.getX() - corner.getX() : this.getZ() - corner.getZ()) - this.dimensions.width() / 2.0;
		double room = portal.axis1Size - this.dimensions.width();
		double headroom = portal.axis2Size - this.dimensions.height();
		return new Vec3(
				room > 0.0 ? Math.min(Math.max(across / room, 0.0), 1.0) : 0.5,
				headroom > 0.0 ? Math.min(Math.max((this.getY() - corner.getY()) / headroom, 0.0), 1.0) : 0.0,
				(alongX ? this.getZ() - corner.getZ() : this.getX() - corner.getX()) - 0.5);
	}

	// A change of level first posts EntityTravelToDimensionEvent; a cancelled event stops the teleport.
	public Entity teleport(TeleportTransition transition) {
		if (transition.newLevel() != this.level && NeoForge.EVENT_BUS.post(
				new EntityTravelToDimensionEvent(this, transition.newLevel().dimension())).isCanceled()) {
			return null;
		}
		// Every kind of entity moves here as the same object; the game does that only for players
		// and replaces other entities with a copy.
		this.moveTo(transition);
		transition.postTeleportTransition().onTransition(this);
		return this;
	}

	protected void moveTo(TeleportTransition transition) {
		if (transition.newLevel() != this.level) {
			this.level.removeEntity(this);
			this.level = transition.newLevel();
			this.level.addFreshEntity(this);
		}
		Set<Relative> relatives = transition.relatives();
		Vec3 delta = transition.deltaMovement();
		// The position is always absolute here, unlike the game, where Relative.X, Y and Z add it
		// to the current one.
		this.position = transition.position();
		this.deltaMovement = new Vec3(
				relatives.contains(Relative.DELTA_X) ? this.deltaMovement.x + delta.x : delta.x,
				relatives.contains(Relative.DELTA_Y) ? this.deltaMovement.y + delta.y : delta.y,
				relatives.contains(Relative.DELTA_Z) ? this.deltaMovement.z + delta.z : delta.z);
		this.yRot = relatives.contains(Relative.Y_ROT) ? this.yRot + transition.yRot() : transition.yRot();
		this.xRot = relatives.contains(Relative.X_ROT) ? this.xRot + transition.xRot() : transition.xRot();
	}

	// The host's portal use, when the entity steps into a portal block: portalProcess is set and the entity
	// teleports to the vanilla destination, the source dimension at the same place, unless the event is cancelled.
	public void handlePortal() {
		BlockPos pos = this.blockPosition();
		BlockState state = this.level.getBlockState(pos);
		boolean inPortal = state.is(Blocks.NETHER_PORTAL) || state.is(Blocks.END_PORTAL);
		// It fires at once, with no wait or cooldown, unlike the game's nether portal, which holds
		// a survival player for 80 ticks.
		if (inPortal && !this.insidePortal) {
			ResourceKey<Level> target = state.is(Blocks.NETHER_PORTAL) ? Level.NETHER : Level.END;
			ResourceKey<Level> destination = this.level.dimension() == target ? Level.OVERWORLD : target;
			this.portalProcess = new PortalProcessor(pos);
			this.teleport(new TeleportTransition(this.level.getServer().getLevel(destination), this.position,
					this.deltaMovement, this.yRot, this.xRot, TeleportTransition.DO_NOTHING));
			this.portalProcess = null;
		}
		this.insidePortal = inPortal;
	}
}
