/*
 * Formats a millisecond duration as mm:ss, or as h:mm:ss from one hour up, using
 * LocaleConfiguration's locale.
 */
package com.garvalix.quran_hakim.view.util;

import com.google.android.exoplayer2.Configuration.LocaleConfiguration;

public class Time {

    public static final String DURATION_NOT_FOUND_YET = "-:--";
    public static final int MILLISECOND = 1000;

    public static String getTimeFormat(int milliseconds) {
        // Zero or negative input returns the same text as DURATION_NOT_FOUND_YET.
        if (milliseconds > 0)
            return convertIntoTimeFormat(milliseconds);
        else return "-:--";
    }

    private static String convertIntoTimeFormat(long milliSeconds) {

        // round to the nearest second
        long totalSeconds = (milliSeconds + 500) / MILLISECOND;
        // Example: 3,725,400 ms rounds to 3725 s, which is 1 h, 2 min and 5 s. That prints as "
        // 1:02:05", because %2d pads the hour with a space.
        long hours = totalSeconds / 3600, minute = totalSeconds / 60 % 60, seconds = totalSeconds % 60;

        return hours > 0 ? String.format(LocaleConfiguration.getInstance().getLocale(), "%2d:%02d:%02d", hours, minute, seconds) :
                String.format(LocaleConfiguration.getInstance().getLocale(), "%02d:%02d", minute, seconds);
    }

}
