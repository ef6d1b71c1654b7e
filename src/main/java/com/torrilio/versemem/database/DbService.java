/*
 * Wraps a MySQLiteOpenHelper and gives the app one method per database operation on topics, verses
 * and memorization logs. Each method that touches the database opens it, runs its insert, update,
 * delete or query, and closes the helper before returning, so no connection stays open between
 * calls. The sqLiteDatabase field is shared by all of them and is only meaningful between an openR
 * or openW and the following close. Insert methods write the new row id back into the object they
 * were given, and query methods turn cursor rows into objects through the DAO classes.
 */
package com.torrilio.versemem.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torrilio.androidcommons.util.DateUtil;
import com.torrilio.androidcommons.util.SafeUtil;
import com.torrilio.versemem.model.MemorizationLog;
import com.torrilio.versemem.model.MemorizationLogDAO;
import com.torrilio.versemem.model.Topic;
import com.torrilio.versemem.model.TopicDAO;
import com.torrilio.versemem.model.Verse;
import com.torrilio.versemem.model.VerseDAO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DbService {
	private static final String		TAG					= DbService.class.getName();

	/**
	 * Reassigned by every openR and openW, and not usable after close().
	 */
	private SQLiteDatabase			sqLiteDatabase;

	private MySQLiteOpenHelper		mySQLiteOpenHelper;

	public DbService(Context context) {
		Log.d(TAG, "Beginning DbService()");
		mySQLiteOpenHelper = new MySQLiteOpenHelper(context);
	}

	private void close() {
		Log.d(TAG, "Beginning close()");

		mySQLiteOpenHelper.close();
	}

	private void openR() {
		Log.d(TAG, "Beginning openR()");

		sqLiteDatabase = mySQLiteOpenHelper.getReadableDatabase();
	}

	private void openW() {
		Log.d(TAG, "Beginning openW()");

		sqLiteDatabase = mySQLiteOpenHelper.getWritableDatabase();
	}

	/**
	 * SQLiteDatabase.insert returns the new row id, or -1 on error, and that value is set on the
	 * log either way.
	 */
	public long addMemorizationLog(MemorizationLog memorizationLog) {
		Log.d(TAG, "Beginning addMemorizationLog(" + memorizationLog + ")");

		openW();
		long id = sqLiteDatabase
				.insert(
						MemorizationLogDAO.TABLE_NAME,
						null,
						MemorizationLogDAO.getContentValuesWithoutId(memorizationLog));
		close();

		// return the new id
		memorizationLog.setId(id);
		Log.d(TAG, "Added memorizationLog. id = " + id);
		return id;
	}

	public long addTopic(Topic topic) {
		Log.d(TAG, "Beginning addTopic(" + topic + ")");

		openW();
		long id = sqLiteDatabase.insert(TopicDAO.TABLE_NAME, null,
				TopicDAO.getContentValuesWithoutId(topic));
		close();

		// return the new id
		topic.setId(id);
		Log.d(TAG, "Added topic. id = " + id);
		return id;
	}

	public long addVerse(Verse verse) {
		Log.d(TAG, "Beginning addVerse(" + verse + ")");

		openW();
		long id = sqLiteDatabase.insert(VerseDAO.TABLE_NAME, null,
				VerseDAO.getContentValuesWithoutId(verse));
		close();

		// return the new id
		verse.setId(id);
		Log.d(TAG, "Added verse. id = " + id);
		return id;
	}

	/**
	 * Each verse is inserted with its own open and close, not in one transaction, so a failure
	 * partway leaves the earlier verses stored.
	 */
	public void addVerses(List<Verse> verses) {
		Log.d(TAG, "Beginning addVerses()");

		for (Verse verse : verses) {
			addVerse(verse);
		}
	}

	/**
	 * Returns the number of rows deleted, which is 0 when no topic has that id.
	 */
	public int deleteTopic(long id) {
		Log.d(TAG, "Beginning deleteTopic(" + id + ")");

		openW();
		int returnValue = sqLiteDatabase.delete(TopicDAO.TABLE_NAME, "ID = "
				+ id, null);
		close();
		return returnValue;
	}

	public int deleteVerse(long id) {
		Log.d(TAG, "Beginning deleteVerse(" + id + ")");

		openW();
		int returnValue = sqLiteDatabase.delete(VerseDAO.TABLE_NAME, "ID = "
				+ id, null);
		close();
		return returnValue;
	}

	public List<Topic> getTopics() {
		return getTopics(null);
	}

	/**
	 * When a name is given, a topic with id -1 and that name is placed first, ahead of the stored
	 * topics. The stored topics are sorted by upper-cased name, so "apple", "Banana" and "cherry"
	 * keep that order regardless of case.
	 */
	public List<Topic> getTopics(String newTopicName) {
		Log.d(TAG, "Beginning getTopics(" + newTopicName + ")");

		List<Topic> topics = new ArrayList<Topic>();

		if (newTopicName != null) {
			topics.add(new Topic(-1L, newTopicName));
		}

		openR();
		Cursor cursor = sqLiteDatabase.rawQuery("select * from "
				+ TopicDAO.TABLE_NAME + " order by UPPER("
				+ TopicDAO.COLUMN_NAME + ") asc", new String[] {});
		// On an empty result moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and the list holds only any placeholder.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Topic topic = TopicDAO.populateFromCursor(cursor);
			Log.d(TAG, topic.toString());
			
			topics.add(topic);
			cursor.moveToNext();
		}
		cursor.close();
		close();

		return topics;
	}

	/**
	 * count(*) always yields exactly one row, so reading the first row without a check works even
	 * for an empty table.
	 */
	public long getVerseCount() {
		Log.d(TAG, "Beginning getAllVersesCount()");

		openR();
		long verseCount = 0;
		String query = "select count(*) VERSE_COUNT from VERSES";
		Cursor cursor = sqLiteDatabase.rawQuery(query, new String[] {});
		cursor.moveToFirst();
		int verseCountColumnIndex = cursor.getColumnIndex("VERSE_COUNT");
		verseCount = cursor.getLong(verseCountColumnIndex);
		cursor.close();
		close();

		return verseCount;
	}

	public List<Verse> getVerses() {
		Log.d(TAG, "Beginning getVerses()");

		List<Verse> verses = new ArrayList<Verse>();
		openR();
		Cursor cursor = sqLiteDatabase.rawQuery("select * from "
				+ VerseDAO.TABLE_NAME, new String[] {});
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			verses.add(VerseDAO.populateFromCursor(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		close();
		return verses;
	}
	
	/**
	 * verseList is always bound as the first parameter, and a real topic id adds a second one. For
	 * example, verseList 1 and topicId 7 bind {"1", "7"}, while topicId -1 binds only {"1"} and
	 * returns every verse of list 1. Results come back in ascending location-in-list order.
	 */
	public List<Verse> getVerses(int verseList, long topicId) {
		Log.d(TAG, "Beginning getVerses(" + verseList + ", " + topicId + ")");
		
		List<Verse> verses = new ArrayList<Verse>();
		
		String topicIdFilter = new String();
		String[] queryParameters = {Integer.toString(verseList)};
		
		// A topic id of -1 means no topic filter
		if (topicId != -1) {
			topicIdFilter = " and TOPIC_ID = ?";
			String[] newQueryParameters = {Integer.toString(verseList), Long.toString(topicId)};
			queryParameters = newQueryParameters;
		}

		openR();
		Cursor cursor = sqLiteDatabase.rawQuery("select * from "
				+ VerseDAO.TABLE_NAME + " where " + VerseDAO.COLUMN_VERSE_LIST + " = ?"
				+ topicIdFilter + " order by " + VerseDAO.COLUMN_LOCATION_IN_LIST + " asc", queryParameters);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			verses.add(VerseDAO.populateFromCursor(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		close();

		return verses;
	}

	/**
	 * Sums the VERSE_COUNT of log entries dated strictly after the given date, so an entry at
	 * exactly that time is not counted.
	 */
	public int getVersesMemorizedSince(Date date) {
		Log.d(TAG, "Beginning getVersesMemorizedSince(" + date + ")");
		int totalVersesMemorized = 0;

		openR();
		Cursor cursor = sqLiteDatabase
				.rawQuery(
						"select SUM(VERSE_COUNT) TOTAL_VERSES_MEMORIZED from "
								+ MemorizationLogDAO.TABLE_NAME + " where "
								+ MemorizationLogDAO.COLUMN_DATE_MEMORIZED
								+ " > ?",
						new String[] { SafeUtil.getLongString(date) });
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			totalVersesMemorized = cursor.getInt(cursor
					.getColumnIndex("TOTAL_VERSES_MEMORIZED"));
		}
		cursor.close();
		close();

		return totalVersesMemorized;
	}

	/**
	 * The cutoff is the millisecond value from DateUtil.getTodayEODExclusive, compared with a
	 * strict less-than against each verse's next review date.
	 */
	public void relocateDueVerses() {
		Log.d(TAG, "Beginning relocateDueVerses()");

		openR();
		// Verses in list 2 whose next review is due are moved back to list 1
		final String dueReviewQueueQuery = "select * from " + VerseDAO.TABLE_NAME + " where " +
				VerseDAO.COLUMN_VERSE_LIST + " = 2 and " + VerseDAO.COLUMN_DATE_NEXT_REVIEW +
				" < " + DateUtil.getTodayEODExclusive().getTime();

		Cursor cursor = sqLiteDatabase.rawQuery(dueReviewQueueQuery, null);
		// updateVerse closes the helper, so the due verses are read in full before any is updated.
		List<Verse> dueVerses = new ArrayList<Verse>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Verse tempVerse = VerseDAO.populateFromCursor(cursor);
			Log.d(TAG, tempVerse.getReference() + "    " + cursor.getLong(cursor.getColumnIndex(VerseDAO.COLUMN_DATE_NEXT_REVIEW)) + "    "+ tempVerse.getDateNextReview());
			tempVerse.setVerseList(Verse.TAB_1);
			dueVerses.add(tempVerse);
			cursor.moveToNext();
		}
		cursor.close();
		close();
		// Each update opens and closes its own connection, since the read connection is already
		// closed at this point.
		for (Verse dueVerse : dueVerses) {
			updateVerse(dueVerse);
		}
	}
	
	/**
	 * Overwrites the row with the topic's current content values and returns how many rows
	 * changed, which is 0 when no row has the topic's id.
	 */
	public int updateTopic(Topic topic) {
		Log.d(TAG, "Beginning updateTopic(" + topic + ")");
		
		openW();
		int returnValue = sqLiteDatabase.update(TopicDAO.TABLE_NAME,
				TopicDAO.getContentValues(topic), "ID = " + topic.getId(), null);
		close();
		return returnValue;
	}

	/**
	 * Same pattern as updateTopic. relocateDueVerses calls it once per due verse.
	 */
	public int updateVerse(Verse verse) {
		Log.d(TAG, "Beginning updateVerse(" + verse + ")");
		
		openW();
		int returnValue = sqLiteDatabase.update(VerseDAO.TABLE_NAME,
				VerseDAO.getContentValues(verse), "ID = " + verse.getId(), null);
		close();
		return returnValue;
	}
}
