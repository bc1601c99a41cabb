// Stand-in for the game's block entity: its position and the data that NeoForge lets a mod keep on it.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {

	private final BlockPos pos;
	private final CompoundTag persistentData;

	public BlockEntity(BlockPos pos) {
		this(pos, new CompoundTag());
	}

	private BlockEntity(BlockPos pos, CompoundTag persistentData) {
		this.pos = pos;
		this.persistentData = persistentData;
	}

	public static BlockEntity loadStatic(BlockPos pos, BlockState state, CompoundTag tag, RegistryAccess registries) {
		return new BlockEntity(pos, tag.copy());
	}

	public BlockPos getBlockPos() {
		return this.pos;
	}

	public CompoundTag getPersistentData() {
		return this.persistentData;
	}

	/**
	 * Only a copy of the persistent data, without the id and position the game writes alongside
	 * it.
	 */
	public CompoundTag saveWithFullMetadata(RegistryAccess registries) {
		return this.persistentData.copy();
	}

	public void setChanged() {
	}
}
