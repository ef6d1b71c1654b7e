/*
 * Holds one verse to memorize, with its text, language and version, the list and position it
 * belongs to, its memorization dates and count, a favorite flag and a topic id. The constructors
 * chain down to the no-argument one, so every verse starts from its defaults before any given
 * field is set. writeToParcel and Verse(Parcel) pass the fields through a Parcel in one fixed
 * order, which lets a verse travel in a Bundle. Equality and hash code depend on the id alone.
 */
package com.torrilio.versemem.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.torrilio.androidcommons.AppConstants;
import com.torrilio.androidcommons.util.SafeUtil;

import java.util.Date;

public class Verse implements Parcelable {

	public static final String		BLANK	= "---";
	/**
	 * The values verseList takes; new verses start in TAB_0.
	 */
	public static final int			TAB_0	= 0;
	public static final int			TAB_1	= 1;
	public static final int			TAB_2	= 2;

	/**
	 * Required by Parcelable; it rebuilds verses through the Verse(Parcel) constructor.
	 */
	public static final Parcelable.Creator<Verse>	CREATOR	= new Parcelable.Creator<Verse>() {
																public Verse createFromParcel(Parcel in) {
																	return new Verse(in);
																}

																public Verse[] newArray(int size) {
																	return new Verse[size];
																}
															};

	private long									id;
	private String									keyPhrase;
	private String									reference;
	private String									scripture;
	private String									language;
	private String									version;
	private int										verseList;
	private int										locationInList;
	private Date									dateCreated;
	private Date									dateLastMemorized;
	private int										timesMemorized;
	private Date									dateNextReview;
	private boolean									isFavorite;
	private long									topicId;

	public Verse() {
		language = "English";
		version = "English Standard Version (ESV)";
		verseList = Verse.TAB_0;
		locationInList = -1;
		dateCreated = new Date();
		dateLastMemorized = new Date();
		timesMemorized = 0;
		// 172800000 ms is 2 × 24 × 60 × 60 × 1000, i.e. 48 hours after construction.
		dateNextReview = new Date(new Date().getTime() + 172800000L); // Two days from now
		isFavorite = false;
		// Defaults to -1, matching the TOPIC_ID column default in the verses table.
		topicId = -1;
	}

	/**
	 * Reads must follow the exact type and order of writeToParcel, because a Parcel has no field
	 * names; a shifted read corrupts every later field.
	 */
	public Verse(Parcel in) {
		id = in.readLong();
		keyPhrase = in.readString();
		reference = in.readString();
		scripture = in.readString();
		language = in.readString();
		version = in.readString();
		verseList = in.readInt();
		locationInList = in.readInt();
		dateCreated = new Date(in.readLong());
		dateLastMemorized = new Date(in.readLong());
		timesMemorized = in.readInt();
		dateNextReview = new Date(in.readLong());
		// The flag is written as the string "true" or "false" and parsed back here.
		isFavorite = Boolean.parseBoolean(in.readString());
		topicId = in.readLong();
	}

	/**
	 * Starts from the no-argument defaults, then sets only the three text fields; each longer
	 * constructor below adds one more field the same way.
	 */
	public Verse(String keyPhrase, String reference, String scripture) {
		this();

		this.keyPhrase = keyPhrase;
		this.reference = reference;
		this.scripture = scripture;
	}

	public Verse(String keyPhrase, String reference, String scripture, String language) {
		this(keyPhrase, reference, scripture);
		this.language = language;
	}

	public Verse(String keyPhrase, String reference, String scripture, String language, String version) {
		this(keyPhrase, reference, scripture, language);
		this.version = version;
	}

	public Verse(String keyPhrase, String reference, String scripture, String language, String version, int verseList) {
		this(keyPhrase, reference, scripture, language, version);
		this.verseList = verseList;
	}

	/**
	 * Differs from the previous constructor only by a long last argument. An int argument such as
	 * 5 selects the verseList overload, so a topic id needs a long such as 5L.
	 */
	public Verse(String keyPhrase, String reference, String scripture, String language, String version, long topicId) {
		this(keyPhrase, reference, scripture, language, version);
		this.topicId = topicId;
	}

	/*
	 * Don't do a complete duplicate.
	 * The id, creation date and location in list are not kept.
	 */
	public static Verse duplicate(Verse verse) {
		// A fresh Verse gives the copy id 0, the current time as creation date and location -1.
		Verse dup = new Verse();

		dup.setKeyPhrase(verse.getKeyPhrase());
		dup.setReference(verse.getReference());
		dup.setScripture(verse.getScripture());
		dup.setLanguage(verse.getLanguage());
		dup.setVersion(verse.getVersion());
		dup.setVerseList(verse.getVerseList());
		// The Date objects are shared with the source verse rather than copied, so changing one
		// Date in place changes both verses.
		dup.setDateLastMemorized(verse.getDateLastMemorized());
		dup.setTimesMemorized(verse.getTimesMemorized());
		dup.setDateNextReview(verse.getDateNextReview());
		dup.setIsFavorite(verse.isFavorite());
		dup.setTopicId(verse.getTopicId());

		return dup;
	}

	/**
	 * Returns the text between the last "(" and the last ")", e.g. "English Standard Version
	 * (ESV)" gives "ESV". Without parentheses both indexes are -1, substring(0, -1) throws
	 * StringIndexOutOfBoundsException, and a null version throws NullPointerException.
	 */
	public static String getVersionCode(String version) {
		return version.substring(
				version.lastIndexOf("(") + 1,
				version.lastIndexOf(")"));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object other) {
		if (other instanceof Verse) {
			if (this.id == ((Verse) other).getId()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses only id, as equals does.
	 */
	@Override
	public int hashCode() {
		return Long.hashCode(id);
	}

	public Date getDateCreated() {
		return dateCreated;
	}

	public Date getDateLastMemorized() {
		return dateLastMemorized;
	}

	public Date getDateNextReview() {
		return dateNextReview;
	}

	public long getId() {
		return id;
	}

	public String getKeyPhrase() {
		return keyPhrase;
	}

	public String getLanguage() {
		return language;
	}

	public int getLocationInList() {
		return locationInList;
	}

	public String getReference() {
		return reference;
	}

	public String getScripture() {
		return scripture;
	}

	public int getTimesMemorized() {
		return timesMemorized;
	}

	public long getTopicId() {
		return topicId;
	}

	public int getVerseList() {
		return verseList;
	}

	public String getVersion() {
		return version;
	}

	public boolean isFavorite() {
		return isFavorite;
	}

	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

	public void setDateLastMemorized(Date dateLastMemorized) {
		this.dateLastMemorized = dateLastMemorized;
	}

	public void setDateNextReview(Date dateNextReview) {
		this.dateNextReview = dateNextReview;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setIsFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public void setKeyPhrase(String keyPhrase) {
		this.keyPhrase = keyPhrase;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setLocationInList(int locationInList) {
		this.locationInList = locationInList;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public void setScripture(String scripture) {
		this.scripture = scripture;
	}

	public void setTimesMemorized(int timesMemorized) {
		this.timesMemorized = timesMemorized;
	}

	public void setTopicId(long topicId) {
		this.topicId = topicId;
	}

	public void setVerseList(int verseList) {
		this.verseList = verseList;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public String toString() {
		return toString(false);
	}

	/**
	 * Passing true omits the scripture, which keeps log lines short; the scripture, when included,
	 * is appended last.
	 */
	public String toString(boolean doNotIncludeScripture) {
		String s =
				"["
						+ id + "], [" +
						keyPhrase + "], [" +
						reference + "], [" +
						language + "], [" +
						version + "], [" +
						verseList + "], [" +
						locationInList + "], [" +
						SafeUtil.format(
								AppConstants.SIMPLE_DATE_FORMAT,
								dateCreated) + "], [" +
						SafeUtil.format(
								AppConstants.SIMPLE_DATE_FORMAT,
								dateLastMemorized) + "], [" +
						timesMemorized + "], [" +
						SafeUtil.format(
								AppConstants.SIMPLE_DATE_FORMAT,
								dateNextReview) + "], [" +
						isFavorite + "] [" +
						topicId + "]";
		if (doNotIncludeScripture == false) {
			s = s + ", [" + scripture + "]";
		}
		return s;
	}

	/**
	 * Every Date field must be non-null here, because getTime is called on each one.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(id);
		out.writeString(keyPhrase);
		out.writeString(reference);
		out.writeString(scripture);
		out.writeString(language);
		out.writeString(version);
		out.writeInt(verseList);
		out.writeInt(locationInList);
		out.writeLong(dateCreated.getTime());
		out.writeLong(dateLastMemorized.getTime());
		out.writeInt(timesMemorized);
		out.writeLong(dateNextReview.getTime());
		// Written as a string rather than an int, so the constructor has to parse it with
		// Boolean.parseBoolean.
		out.writeString(String.valueOf(isFavorite));
		out.writeLong(topicId);
	}
}
