/*
 * Stores the chosen color theme name in shared preferences under SelectedTheme, defaulting to
 * "Blue", and applies it to an activity. applyTheme must run before the activity creates its views
 * to take effect.
 */
package com.dorsano.zcastle.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.dorsano.zcastle.R;

public class ThemeHelper {

  public static String getSelectedTheme(Context context) {
    SharedPreferences p = context.getSharedPreferences("com.dorsano.zcastle_preferences", Context.MODE_MULTI_PROCESS);
    return p.getString("SelectedTheme", "Blue");
  }

  /**
   * Only "Green" maps to a different style; "Blue" and any unknown name give Theme_Blue, while
   * null throws from the string switch.
   */
  protected static int getThemeResId(String theme) {
    int result = R.style.Theme_Blue;
    switch (theme) {
      case "Blue":
        result = R.style.Theme_Blue;
        break;
      case "Green":
        result = R.style.Theme_Green;
        break;
    }
    return result;
  }

  public static void applyTheme(Activity activity) {
    activity.setTheme(getThemeResId(getSelectedTheme(activity)));
  }

  /**
   * apply() writes asynchronously, and the new theme shows in activities that call applyTheme
   * afterwards.
   */
  public static void saveTheme(Context ctx, String theme) {
    SharedPreferences p = ctx.getSharedPreferences("com.dorsano.zcastle_preferences", Context.MODE_MULTI_PROCESS);
    // Save the theme pref
    p.edit().putString("SelectedTheme", theme).apply();
  }
}
