package com.cynefen.meinschatz.helper;

import java.text.DateFormat;
import java.util.Date;

/**
 * Formats dates for the overview pages and the date calculator.
 */
public class DateTimeHelper {

    private DateTimeHelper(){
        //NULL - make sure no object is created
    }

    /**
     * Returns the full date with weekday and the short time in the default locale, e.g.
     * "Saturday, June 14, 2014 8:30 PM".
     */
    public static String GetFormattedDateTime(Date date){

        return DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT).format(date);
    }
}
