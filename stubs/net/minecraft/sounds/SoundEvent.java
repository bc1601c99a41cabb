// Stand-in for the game's sound event: sounds do nothing here.
package net.minecraft.sounds;

public final class SoundEvent {
}
