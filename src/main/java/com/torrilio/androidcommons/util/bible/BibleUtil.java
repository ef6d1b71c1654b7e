/*
 * Builds the arrays behind language and version pickers from BibleVersion: the distinct languages
 * in order of first appearance, and the full names of one language's versions in declaration
 * order.
 */
package com.torrilio.androidcommons.util.bible;

import com.torrilio.androidcommons.model.BibleVersion;

import java.util.ArrayList;
import java.util.List;

public abstract class BibleUtil {

    public static String[] getLanguagesArray() {
        List<String> languages = new ArrayList<>();
        for (BibleVersion version : BibleVersion.values()) {
            // List.contains keeps each language once, so five versions give three entries.
            if (!languages.contains(version.getLanguage())) {
                languages.add(version.getLanguage());
            }
        }
        return languages.toArray(new String[0]);
    }

    public static String[] getVersionsArray(String language) {
        List<String> versions = new ArrayList<>();
        for (BibleVersion version : BibleVersion.values()) {
            // An unknown or null language matches nothing and gives an empty array.
            if (version.getLanguage().equals(language)) {
                versions.add(version.getFullName());
            }
        }
        return versions.toArray(new String[0]);
    }
}
