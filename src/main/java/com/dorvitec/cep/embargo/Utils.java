/*
 * Returns the current system time shifted by the given seconds; negative values give a past time.
 */
package com.dorvitec.cep.embargo;

import java.util.Calendar;
import java.util.Date;

public class Utils {

    public static Date getCurrentDatePlusOffset( int nSecondsFromNow ) {
      Calendar cal = Calendar.getInstance();
      cal.add( Calendar.SECOND, nSecondsFromNow );
      return cal.getTime();
    }

}
