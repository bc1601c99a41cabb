/*
 * Declares the mod's two common config values, both bounded integers, and builds them into one
 * spec.
 */
package fr.syrevan;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class WalkGenConfig {

	private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

	public static final ModConfigSpec.IntValue TRAIL_HALF_WIDTH = BUILDER
			.comment("Half-width added around the exact path. 0 reveals only the single column walked on.")
			.defineInRange("trailHalfWidth", 0, 0, 4);

	public static final ModConfigSpec.IntValue COLUMNS_PER_TICK = BUILDER
			.comment("Maximum number of new columns copied globally per server tick.")
			.defineInRange("columnsPerTick", 16, 1, 128);


	/**
	 * This must stay after every define. Static fields initialise in textual order, and a value
	 * defined after build would not be part of SPEC.
	 */
	public static final ModConfigSpec SPEC = BUILDER.build();

	private WalkGenConfig() {
	}
}
