package com.torrilio.androidcommons.util.website;

import android.util.Log;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Reads a passage from the BibleGateway passage page. The site's address is the system property
 * biblegateway.url, by default the real site.
 */
public class BibleGatewayParser {

    private static final String TAG = BibleGatewayParser.class.getName();

    public static final String URL_PROPERTY = "biblegateway.url";

    /**
     * The passage as plain text, without verse and chapter numbers, footnotes, cross references
     * or headings; an empty string when the page has no passage or can't be read.
     */
    public String getScripture(String reference, String versionCode) {
        try {
            String url = System.getProperty(URL_PROPERTY, "https://www.biblegateway.com")
                    + "/passage/?search=" + URLEncoder.encode(reference, "UTF-8")
                    + "&version=" + URLEncoder.encode(versionCode, "UTF-8");
            Document document = Jsoup.connect(url).get();
            Element passage = document.selectFirst("div.passage-text");
            if (passage == null) {
                return "";
            }
            passage.select("sup.versenum, span.chapternum, sup.footnote, sup.crossreference, "
                    + "h1, h2, h3, h4, div.footnotes, div.crossrefs").remove();
            return passage.text().trim();
        } catch (IOException e) {
            Log.e(TAG, "Could not read " + reference + " " + versionCode, e);
            return "";
        }
    }
}
