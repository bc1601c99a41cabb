// Stand-in for FML's mod loader: each META-INF/neoforge.mods.toml on the classpath names a mod id; the class under
// the same root whose @Mod value is that id is constructed with a mod event bus and a ModContainer.
package net.neoforged.fml;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

public final class ModLoader {

	private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");

	private ModLoader() {
	}

	// Returns the mod instances.
	public static List<Object> load(Path gameFolder) throws IOException {
		List<Object> mods = new ArrayList<>();
		Enumeration<URL> files = ModLoader.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
		while (files.hasMoreElements()) {
			Path file = Path.of(URI.create(files.nextElement().toString()));
			Matcher modId = MOD_ID.matcher(Files.readString(file));
			// Only the first modId counts, though a mods.toml may list several mods.
			if (modId.find()) {
				mods.add(construct(file.getParent().getParent(), modId.group(1), gameFolder));
			}
		}
		return mods;
	}

	private static Object construct(Path root, String modId, Path gameFolder) throws IOException {
		try (Stream<Path> files = Files.walk(root)) {
			for (Path file : files.filter(file -> file.toString().endsWith(".class")).toList()) {
				String name = root.relativize(file).toString().replace(".class", "").replace(File.separatorChar, '.');
				Class<?> type = Class.forName(name, false, ModLoader.class.getClassLoader());
				Mod mod = type.getAnnotation(Mod.class);
				if (mod != null && mod.value().equals(modId)) {
					// Only a constructor of exactly (IEventBus, ModContainer) is used; FML also
					// accepts other parameter lists, such as one with a Dist.
					return type.getConstructor(IEventBus.class, ModContainer.class)
							.newInstance(BusBuilder.builder().build(), new ModContainer(modId, gameFolder));
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Could not construct mod " + modId, e);
		}
		throw new IllegalStateException("No @Mod class for " + modId);
	}
}
