// Stand-in for the game's game events: they do nothing here.
package net.minecraft.world.level.gameevent;

public final class GameEvent {

	public static final GameEvent BLOCK_PLACE = new GameEvent();
}
