package com.torrilio.androidcommons.util.android;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static helpers. Being abstract, it cannot be instantiated directly.
 */
public abstract class GeneralUtil {
    /**
     * This method converts dp unit to equivalent device specific value in pixels.
     *
     * @param dp      A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @param context Context to get resources and device specific display metrics
     * @return A float value to represent px equivalent to dp depending on device density
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is the Android baseline density. For example, 10 dp at 480 dpi is 10 * 3 = 30
        // px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * This method converts device specific pixels to density independent pixels.
     *
     * @param px      A value in px (pixels) unit. Which we need to convert into dp
     * @param context Context to get resources and device specific display metrics
     * @return A float value to represent dp equivalent to px value
     */
    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // This is the inverse of convertDpToPixel. For example, 30 px at 480 dpi is 30 / 3 = 10
        // dp.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    /**
     * Uses inclusive lower bound and upper bound.
     *
     * @param start The starting number to include.
     * @param end   The last number to include.
     * @return A List of all numbers in the range.
     */
    public static List<Integer> getIntegerList(int start, int end) {
        // (3, 5) gives [3, 4, 5], and start == end + 1 gives an empty list. When start is greater
        // than end + 1, the negative capacity makes the ArrayList constructor throw
        // IllegalArgumentException.
        List<Integer> result = new ArrayList<>(end - start + 1); // inclusive
        for (; start <= end; start++) {
            result.add(start);
        }
        return result;
    }

}
