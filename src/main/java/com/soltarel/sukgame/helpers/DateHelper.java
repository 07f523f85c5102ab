/*
 * Turns a past Date into a short localized label relative to now, choosing minutes, hours, days or
 * a plain calendar date by how many whole seconds have passed; a null date gives null.
 */
package com.soltarel.sukgame.helpers;

import android.content.res.Resources;

import com.soltarel.sukgame.R;
import com.soltarel.sukgame.SukGameApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHelper {
  private static final String TAG = "DateHelper";

  public static String getDisplayDate(Date date) {
    String dateString = null;
    if (date != null) {
      Date now = new Date();
      // Elapsed whole seconds; a date in the future gives a negative value, which falls into the
      // first branch.
      long timeDifferenceSec = (now.getTime() - date.getTime())/1000L;

      Resources res = SukGameApplication.getContext().getResources();
      if (timeDifferenceSec < 60L) {
        dateString = res.getString(R.string.less_than_a_minute_ago);
      }else if (timeDifferenceSec < 3600L){
        dateString = String.format(res.getString(R.string.minutes_ago), timeDifferenceSec/60L);
      }else if (timeDifferenceSec < 86400) {
        dateString = String.format(res.getString(R.string.hours_ago), timeDifferenceSec / 3600L);
      }else if (timeDifferenceSec < 2629743L){
        // Example: 90000 seconds gives 90000 / 86400 = 1 day, shown with the yesterday string,
        // while 200000 seconds gives 2 days ago.
        int days = (int) timeDifferenceSec / 86400;
        if (days == 1){
          dateString = res.getString(R.string.yesterday);
        }else {
          dateString = String.format(res.getString(R.string.days_ago), days);
        }
      }else {
        SimpleDateFormat sdf = new SimpleDateFormat("d MMM y");
        dateString = sdf.format(date);
      }
    }
    return dateString;
  }
}
