/*
 * Runs packr on Pack's Windows configuration, swapping its JDK download for a small local JDK zip
 * and using a small game jar, both built in a temporary folder. It then checks the output: the
 * launcher executable, config.json with the main class and heap setting, a jar without the .so
 * library, an rt.jar cut down to one class, and some JRE files left out.
 */
package edu.nornedor.cs3152.lab4.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogicgames.packr.Packr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Pack's Windows configuration packed by packr, with a local JDK zip for the download. */
public class PackTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Each entry's content is its own name, so no entry is empty.
	 */
	private static File zip(File file, String... entries) throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (String entry : entries) {
				out.putNextEntry(new ZipEntry(entry));
				out.write(entry.getBytes());
				out.closeEntry();
			}
		}
		return file;
	}

	/**
	 * Names are turned to forward slashes and sorted, so comparisons do not depend on separator or
	 * entry order.
	 */
	private static List<String> entries(File file) throws IOException {
		List<String> names = new ArrayList<>();
		try (ZipFile zip = new ZipFile(file)) {
			Collections.list(zip.entries()).forEach(entry -> names.add(entry.getName().replace('\\', '/')));
			Collections.sort(names);
		}
		return names;
	}

	@Test
	public void theWindowsBundleHoldsTheLauncherTheGameAndAMinimizedJre() throws IOException {
		// Of these three classes, the test expects only java/lang/Object.class to be left in the
		// packed rt.jar.
		File rt = zip(folder.newFile("rt.jar"), "java/lang/Object.class", "com/sun/corba/Orb.class", "com/sun/jndi/Context.class");
		File jdk = folder.newFile("jdk.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jdk))) {
			// These entries are empty; only rt.jar, added next, has content.
			for (String entry : new String[] {"jdk/jre/bin/java.exe", "jdk/jre/bin/client/jvm.dll", "jdk/jre/lib/rhino.jar"}) {
				out.putNextEntry(new ZipEntry(entry));
				out.closeEntry();
			}
			out.putNextEntry(new ZipEntry("jdk/jre/lib/rt.jar"));
			out.write(Files.readAllBytes(rt.toPath()));
			out.closeEntry();
		}
		Packr.Config config = Pack.getWindowsConfig();
		// The configuration points at an https URL, which is replaced by the local zip so that
		// packing does not download anything.
		assertTrue(config.jdk.startsWith("https://"));
		config.jdk = jdk.getPath();
		// The jar holds a .dll and a .so, and the packed jar is expected to keep only the .dll.
		config.jar = zip(folder.newFile("desktop-1.0.jar"), "Game.class", "gdx64.dll", "libgdx64.so").getPath();
		config.outDir = new File(folder.getRoot(), "dispossessed-windows").getPath();

		new Packr().pack(config);

		File out = new File(config.outDir);
		assertTrue(new File(out, "dispossessed.exe").isFile());
		String launch = new String(Files.readAllBytes(new File(out, "config.json").toPath()));
		assertTrue(launch.contains("\"mainClass\": \"edu/nornedor/cs3152/lab4/desktop/DesktopLauncher\""));
		assertTrue(launch.contains("\"-Xmx1G\""));
		assertEquals(List.of("Game.class", "gdx64.dll"), entries(new File(out, "desktop-1.0.jar")));
		// Only .class entries are compared, so any other entries in the packed rt.jar are ignored.
		assertEquals(List.of("java/lang/Object.class"), entries(new File(out, "jre/lib/rt.jar")).stream()
				.filter(name -> name.endsWith(".class")).collect(java.util.stream.Collectors.toList()));
		// All three files were in the JDK zip, and none of them may reach the packed jre.
		assertFalse(new File(out, "jre/bin/java.exe").exists());
		assertFalse(new File(out, "jre/bin/client").exists());
		assertFalse(new File(out, "jre/lib/rhino.jar").exists());
	}
}
