// Stand-in for the game's sound events that the mod plays.
package net.minecraft.sounds;

public final class SoundEvents {

	public static final SoundEvent FLINTANDSTEEL_USE = new SoundEvent();
	public static final SoundEvent FIRECHARGE_USE = new SoundEvent();

	private SoundEvents() {
	}
}
