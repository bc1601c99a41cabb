// Stand-in for the game's saved data storage of one level: one instance per type, read back through the type's
// codec from the level's data folder when a file exists; save writes the dirty ones (their encoded plain values,
// Java-serialized) through the codec.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {

	private final Map<SavedDataType<?>, SavedData> cache = new HashMap<>();
	private final Path folder;

	public DimensionDataStorage(Path folder) {
		this.folder = folder;
	}

	@SuppressWarnings("unchecked")
	public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
		return (T) this.cache.computeIfAbsent(type, ignored -> this.read(type));
	}

	public <T extends SavedData> void set(SavedDataType<T> type, T data) {
		this.cache.put(type, data);
	}

	public void save() {
		this.cache.forEach((type, data) -> this.write(type, data));
	}

	private <T extends SavedData> T read(SavedDataType<T> type) {
		Path file = this.file(type);
		if (!Files.exists(file)) {
			return type.constructor().get();
		}
		try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(file))) {
			return type.codec().decode(in.readObject());
		} catch (IOException | ClassNotFoundException e) {
			// A file that fails to read throws here; the game logs the error and starts with new
			// data.
			throw new IllegalStateException("Could not read " + file, e);
		}
	}

	@SuppressWarnings("unchecked")
	private <T extends SavedData> void write(SavedDataType<T> type, SavedData data) {
		if (!data.isDirty()) {
			return;
		}
		try {
			Files.createDirectories(this.folder);
			try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(this.file(type)))) {
				out.writeObject(type.codec().encode((T) data));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		data.setDirty(false);
	}

	private Path file(SavedDataType<?> type) {
		return this.folder.resolve(type.id().namespace() + "_" + type.id().path() + ".dat");
	}
}
