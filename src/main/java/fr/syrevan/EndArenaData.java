/*
 * Persists one integer version for the End arena, written through the codec as a bare int. A new
 * instance starts at 0. Callers read isPrepared or needsWideArenaCleanup, then call markPrepared
 * to record the current version.
 */
package fr.syrevan;

import com.mojang.serialization.Codec;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

final class EndArenaData extends SavedData {

	private static final int WIDE_ARENA_VERSION = 1;
	private static final int CURRENT_VERSION = 2;
	private static final Codec<EndArenaData> CODEC = Codec.INT.xmap(EndArenaData::new, data -> data.version);
	static final SavedDataType<EndArenaData> TYPE = new SavedDataType<>(
			Identifier.fromNamespaceAndPath(WalkGenerateWorld.MOD_ID, "end_arena"), EndArenaData::new, CODEC);

	private int version;

	EndArenaData() {
		this(0);
	}

	private EndArenaData(int version) {
		this.version = version;
	}

	boolean isPrepared() {
		return this.version >= CURRENT_VERSION;
	}

	boolean needsWideArenaCleanup() {
		return this.version == WIDE_ARENA_VERSION;
	}

	void markPrepared() {
		// The version is only ever raised. A stored value already at or above CURRENT_VERSION is
		// left as is and does not mark the data dirty.
		if (this.version < CURRENT_VERSION) {
			this.version = CURRENT_VERSION;
			this.setDirty();
		}
	}
}
