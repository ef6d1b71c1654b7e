package com.torrilio.androidcommons.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public abstract class StringUtil {

    public static String getCSV(List<String> values) {
        return String.join(",", values);
    }

    public static InputStream getInputStream(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Every character but a space becomes the replacement, so a one-character replacement keeps
     * the length.
     */
    public static String replaceEverythingExceptSpaces(String text, String replacement) {
        return text.replaceAll("[^ ]", Matcher.quoteReplacement(replacement));
    }

    /**
     * The index of every occurrence of part in text, preceded by 0 when includeZero is set, so
     * that with a space entry i is where word i starts.
     */
    public static List<Integer> getIndexesOf(String text, String part, boolean includeZero) {
        List<Integer> indexes = new ArrayList<>();
        if (includeZero) {
            indexes.add(0);
        }
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
            indexes.add(i);
        }
        return indexes;
    }

    public static boolean equalsIgnoreCaseDeAccent(String a, String b) {
        return deAccent(a).equalsIgnoreCase(deAccent(b));
    }

    private static String deAccent(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    public static boolean containsNeitherLettersNorNumbers(String text) {
        return !text.matches("(?s).*[\\p{L}\\p{N}].*");
    }

    /**
     * Strips what is neither letter nor number from both ends: "(Jesus," gives "Jesus".
     */
    public static String removeSideNeitherLettersNorNumbers(String text) {
        return text.replaceAll("^[^\\p{L}\\p{N}]+|[^\\p{L}\\p{N}]+$", "");
    }
}
