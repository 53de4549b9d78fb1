/*
 * Pins Time.getTimeFormat: milliseconds round to the nearest second, zero or less gives the
 * placeholder, and from one hour on a space-padded hours field is added.
 */
package com.garvalix.quran_hakim.view.util;

import com.garvalix.quran_hakim.AppTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TimeTest extends AppTestBase {

    @Test
    public void formatsToTheNearestSecondWithAPlaceholderForNoTime() {
        assertEquals("-:--", Time.getTimeFormat(0));
        assertEquals("-:--", Time.getTimeFormat(-1000));
        assertEquals("00:00", Time.getTimeFormat(499));
        assertEquals("00:01", Time.getTimeFormat(500));
        assertEquals("01:00", Time.getTimeFormat(59500));
        assertEquals("59:59", Time.getTimeFormat(3599499));
        // 3599500 ms rounds up to 3600 s, the first value shown with hours. 3725600 ms rounds to
        // 3726 s, which is 1 h 2 min 6 s.
        assertEquals(" 1:00:00", Time.getTimeFormat(3599500));
        assertEquals(" 1:02:06", Time.getTimeFormat(3725600));
        assertEquals("12:00:00", Time.getTimeFormat(43200000));
    }
}
