// Stand-in for NeoForge's player interaction events: a right click on a block's face with the item in hand.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public final class PlayerInteractEvent {

	private PlayerInteractEvent() {
	}

	public static class RightClickBlock extends Event implements ICancellableEvent {

		private final ServerPlayer player;
		private final InteractionHand hand;
		private final BlockPos pos;
		private final Direction face;
		private InteractionResult cancellationResult = InteractionResult.PASS;

		public RightClickBlock(ServerPlayer player, InteractionHand hand, BlockPos pos, Direction face) {
			this.player = player;
			this.hand = hand;
			this.pos = pos;
			this.face = face;
		}

		/**
		 * This stub types the player as ServerPlayer, whereas NeoForge's event returns a Player,
		 * which may be a client-side player.
		 */
		public ServerPlayer getEntity() {
			return this.player;
		}

		public Level getLevel() {
			return this.player.level();
		}

		public InteractionHand getHand() {
			return this.hand;
		}

		public ItemStack getItemStack() {
			return this.player.getItemInHand(this.hand);
		}

		public BlockPos getPos() {
			return this.pos;
		}

		public Direction getFace() {
			return this.face;
		}

		public InteractionResult getCancellationResult() {
			return this.cancellationResult;
		}

		public void setCancellationResult(InteractionResult cancellationResult) {
			this.cancellationResult = cancellationResult;
		}
	}
}
