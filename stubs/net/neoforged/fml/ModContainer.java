// Stand-in for FML's mod container: the mod's id, and its config files under the game folder.
package net.neoforged.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {

	private final String modId;
	private final Path gameFolder;

	public ModContainer(String modId, Path gameFolder) {
		this.modId = modId;
		this.gameFolder = gameFolder;
	}

	// Reads config/<modid>-<type>.toml, "key = value" lines, into the spec.
	public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
		Path file = this.gameFolder.resolve("config")
				.resolve(this.modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml");
		Map<String, String> values = new HashMap<>();
		try {
			for (String line : Files.exists(file) ? Files.readAllLines(file) : List.<String>of()) {
				String[] parts = line.split("=", 2);
				if (parts.length == 2 && !line.startsWith("#")) {
					values.put(parts[0].trim(), parts[1].trim());
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		spec.acceptConfig(values);
	}
}
