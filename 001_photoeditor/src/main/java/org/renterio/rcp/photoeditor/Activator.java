/*
 * Tracks the running plug-in instance in a static field and records the system temporary directory
 * when started; until start runs, getDefault and getTempDir return null.
 */
package org.renterio.rcp.photoeditor;

import java.io.File;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

    public static final String PLUGIN_ID = "org.nuxe.rcp.photoeditor";

    // The shared instance
    private static Activator plugin;

    File tempDir;

    public Activator() {
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
        // Read from java.io.tmpdir on each start; KeepImageTransform writes its saved copies of
        // images into this directory.
        tempDir = new File(System.getProperty("java.io.tmpdir"));
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    public static Activator getDefault() {
        return plugin;
    }

    public File getTempDir() {
        return tempDir;
    }
}
