/*
 * Holds one JMySpellDictionary that callers add custom words to, optionally tied to a locale name
 * when constructed. reset swaps in a fresh dictionary with the same locale, and
 * getMySpellDictionary returns whichever instance is current.
 */
package org.renterio.rcp.spellchecking.myspell;

import org.renterio.rcp.spellchecking.myspell.dictionnaries.JMySpellDictionary;

/**
 * A wrapper around a JMySpellDictionary for adding custom words.
 *
 */
public class JMySpellCustomDictionaryRepositoryProvider {

    JMySpellDictionary dic;

    public JMySpellCustomDictionaryRepositoryProvider() {
        super();
        dic = new JMySpellDictionary();
    }

    public JMySpellCustomDictionaryRepositoryProvider(String localName) {
        super();
        dic = new JMySpellDictionary();
        dic.setCurrentLocal(localName);
    }

    public void addWord(String word) {
        try {
            dic.addWord(word);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reset() {
        if (dic != null) {
            String currentLocal = dic.getCurrentLocal();
            dic = new JMySpellDictionary();
            dic.setCurrentLocal(currentLocal);
        }
    }

    public JMySpellDictionary getMySpellDictionary() {
        return dic;
    }

}
