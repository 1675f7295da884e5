/*
 * Works as a console application that walks its arguments in order, so an added word or a reset
 * only affects the words checked after it, e.g. "+foo foo" adds foo and then checks it.
 */
package org.renterio.rcp.example;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.renterio.rcp.spellchecking.myspell.JMySpellCustomDictionaryRepositoryProvider;
import org.renterio.rcp.spellchecking.myspell.dictionnaries.JMySpellDictionary;

/**
 * Checks each argument with the default dictionary; "+word" adds the word, "-reset" drops the
 * added words.
 */
public class SpellCheckApplication implements IApplication {

    public Object start(IApplicationContext context) throws Exception {
        // The platform passes the application arguments as a String array under APPLICATION_ARGS
        // in the context's map.
        String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
        JMySpellCustomDictionaryRepositoryProvider provider = new JMySpellCustomDictionaryRepositoryProvider();
        for (String arg : args) {
            if (arg.equals("-reset")) {
                provider.reset();
            } else if (arg.startsWith("+")) {
                provider.addWord(arg.substring(1));
            } else {
                // The dictionary is fetched for each checked word, after any adds or resets that
                // came before it.
                JMySpellDictionary dic = provider.getMySpellDictionary();
                if (dic.isCorrect(arg)) {
                    System.out.println(arg + ": correct");
                } else {
                    System.out.println(arg + ": incorrect, suggestions: " + dic.getSuggestions(arg));
                }
            }
        }
        return IApplication.EXIT_OK;
    }

    public void stop() {
    }
}
