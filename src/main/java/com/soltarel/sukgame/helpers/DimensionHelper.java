/*
 * Converts dp to pixels by screen density, rounded to the nearest pixel, so 3dp at density 1.5
 * gives 4.5 and then 5px.
 */
package com.soltarel.sukgame.helpers;

import com.soltarel.sukgame.SukGameApplication;

public class DimensionHelper {
  public static int dpToPx(int dp) {
    float density = SukGameApplication.getContext().getResources().getDisplayMetrics().density;
    return Math.round(dp * density);
  }
}
