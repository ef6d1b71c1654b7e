/*
 * Converts between lists of Verse objects and an XML form with a VERSES root that holds one VERSE
 * element per item. Each VERSE carries its ID as an attribute and its other fields as child
 * elements. getXmlFromList writes that form to a string, and getListFromXml reads it back from a
 * stream, a URL or a literal string using the same tag names, so a serialized list parses back
 * into matching Verse objects. Both directions wrap any failure in a RuntimeException rather than
 * returning partial data, and the string overloads close their stream whether parsing succeeds or
 * fails.
 */
package com.torrilio.versemem.model;

import android.util.Xml;

import com.torrilio.androidcommons.util.NetUtil;
import com.torrilio.androidcommons.util.SafeUtil;
import com.torrilio.androidcommons.util.StringUtil;
import com.torrilio.androidcommons.util.android.FilesUtil;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class VerseXmlPullParser
{
    private static final String TAG = VerseXmlPullParser.class.getName();
    private static final String COLLECTION_TAG = "VERSES";
    /**
     * Element name for one Verse; on reading, this and every other tag name is matched
     * case-insensitively.
     */
    private static final String ITEM_TAG = "VERSE";

    /**
     * Walks the pull events once: the list is created at the document start, a new Verse begins at
     * each VERSE start tag, child tags fill its fields, and the Verse is appended at the VERSE end
     * tag. Example: <VERSES><VERSE ID="42"><REFERENCE>Ps 23:1</REFERENCE></VERSE></VERSES> yields
     * a one-element list whose Verse has id 42 and that reference, with no other field set by this
     * method.
     */
    public static List<Verse> getListFromXml(InputStream is)
    {
        List<Verse> collection = null;
        Verse item = null;
        // Set at the VERSES end tag so nothing after the root element is read.
        boolean done = false;
        XmlPullParser parser = Xml.newPullParser();

        try
        {
            // A null encoding lets the parser detect the encoding from the document itself.
            parser.setInput(is, null);

            // Right after setInput the event is START_DOCUMENT, so the list exists before any tag
            // is handled.
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT && !done)
            {
                String name;

                switch (eventType)
                {
                    case XmlPullParser.START_DOCUMENT:
                        collection = new ArrayList<Verse>();
                        break;

                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if (name.equalsIgnoreCase(ITEM_TAG))
                        {
                            item = new Verse();
                            // The ID attribute is required: if it is missing or not a whole
                            // number, parseLong throws and the whole parse fails.
                            item.setId(Long.parseLong(parser.getAttributeValue("","ID")));
                        }
                        else if (item != null)
                        {
                            // Child tags are read only once a VERSE has begun, and unknown names
                            // are skipped. nextText consumes the element's text and moves to its
                            // end tag, so the following next() steps past that child.
                            if (name.equalsIgnoreCase("KEY_PHRASE"))
                            {
                                item.setKeyPhrase(parser.nextText());
                            }
                            else if (name.equalsIgnoreCase("REFERENCE"))
                            {
                                item.setReference(parser.nextText());
                            }
                            else if (name.equalsIgnoreCase("SCRIPTURE"))
                            {
                                item.setScripture(parser.nextText());
                            }
                            else if (name.equalsIgnoreCase("LANGUAGE"))
                            {
                                item.setLanguage(parser.nextText());
                            }
                            else if (name.equalsIgnoreCase("VERSION"))
                            {
                                item.setVersion(parser.nextText());
                            }
                            else if (name.equalsIgnoreCase("VERSE_LIST"))
                            {
                                // Numeric children must hold plain decimal text; empty or
                                // non-numeric text makes parseInt or parseLong throw and aborts
                                // the parse.
                                item.setVerseList(Integer.parseInt(parser.nextText()));
                            }
                            else if (name.equalsIgnoreCase("DATE_CREATED"))
                            {
                                // Dates are read with the SafeUtil counterpart of the
                                // getLongString calls the writer uses, so the two must stay
                                // paired.
                                item.setDateCreated(SafeUtil.getDateFromLongString(parser.nextText()));
                            }
                            else if (name.equalsIgnoreCase("DATE_LAST_MEMORIZED"))
                            {
                                item.setDateLastMemorized(SafeUtil.getDateFromLongString(parser.nextText()));
                            }
                            else if (name.equalsIgnoreCase("TIMES_MEMORIZED"))
                            {
                                item.setTimesMemorized(Integer.parseInt(parser.nextText()));
                            }
                            else if (name.equalsIgnoreCase("DATE_NEXT_REVIEW"))
                            {
                                item.setDateNextReview(SafeUtil.getDateFromLongString(parser.nextText()));
                            }
                            else if (name.equalsIgnoreCase("LOCATION_IN_LIST"))
                            {
                                item.setLocationInList(Integer.parseInt(parser.nextText()));
                            }
                            else if (name.equalsIgnoreCase("IS_FAVORITE"))
                            {
                                // parseBoolean yields true only for "true" in any letter case, so
                                // any other text becomes false without an error.
                                item.setIsFavorite(Boolean.parseBoolean(parser.nextText()));
                            }
                            else if (name.equalsIgnoreCase("TOPIC_ID"))
                            {
                                item.setTopicId(Long.parseLong(parser.nextText()));
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        // The item check keeps a VERSE end tag that has no matching start tag from
                        // adding null.
                        if (name.equalsIgnoreCase(ITEM_TAG) && item != null)
                        {
                            collection.add(item);
                        }
                        else if (name.equalsIgnoreCase(COLLECTION_TAG))
                        {
                            done = true;
                        }
                        break;
                }

                eventType = parser.next();
            }
        }
        catch (Exception e)
        {
            // Parse, I/O and number-format errors all surface as an unchecked exception, so
            // callers get either the full list or nothing.
            throw new RuntimeException(e);
        }

        // If the root holds no VERSE elements, this is an empty list, not null.
        return collection;
    }

    public static List<Verse> getListFromXml(String url)
    {
        // A single string argument is treated as a URL to fetch.
        return getListFromXml(url,true);
    }

    public static List<Verse> getListFromXml(String url, boolean isUrl)
    {
        // isUrl chooses whether the text is an address fetched through NetUtil or is the XML
        // content itself.
        InputStream is = isUrl ? NetUtil.getInputStream(url) : StringUtil.getInputStream(url);
        try
        {
            return getListFromXml(is);
        }
        finally
        {
            // Runs after success or failure, so the stream is closed even when parsing throws.
            FilesUtil.close(is);
        }
    }


    /**
     * Writes the items in iteration order, each field as its own element, so getListFromXml can
     * restore them. A null list fails at size() and is reported as a RuntimeException.
     */
    public static String getXmlFromList(List<Verse> collection)
    {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try
        {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            // Indentation adds only whitespace between elements, and the reader ignores it because
            // it acts only on start and end tags.
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startTag("", COLLECTION_TAG);
            // COUNT is written for information only; the reader never checks it against the number
            // of VERSE elements.
            serializer.attribute("", "COUNT", String.valueOf(collection.size()));
            for (Verse item : collection)
            {
                serializer.startTag("", ITEM_TAG);

                // The ID goes in an attribute, matching where the reader looks for it.
                serializer.attribute("","ID",Long.toString(item.getId()));

                serializer.startTag("", "KEY_PHRASE");
                serializer.text(item.getKeyPhrase());
                serializer.endTag("", "KEY_PHRASE");

                serializer.startTag("", "REFERENCE");
                serializer.text(item.getReference());
                serializer.endTag("", "REFERENCE");

                serializer.startTag("", "SCRIPTURE");
                serializer.text(item.getScripture());
                serializer.endTag("", "SCRIPTURE");

                serializer.startTag("", "LANGUAGE");
                serializer.text(item.getLanguage());
                serializer.endTag("", "LANGUAGE");

                serializer.startTag("", "VERSION");
                serializer.text(item.getVersion());
                serializer.endTag("", "VERSION");

                serializer.startTag("", "VERSE_LIST");
                serializer.text(Integer.toString(item.getVerseList()));
                serializer.endTag("", "VERSE_LIST");

                serializer.startTag("", "DATE_CREATED");
                serializer.text(SafeUtil.getLongString(item.getDateCreated()));
                serializer.endTag("", "DATE_CREATED");

                serializer.startTag("", "DATE_LAST_MEMORIZED");
                serializer.text(SafeUtil.getLongString(item.getDateLastMemorized()));
                serializer.endTag("", "DATE_LAST_MEMORIZED");

                serializer.startTag("", "TIMES_MEMORIZED");
                serializer.text(Integer.toString(item.getTimesMemorized()));
                serializer.endTag("", "TIMES_MEMORIZED");

                serializer.startTag("", "DATE_NEXT_REVIEW");
                serializer.text(SafeUtil.getLongString(item.getDateNextReview()));
                serializer.endTag("", "DATE_NEXT_REVIEW");

                serializer.startTag("", "LOCATION_IN_LIST");
                serializer.text(Integer.toString(item.getLocationInList()));
                serializer.endTag("", "LOCATION_IN_LIST");

                serializer.startTag("", "IS_FAVORITE");
                serializer.text(Boolean.toString(item.isFavorite()));
                serializer.endTag("", "IS_FAVORITE");

                serializer.startTag("", "TOPIC_ID");
                serializer.text(Long.toString(item.getTopicId()));
                serializer.endTag("", "TOPIC_ID");

                serializer.endTag("", ITEM_TAG);
            }
            serializer.endTag("", COLLECTION_TAG);
            serializer.endDocument();

            // The string is complete only after endDocument, which flushes pending output to the
            // writer.
            return writer.toString();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
}
