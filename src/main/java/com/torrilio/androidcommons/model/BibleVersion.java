/*
 * Lists the offered Bible versions, each with a language and a display name. Lookup by code
 * compares against the constant's own name, so a code is the enum identifier, such as KJV or
 * RVR1960.
 */
package com.torrilio.androidcommons.model;

/**
 * The versions offered, each under its language, named "Name (CODE)".
 */
public enum BibleVersion {
    /**
     * Declaration order matters: values() keeps it, so BibleUtil lists languages as English,
     * Korean, Spanish, and each language's versions in this order.
     */
    ESV("English", "English Standard Version (ESV)"),
    KJV("English", "King James Version (KJV)"),
    NIV("English", "New International Version (NIV)"),
    KRV("Korean", "Korean Revised Version (KRV)"),
    RVR1960("Spanish", "Reina-Valera 1960 (RVR1960)");

    private final String language;
    private final String fullName;

    BibleVersion(String language, String fullName) {
        this.language = language;
        this.fullName = fullName;
    }

    public String getLanguage() {
        return language;
    }

    public String getFullName() {
        return fullName;
    }

    /**
     * The version whose code is abbreviation, or null.
     */
    public static BibleVersion getByAbbreviation(String abbreviation) {
        for (BibleVersion version : values()) {
            // Exact, case-sensitive match on the constant name: "kjv" or "KJV " gives null, and so
            // does a null abbreviation, since equals(null) is false.
            if (version.name().equals(abbreviation)) {
                return version;
            }
        }
        return null;
    }
}
