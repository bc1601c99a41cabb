// Stand-in for the game's blocks: those that the mod and the stand-in terrain use.
package net.minecraft.world.level.block;

import java.util.Map;

public final class Blocks {

	public static final Block AIR = new Block();
	public static final Block STONE = new Block();
	public static final Block GRASS_BLOCK = new Block();
	public static final Block OAK_LEAVES = new Block();
	public static final Block NETHERRACK = new Block();
	public static final Block END_STONE = new Block();
	public static final Block BEDROCK = new Block();
	public static final Block OBSIDIAN = new Block();
	public static final Block CHEST = new Block(true, Map.of());
	public static final Block NETHER_PORTAL = new NetherPortalBlock();
	/**
	 * No block entity here, unlike the game's end portal block.
	 */
	public static final Block END_PORTAL = new Block();

	private Blocks() {
	}
}
