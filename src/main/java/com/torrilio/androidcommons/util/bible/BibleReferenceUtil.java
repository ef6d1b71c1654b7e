package com.torrilio.androidcommons.util.bible;

public abstract class BibleReferenceUtil {

    /**
     * Without the heuristic: the passage's opening words up to its first clause mark. With it:
     * the shortest clause of at least three words (the earliest on a tie), or the first clause
     * when none has three. An empty text gives an empty phrase.
     */
    public static String extractKeyPhrase(String scripture, boolean heuristic) {
        String[] clauses = scripture.trim().split("\\s*[,;:.!?]+\\s*");
        String keyPhrase = clauses.length == 0 ? "" : clauses[0];
        if (heuristic) {
            int fewestWords = Integer.MAX_VALUE;
            for (String clause : clauses) {
                int words = clause.split("\\s+").length;
                if (words >= 3 && words < fewestWords) {
                    fewestWords = words;
                    keyPhrase = clause;
                }
            }
        }
        return keyPhrase.trim();
    }
}
