// Stand-in for the game's teleport relatives: which rotation and motion values add to the entity's own.
package net.minecraft.world.entity;

import java.util.EnumSet;
import java.util.Set;

public enum Relative {
	Y_ROT, X_ROT, DELTA_X, DELTA_Y, DELTA_Z;

	public static final Set<Relative> ROTATION = EnumSet.of(Y_ROT, X_ROT);
	public static final Set<Relative> DELTA = EnumSet.of(DELTA_X, DELTA_Y, DELTA_Z);

	@SafeVarargs
	public static Set<Relative> union(Set<Relative>... sets) {
		Set<Relative> union = EnumSet.noneOf(Relative.class);
		for (Set<Relative> set : sets) {
			union.addAll(set);
		}
		return union;
	}
}
