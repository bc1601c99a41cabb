// Stand-in for the game's entity poses: standing.
package net.minecraft.world.entity;

public enum Pose {
	STANDING
}
