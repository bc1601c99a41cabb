// Stand-in for the game's saved data: a dirty flag that says it must be saved.
package net.minecraft.world.level.saveddata;

public abstract class SavedData {

	private boolean dirty;

	public void setDirty() {
		this.setDirty(true);
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public boolean isDirty() {
		return this.dirty;
	}
}
