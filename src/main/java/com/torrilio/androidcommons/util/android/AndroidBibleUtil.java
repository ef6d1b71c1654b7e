/*
 * Builds one array of book names from two string-array resources, with the ot_book_names entries
 * first and the nt_book_names entries after them. getBookNamesWithTrailingSpace takes that array
 * and appends a space to each name in place.
 */
package com.torrilio.androidcommons.util.android;

import android.content.Context;

import com.torrilio.androidcommons.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AndroidBibleUtil {

    public static String[] getBookNames(Context context) {
        String[] allBooks;
        String[] bibleBooksOld = context.getResources().getStringArray(R.array.ot_book_names);
        String[] bibleBooksNew = context.getResources().getStringArray(R.array.nt_book_names);
        List<String> bibleBooksOldList = Arrays.asList(bibleBooksOld);
        List<String> bibleBooksNewList = Arrays.asList(bibleBooksNew);
        // The capacity is the sum of both sizes, so the list never has to grow. For example, 3 old
        // and 2 new names fill indices 0–2 and then 3–4.
        List<String> bibleBooksAllList = new ArrayList<>(bibleBooksOldList.size() + bibleBooksNewList.size());
        bibleBooksAllList.addAll(bibleBooksOldList);
        bibleBooksAllList.addAll(bibleBooksNewList);
        allBooks = bibleBooksAllList.toArray(new String[0]);
        return allBooks;
    }

    public static String[] getBookNamesWithTrailingSpace(Context context) {
        String[] allBooks = getBookNames(context);
        // getBookNames builds a new array on every call, so editing its entries here changes no
        // shared state. For example, "Gen" becomes "Gen ".
        for (int i = 0; i < allBooks.length; i++) {
            allBooks[i] = allBooks[i] + " ";
        }
        return allBooks;
    }


}
