/*
 * Runs the spellcheck application with a list of words and commands, captures what it prints to
 * standard output and compares the result lines. It then loads the myspell provider class from the
 * started bundle by reflection and asks its dictionary for at most one suggestion. The framework
 * is shut down in a finally block even if an assertion fails.
 */
package org.renterio.rcp.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Runs the spellcheck application in Equinox, with the spell-checking bundle installed and
 * started, and reads what it prints.
 */
public class SpellCheckTest {

    @Test
    public void checksAddsAndResetsWords() throws Exception {
        // The expected lines show that a word added with + is accepted only in that exact case and
        // is rejected again after -reset.
        BundleContext context = Launcher.start(new HashMap<String, String>(), "spellcheck",
                "colour", "colours", "helo", "+Renterio", "Renterio", "renterio", "-reset", "Renterio");
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            // The stream flushes automatically; the original stdout is restored in finally even if
            // run throws.
            System.setOut(new PrintStream(buffer, true));
            try {
                // Blocks until the application finishes, so the buffer holds all of its output.
                EclipseStarter.run(null);
            } finally {
                System.setOut(out);
            }
            List<String> lines = new ArrayList<String>();
            for (String line : buffer.toString().split("\n")) {
                // Keeps only "word: ..." lines and strips the suggestion list, so the comparison
                // does not depend on the dictionary's suggestions.
                if (line.matches("\\w+: .*")) {
                    lines.add(line.replaceAll(", suggestions: .*", ""));
                }
            }
            assertEquals(List.of("colour: correct", "colours: correct", "helo: incorrect",
                    "Renterio: correct", "renterio: incorrect", "Renterio: incorrect"), lines);
            // (?s) lets .* cross line breaks, and \b requires hello as a whole word inside the
            // bracketed list.
            assertTrue(buffer.toString(), buffer.toString().matches(
                    "(?s).*helo: incorrect, suggestions: \\[[^\\]]*\\bhello\\b.*"));

            Bundle bundle = null;
            for (Bundle b : context.getBundles()) {
                if (b.getSymbolicName().equals("org.renterio.rcp.spellchecking.myspell")) {
                    bundle = b;
                }
            }
            // Loaded through the bundle's class loader, so only java types cross into the test.
            Object provider = bundle.loadClass(
                    "org.renterio.rcp.spellchecking.myspell.JMySpellCustomDictionaryRepositoryProvider")
                    .getConstructor().newInstance();
            Object dic = provider.getClass().getMethod("getMySpellDictionary").invoke(provider);
            // A limit of 1 must leave exactly "hello".
            List<?> limited = (List<?>) dic.getClass()
                    .getMethod("getSuggestions", String.class, int.class).invoke(dic, "helo", 1);
            assertEquals(List.of("hello"), limited);
        } finally {
            EclipseStarter.shutdown();
        }
    }
}
