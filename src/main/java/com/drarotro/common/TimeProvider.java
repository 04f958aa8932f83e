/*
 * Turns the time elapsed since an article's timestamp into text such as "5 minutes ago".
 * getFormattedDate takes seconds since the Unix epoch and getFormattedDate2 takes a Joda-Time
 * DateTime; both pass the gap in seconds to formatTimestampGap.
 */
package com.drarotro.common;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public class TimeProvider {

    public static String getFormattedDate(int articleGmtTime) {
        DateTime dtNow = new DateTime();
        // Milliseconds since the epoch are divided down to seconds, the same unit as
        // articleGmtTime.
        int deviceGmtTime = (int) (dtNow.getMillis() / 1000L);

        Logger.log("rttad articleGmtTime=" + articleGmtTime);
        Logger.log("rttad deviceGmtTime=" + deviceGmtTime);

        int timeGap = deviceGmtTime - articleGmtTime;
        Logger.log("rttad timeGap=" + timeGap);

        String dateFormatted = formatTimestampGap(timeGap);
        return dateFormatted;
    }

    public static String getFormattedDate2(DateTime articleDateTime){
        DateTime dtNow = new DateTime();

        Logger.log("iosaos articleDateTime=" + articleDateTime);
        Logger.log("iosaos dtNow=" + dtNow);

        Period period = new Period(articleDateTime, dtNow, PeriodType.dayTime());

        // toStandardSeconds treats days as 24 hours and would fail on months or years, so the
        // period above is counted in days and smaller units only.
        int seccondsPassed = period.toStandardSeconds().getSeconds();
        Logger.log("iosaos seccondsPassed=" + seccondsPassed);

        String dateFormatted = formatTimestampGap(seccondsPassed);
        return dateFormatted;
    }


    /**
     * Picks the largest whole unit by integer division. 45 gives "45 seconds ago"; 150 gives
     * minutes 2, so "2 minutes ago"; 7200 gives "2 hours ago"; 90000 gives days 1, so "1 days
     * ago". The unit word is always plural.
     */
    public static String formatTimestampGap(int timestampGap) {
        int seconds = timestampGap;
        int minutes = timestampGap / 60;
        int hours = timestampGap / 60 / 60;
        int days = timestampGap / 60 / 60 / 24;

        String textDate = "";
        if (seconds < 60 && minutes == 0 && hours == 0 & days == 0) {
            textDate = seconds + " seconds ago";
        } else if (minutes < 60 && hours == 0 & days == 0) {
            textDate = minutes + " minutes ago";
        } else if (hours < 24 && days == 0) {
            textDate = hours + " hours ago";
        } else if (days > 0) {
            textDate = days + " days ago";
        }

        return textDate;

    }

}
