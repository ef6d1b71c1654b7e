package com.torrilio.androidcommons.util.website;

import android.util.Log;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads verses from a BibleHub chapter page ("/krv/john/3.htm"). The site's address is the system
 * property biblehub.url, by default the real site.
 */
public class BibleHubParser {

    private static final String TAG = BibleHubParser.class.getName();

    public static final String URL_PROPERTY = "biblehub.url";

    /** "Book chapter", "Book chapter:verse" or "Book chapter:verse-verse". */
    private static final Pattern REFERENCE = Pattern.compile("(.+?)\\s+(\\d+)(?::(\\d+)(?:-(\\d+))?)?");

    /**
     * The referenced verses as plain text, without verse numbers, footnotes or headings; an empty
     * string when the reference can't be read or the page has none of its verses.
     */
    public String getScripture(String reference, String versionCode) {
        Matcher matcher = REFERENCE.matcher(reference.trim());
        if (!matcher.matches()) {
            return "";
        }
        String book = matcher.group(1).toLowerCase().replace(' ', '_');
        int first = matcher.group(3) == null ? 1 : Integer.parseInt(matcher.group(3));
        int last = matcher.group(4) != null ? Integer.parseInt(matcher.group(4))
                : matcher.group(3) != null ? first : Integer.MAX_VALUE;
        try {
            Document document = Jsoup.connect(System.getProperty(URL_PROPERTY, "https://biblehub.com")
                    + "/" + versionCode.toLowerCase() + "/" + book + "/" + matcher.group(2) + ".htm").get();
            List<String> verses = new ArrayList<>();
            for (Element paragraph : document.select("div.chap p.reg")) {
                Element number = paragraph.selectFirst("span.reftext");
                int verse = number == null ? 0 : Integer.parseInt(number.text().trim());
                if (verse >= first && verse <= last) {
                    paragraph.select("span.reftext, sup").remove();
                    verses.add(paragraph.text().trim());
                }
            }
            return String.join(" ", verses);
        } catch (IOException e) {
            Log.e(TAG, "Could not read " + reference + " " + versionCode, e);
            return "";
        }
    }
}
