/*
 * Checks that getFormattedDate2 gives a date 40 days before now as "40 days ago", counted in days.
 */
package com.drarotro.common;

import static org.junit.Assert.assertEquals;

import org.joda.time.DateTime;
import org.junit.Test;

public class TimeProviderTest {

    @Test
    public void anArticleFromMoreThanAMonthAgoIsCountedInDays() {
        assertEquals("40 days ago", TimeProvider.getFormattedDate2(new DateTime().minusDays(40)));
    }
}
