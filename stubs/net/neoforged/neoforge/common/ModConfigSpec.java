// Stand-in for NeoForge's config spec: integer values with a range, set from a config file's values.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.IntSupplier;

public class ModConfigSpec {

	private final List<IntValue> values;

	private ModConfigSpec(List<IntValue> values) {
		this.values = values;
	}

	// A value that is missing, not a number or outside its range keeps its default.
	public void acceptConfig(Map<String, String> config) {
		for (IntValue value : this.values) {
			value.value = value.defaultValue;
			try {
				int parsed = Integer.parseInt(config.get(value.path));
				if (parsed >= value.min && parsed <= value.max) {
					value.value = parsed;
				}
			} catch (NumberFormatException e) {
				// the default stays
			}
		}
	}

	public static class Builder {

		private final List<IntValue> values = new ArrayList<>();

		/**
		 * The comment is dropped in this stub; NeoForge attaches it to the next defined value.
		 */
		public Builder comment(String comment) {
			return this;
		}

		public IntValue defineInRange(String path, int defaultValue, int min, int max) {
			IntValue value = new IntValue(path, defaultValue, min, max);
			this.values.add(value);
			return value;
		}

		public ModConfigSpec build() {
			return new ModConfigSpec(List.copyOf(this.values));
		}
	}

	public static class IntValue implements IntSupplier {

		private final String path;
		private final int defaultValue;
		private final int min;
		private final int max;
		private int value;

		IntValue(String path, int defaultValue, int min, int max) {
			this.path = path;
			this.defaultValue = defaultValue;
			this.min = min;
			this.max = max;
			this.value = defaultValue;
		}

		@Override
		public int getAsInt() {
			return this.value;
		}
	}
}
