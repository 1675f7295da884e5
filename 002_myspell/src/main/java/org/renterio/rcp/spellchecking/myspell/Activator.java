package org.renterio.rcp.spellchecking.myspell;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends Plugin {

    /**
     * Identifier under which this plug-in is known.
     */
    public static final String PLUGIN_ID = "org.renterio.rcp.spellchecking.myspell";

    // The shared instance
    private static Activator plugin;

    public Activator() {
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Set only after super.start, and cleared in stop, so getDefault returns null outside the
        // started life cycle. JMySpellDictionary opens the dictionaries in dic/ from its bundle.
        plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    public static Activator getDefault() {
        return plugin;
    }
}
