// Stand-in for the game's block: its states are interned, one per set of property values.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class Block {

	public static final int UPDATE_ALL = 3;
	public static final int UPDATE_CLIENTS = 2;
	public static final int UPDATE_KNOWN_SHAPE = 16;

	private final Map<Map<EnumProperty<?>, Object>, BlockState> states = new HashMap<>();
	private final boolean hasBlockEntity;
	private final BlockState defaultState;

	public Block() {
		this(false, Map.of());
	}

	public Block(boolean hasBlockEntity, Map<EnumProperty<?>, Object> defaultValues) {
		this.hasBlockEntity = hasBlockEntity;
		this.defaultState = this.withValues(defaultValues);
	}

	public BlockState defaultBlockState() {
		return this.defaultState;
	}

	public BlockState withValues(Map<EnumProperty<?>, Object> values) {
		return this.states.computeIfAbsent(Map.copyOf(values), key -> new BlockState(this, key));
	}

	/**
	 * Here a flag; the game instead decides by whether the block implements EntityBlock.
	 */
	public boolean hasBlockEntity() {
		return this.hasBlockEntity;
	}
}
