package org.renterio.eclipse.ui;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class UIActivator extends AbstractUIPlugin {

    /**
     * Identifier under which this plug-in is known.
     */
    public static final String PLUGIN_ID = "org.renterio.eclipse.ui";

    // The shared instance
    private static UIActivator plugin;

    public UIActivator() {
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    public static UIActivator getDefault() {
        return plugin;
    }

    /**
     * Icon of an action: icons/&lt;key&gt;.png in this plug-in. Null when there is no such file or
     * the plug-in is not started.
     */
    public static ImageDescriptor getImageDescriptor(String key) {
        if (plugin == null) {
            return null;
        }
        URL url = FileLocator.find(plugin.getBundle(), new Path("icons/" + key + ".png"), null);
        return url == null ? null : ImageDescriptor.createFromURL(url);
    }
}
