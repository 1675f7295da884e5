package org.renterio.rcp.example;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.BundleContext;

/**
 * Starts Equinox in-process with the runtime bundles listed in target/bundles.cp, the wrapped
 * bundles of target/wrapped and the example bundle, and runs one of the example's applications:
 * <code>Launcher photoeditor|spellcheck [arguments...]</code>.
 */
public class Launcher {

    /**
     * Bundles started before the others, with their start level.
     */
    static final Map<String, String> START = Map.of(
            "org.apache.felix.scr", "@2:start",
            "org.eclipse.equinox.common", "@2:start",
            "org.eclipse.equinox.event", "@2:start",
            "org.eclipse.core.runtime", "@start");

    public static void main(String[] args) throws Exception {
        start(new HashMap<String, String>(), args);
        try {
            EclipseStarter.run(null);
        } finally {
            EclipseStarter.shutdown();
        }
    }

    /**
     * Starts the framework for the application named by args[0], which gets the remaining
     * arguments; extra framework properties replace the computed ones.
     */
    public static BundleContext start(Map<String, String> extra, String... args)
            throws Exception {
        Path work = getTargetDir().resolve("eclipse");
        if (Files.exists(work)) {
            try (Stream<Path> s = Files.walk(work)) {
                s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        Map<String, String> props = new HashMap<String, String>();
        props.put("osgi.install.area", work.resolve("install").toUri().toString());
        props.put("osgi.configuration.area", work.resolve("configuration").toUri().toString());
        props.put("osgi.instance.area", work.resolve("workspace").toUri().toString());
        props.put("osgi.user.area", work.resolve("user").toUri().toString());
        props.put("osgi.clean", "true");
        props.put("osgi.noShutdown", "false");
        props.put("osgi.bundles.defaultStartLevel", "4");
        props.put("osgi.bundles", getBundles());
        props.put("eclipse.application", "org.renterio.rcp.example." + args[0]);
        props.put("eclipse.consoleLog", "true");
        props.putAll(extra);
        EclipseStarter.setInitialProperties(props);
        return EclipseStarter.startup(Arrays.copyOfRange(args, 1, args.length), null);
    }

    /**
     * The build's target folder: the one that holds this bundle's classes.
     */
    static Path getTargetDir() throws Exception {
        return Path.of(Launcher.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                .getParent();
    }

    /**
     * The osgi.bundles list: the wrapped bundles, every bundle of the class path but the
     * framework, and the example bundle.
     */
    public static String getBundles() throws Exception {
        Path target = getTargetDir();
        List<String> entries = new ArrayList<String>();
        File[] wrapped = target.resolve("wrapped").toFile().listFiles(File::isDirectory);
        for (File dir : wrapped) {
            entries.add("reference:" + dir.toURI());
        }
        String cp = Files.readString(target.resolve("bundles.cp")).trim();
        for (String path : cp.split(File.pathSeparator)) {
            File file = new File(path);
            String name = getSymbolicName(file);
            // Plain jars, the framework itself and the jars that target/wrapped replaces are left
            // out.
            if (name == null || name.equals("org.eclipse.osgi") || name.equals("osgi.annotation")
                    || new File(target.toFile(), "wrapped/" + name).exists()) {
                continue;
            }
            entries.add("reference:" + file.toURI() + START.getOrDefault(name, ""));
        }
        entries.add("reference:" + target.resolve("classes").toUri());
        return String.join(",", entries);
    }

    static String getSymbolicName(File file) throws IOException {
        Manifest manifest = null;
        if (file.isDirectory()) {
            File mf = new File(file, "META-INF/MANIFEST.MF");
            if (mf.exists()) {
                try (InputStream in = new FileInputStream(mf)) {
                    manifest = new Manifest(in);
                }
            }
        } else {
            try (JarFile jar = new JarFile(file)) {
                manifest = jar.getManifest();
            }
        }
        String name = manifest == null ? null
                : manifest.getMainAttributes().getValue("Bundle-SymbolicName");
        return name == null ? null : name.split(";")[0].trim();
    }
}
