/*
 * Serves spell checking through MySpell engines loaded from the bundle's dic/<locale>.aff and
 * dic/<locale>.dic resources, and keeps one engine per locale name in a map created on first use.
 * Each query (isCorrect, getSuggestions, addWord, load, isLoad) first resolves the current locale
 * name, which falls back to en_GB. All but isLoad then go through getMySpell, which returns the
 * stored engine or builds and stores a new one. Progress listeners registered here are passed to
 * each engine as it is built.
 */
package org.renterio.rcp.spellchecking.myspell.dictionnaries;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.dts.spell.dictionary.SpellDictionary;
import org.dts.spell.dictionary.SpellDictionaryException;
import org.dts.spell.dictionary.myspell.MySpell;
import org.dts.spell.event.ProgressListener;
import org.dts.spell.event.ProgressListenerSupport;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.renterio.rcp.spellchecking.myspell.Activator;

/**
 * Implementation of the standard spell checking dictionary interface.
 *
 */
public class JMySpellDictionary implements SpellDictionary {

    /**
     * Locale name such as en_GB, null until set; getCurrentLocal stores en_GB here when it reads a
     * null.
     */
    private String currentLocal;

    /**
     * A locale is entered only after its engine loads, so a locale whose files failed to load is
     * tried again on every later call.
     */
    private Map<String, MySpell> dictionaries;

    private ProgressListenerSupport progressListeners = new ProgressListenerSupport();

    public JMySpellDictionary() {
    }

    public void setCurrentLocal(String currentLocal) {
        this.currentLocal = currentLocal;
    }

    public String getCurrentLocal() {
        if (currentLocal == null) {
            currentLocal = "en_GB";
        }
        return currentLocal;
    }

    public MySpell getMySpell(String local) {
        if (dictionaries == null) {
            dictionaries = new HashMap<String, MySpell>();
        }
        if (dictionaries.containsKey(local)) {
            return dictionaries.get(local);
        }

        // Both streams must open; an exception from either open is printed and leaves that stream
        // null.
        InputStream affStream = null;
        InputStream dicStream = null;
        try {
            affStream = FileLocator.openStream(
                    Activator.getDefault().getBundle(),
                    new Path("dic/" + local + ".aff"), false);
            dicStream = FileLocator.openStream(
                    Activator.getDefault().getBundle(),
                    new Path("dic/" + local + ".dic"), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closes affStream in case only the .dic failed; nothing is stored, so the next call
        // retries the load.
        if ((affStream == null) || (dicStream == null)) {
            close(affStream);
            return null;
        }
        try {
            // Both streams are closed in the finally block after construction, whether the
            // constructor returns or throws.
            MySpell spell = new MySpell(affStream, dicStream, progressListeners);
            if (spell != null) {
                dictionaries.put(local, spell);
            }
            return spell;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(affStream);
            close(dicStream);
        }

    }

    private static void close(InputStream stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The current locale, e.g. en_GB gives new Locale("en", "GB").
     */
    public Locale getLocale() {
        // For example, en_GB splits into [en, GB], while a name without an underscore such as fr
        // gives a locale with an empty country.
        String[] parts = getCurrentLocal().split("_");
        return new Locale(parts[0], parts.length > 1 ? parts[1] : "");
    }

    /**
     * Whether the current locale's dictionary has been loaded.
     */
    public boolean isLoad() {
        return (dictionaries != null) && dictionaries.containsKey(getCurrentLocal());
    }

    /**
     * Loads the current locale's dictionary; IOException if it cannot be loaded.
     */
    public void load() throws IOException {
        if (getMySpell(getCurrentLocal()) == null) {
            throw new IOException("Cannot load dic/" + getCurrentLocal() + ".aff and .dic");
        }
    }

    /**
     * The listeners are told of the progress of loading a dictionary.
     */
    public void addProgressListener(ProgressListener listener) {
        progressListeners.addListener(listener);
    }

    public void removeProgressListener(ProgressListener listener) {
        progressListeners.removeListener(listener);
    }

    public void addWord(String word) throws SpellDictionaryException {
        // When no engine loads, the word is dropped without error; the second getMySpell call is
        // answered from the map.
        if (getMySpell(getCurrentLocal()) != null) {
            try {
                getMySpell(getCurrentLocal()).addCustomWord(word);
            } catch (IOException e) {
                e.printStackTrace();
                throw new SpellDictionaryException(e);
            }
        }
    }

    public List<String> getSuggestions(String word) {
        // When the locale's files cannot be loaded, getMySpell returns null and this raises
        // NullPointerException; calling load first reports that case as an IOException instead.
        return getMySpell(getCurrentLocal()).suggest(word);
    }

    public List<String> getSuggestions(String word, int limit) {
        return getMySpell(getCurrentLocal()).suggest(word, limit);
    }

    public boolean isCorrect(String word) {
        return getMySpell(getCurrentLocal()).spell(word);
    }

}
