/*
 * Pins the output formats of Utility's clock helpers to the patterns their callers parse, and
 * checks convertDateTime's fallback for bad input.
 */
package com.cynelix.mobchat.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    private static String today(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    @Test
    public void nowFormatsAreTheOnesTheDashboardThePurgeAndTheChatParse() throws Exception {
        // The timestamp must begin with today's date as yyyy-MM-dd followed by a space.
        assertTrue(Utility.getCurrentTimeStamp().startsWith(today("yyyy-MM-dd") + " "));
        SimpleDateFormat purge = new SimpleDateFormat("MM/dd/yyyy");
        purge.setLenient(false);
        // A non-lenient MM/dd/yyyy parse rejects other shapes, and formatting the result back must
        // give today's date.
        assertEquals(today("MM/dd/yyyy"), purge.format(purge.parse(Utility.getSystemDate())));
        String time = Utility.getSystemTimeAMPM();
        // In an hh:mm:ss aa time, characters 0 to 4 are hh:mm and from index 8 come the space and
        // the marker, so 09:41:27 PM must convert to 09:41 PM.
        assertEquals(time.substring(0, 5) + time.substring(8), Utility.convertDateTime("hh:mm:ss aa", "hh:mm aa", time));
    }

    @Test
    public void badInputGivesEmptyAndScheduleDatesArePadded() {
        // Null and unparseable input must both give an empty string rather than throw.
        assertEquals("", Utility.convertDateTime("hh:mm:ss aa", "hh:mm aa", null));
        assertEquals("", Utility.convertDateTime("hh:mm:ss aa", "hh:mm aa", "garbage"));
        // Single-digit day and month gain a leading zero, and the dashes become slashes.
        assertEquals("03/07/2031", Utility.convertDateOnlyToSendSchedule("3-7-2031"));
    }
}
