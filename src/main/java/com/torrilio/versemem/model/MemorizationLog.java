/*
 * Holds one memorization record: a verse count and the date it was memorized. The row id stays 0
 * until setId is called, because the constructor never sets it.
 */
package com.torrilio.versemem.model;

import java.util.Date;

public class MemorizationLog {

    private long id;
    private int verseCount;
    private Date dateMemorized;

    public MemorizationLog(int verseCount, Date dateMemorized) {
        setVerseCount(verseCount);
        setDateMemorized(dateMemorized);
    }

    // Getters
    public Date getDateMemorized() {
        return dateMemorized;
    }

    public long getId() {
        return id;
    }

    public int getVerseCount() {
        return verseCount;
    }

    // Setters
    public void setDateMemorized(Date dateMemorized) {
        this.dateMemorized = dateMemorized;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setVerseCount(int verseCount) {
        this.verseCount = verseCount;
    }

    @Override
    public String toString() {
        // A null date prints as "null" rather than throwing.
        String s = "[" + id + "], [" + verseCount + "], [" + dateMemorized + "]";
        return s;
    }
}
