// Stand-in for the game's level base class: the dimension keys and the members that the mod calls on a Level.
// There is no client here, and sounds and game events do nothing.
package net.minecraft.world.level;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;

public abstract class Level {

	public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION,
			Identifier.fromNamespaceAndPath("minecraft", "overworld"));
	public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION,
			Identifier.fromNamespaceAndPath("minecraft", "the_nether"));
	public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION,
			Identifier.fromNamespaceAndPath("minecraft", "the_end"));

	private final ResourceKey<Level> dimension;
	private final Random random = new Random();

	protected Level(ResourceKey<Level> dimension) {
		this.dimension = dimension;
	}

	public ResourceKey<Level> dimension() {
		return this.dimension;
	}

	public abstract BlockState getBlockState(BlockPos pos);

	public abstract boolean setBlock(BlockPos pos, BlockState state, int flags);

	public boolean isClientSide() {
		return false;
	}

	/**
	 * A java.util.Random here; the game's Level returns its own RandomSource instead.
	 */
	public Random getRandom() {
		return this.random;
	}

	public void gameEvent(Entity entity, GameEvent event, BlockPos pos) {
	}

	public void playSound(Entity player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
	}
}
