/*
 * Stores the set of revealed x,z columns, each packed into one long with ChunkPos.pack. The codec
 * saves the set as a plain list of longs. Mark and unmark flag the data dirty only when the set
 * actually changes, so unchanged data is not rewritten.
 */
package fr.syrevan;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class RevealedColumnsData extends SavedData {

	/**
	 * Decoding copies the list into a HashSet, so duplicate entries collapse. Encoding writes the
	 * elements in the set's iteration order.
	 */
	private static final Codec<RevealedColumnsData> CODEC = Codec.LONG.listOf().xmap(RevealedColumnsData::new,
			data -> new ArrayList<>(data.revealedColumns));

	public static final SavedDataType<RevealedColumnsData> TYPE = new SavedDataType<>(
			Identifier.fromNamespaceAndPath(WalkGenerateWorld.MOD_ID, "revealed_columns"), RevealedColumnsData::new,
			CODEC);

	private final Set<Long> revealedColumns;

	public RevealedColumnsData() {
		this.revealedColumns = new HashSet<>();
	}

	private RevealedColumnsData(List<Long> revealedColumns) {
		this.revealedColumns = new HashSet<>(revealedColumns);
	}

	public boolean isRevealed(int x, int z) {
		return this.revealedColumns.contains(ChunkPos.pack(x, z));
	}

	public void markRevealed(int x, int z) {
		// add returns false for a column that is already stored, so repeated marks of the same x,z
		// leave the dirty flag alone. remove below behaves the same way for columns that were
		// never stored.
		if (this.revealedColumns.add(ChunkPos.pack(x, z))) {
			this.setDirty();
		}
	}

	public void unmarkRevealed(int x, int z) {
		if (this.revealedColumns.remove(ChunkPos.pack(x, z))) {
			this.setDirty();
		}
	}

	public int size() {
		return this.revealedColumns.size();
	}
}
