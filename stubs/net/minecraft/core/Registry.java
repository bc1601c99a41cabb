// Stand-in for the game's registry type: only named by registry keys.
package net.minecraft.core;

public interface Registry<T> {
}
