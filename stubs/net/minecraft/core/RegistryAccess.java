// Stand-in for the game's registry access, handed to block entity saving and loading; it holds nothing here.
package net.minecraft.core;

public interface RegistryAccess {

	RegistryAccess EMPTY = new RegistryAccess() {
	};
}
