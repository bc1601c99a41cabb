// Stand-in for the game's compound tag: named string values.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public final class CompoundTag {

	/**
	 * Holds only strings; the game's tag holds tags of any type.
	 */
	private final Map<String, String> values = new HashMap<>();

	public void putString(String key, String value) {
		this.values.put(key, value);
	}

	public String getStringOr(String key, String defaultValue) {
		return this.values.getOrDefault(key, defaultValue);
	}

	public CompoundTag copy() {
		CompoundTag copy = new CompoundTag();
		copy.values.putAll(this.values);
		return copy;
	}
}
