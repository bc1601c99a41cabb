// Stand-in for FML's mod config: its types.
package net.neoforged.fml.config;

public final class ModConfig {

	private ModConfig() {
	}

	/**
	 * Only COMMON exists in this stub; NeoForge's enum also has CLIENT and SERVER.
	 */
	public enum Type {
		COMMON
	}
}
