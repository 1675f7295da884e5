package org.renterio.rcp.spellchecking.myspell.dictionnaries;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dts.spell.dictionary.SpellDictionary;
import org.dts.spell.dictionary.SpellDictionaryException;
import org.dts.spell.dictionary.myspell.MySpell;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.renterio.rcp.spellchecking.myspell.Activator;

/**
 * Implementation of the standard spell checking dictionary interface.
 *
 */
public class JMySpellDictionary implements SpellDictionary {

    private String currentLocal;

    private Map<String, MySpell> dictionaries;

    public JMySpellDictionary() {
    }

    public void setCurrentLocal(String currentLocal) {
        this.currentLocal = currentLocal;
    }

    /**
     * With no locale set, en_GB is used and stored.
     */
    public String getCurrentLocal() {
        if (currentLocal == null) {
            currentLocal = "en_GB";
        }
        return currentLocal;
    }

    /**
     * Loads dic/<local>.aff and .dic from the plug-in bundle once per locale and caches the
     * result. Returns null if either file cannot be opened or parsed; failures are not cached, so
     * they are retried on the next call.
     */
    public MySpell getMySpell(String local) {
        if (dictionaries == null) {
            dictionaries = new HashMap<String, MySpell>();
        }
        if (dictionaries.containsKey(local)) {
            return dictionaries.get(local);
        }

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
        if ((affStream == null) || (dicStream == null)) {
            return null;
        }
        try {
            MySpell spell = new MySpell(affStream, dicStream);
            if (spell != null) {
                dictionaries.put(local, spell);
            }
            return spell;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * A no-op when the current locale's dictionary cannot be loaded; I/O failures are rethrown as
     * SpellDictionaryException.
     */
    public void addWord(String word) throws SpellDictionaryException {
        if (getMySpell(getCurrentLocal()) != null) {
            try {
                getMySpell(getCurrentLocal()).addCustomWord(word);
            } catch (IOException e) {
                e.printStackTrace();
                throw new SpellDictionaryException(e);
            }
        }
    }

    /**
     * Like the methods below, this needs the current locale's dictionary to load; otherwise
     * getMySpell returns null and this throws NullPointerException.
     */
    public List<String> getSuggestions(String word) {
        return getMySpell(getCurrentLocal()).suggest(word);
    }

    public List<String> getSuggestions(String word, int limit) {
        return getMySpell(getCurrentLocal()).suggest(word, limit);
    }

    public boolean isCorrect(String word) {
        return getMySpell(getCurrentLocal()).spell(word);
    }

}
