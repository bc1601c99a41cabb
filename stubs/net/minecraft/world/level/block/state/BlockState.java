// Stand-in for the game's block state: a block and its property values; interned by the block.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public final class BlockState {

	private final Block block;
	private final Map<EnumProperty<?>, Object> values;

	public BlockState(Block block, Map<EnumProperty<?>, Object> values) {
		this.block = block;
		this.values = values;
	}

	public Block getBlock() {
		return this.block;
	}

	public boolean is(Block block) {
		return this.block == block;
	}

	public boolean isAir() {
		return this.block == Blocks.AIR;
	}

	public boolean hasBlockEntity() {
		return this.block.hasBlockEntity();
	}

	public boolean hasProperty(EnumProperty<?> property) {
		return this.values.containsKey(property);
	}

	/**
	 * A missing property throws NoSuchElementException here; the game throws
	 * IllegalArgumentException.
	 */
	public <T> T getValue(EnumProperty<T> property) {
		return this.getOptionalValue(property).orElseThrow();
	}

	@SuppressWarnings("unchecked")
	public <T> Optional<T> getOptionalValue(EnumProperty<T> property) {
		return Optional.ofNullable((T) this.values.get(property));
	}

	/**
	 * A property the block lacks gets added; the game throws IllegalArgumentException instead.
	 */
	public <T> BlockState setValue(EnumProperty<T> property, T value) {
		Map<EnumProperty<?>, Object> values = new HashMap<>(this.values);
		values.put(property, value);
		return this.block.withValues(values);
	}
}
