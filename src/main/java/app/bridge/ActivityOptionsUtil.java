/*
 * Static helpers that set a pending-intent background activity start mode on an ActivityOptions
 * and return what the setter returns, plus a lookup of the default Typeface's system font family
 * name.
 */
package app.bridge;

import android.app.ActivityOptions;
import android.graphics.Typeface;

public abstract class ActivityOptionsUtil {
    public static ActivityOptions allowBackgroundStart(ActivityOptions base) {
        return base.setPendingIntentBackgroundActivityStartMode(
                ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
    }

    // Sets the background activity start mode to 3.
    public static ActivityOptions allowBackgroundStartAlways(ActivityOptions base) {
        return base.setPendingIntentBackgroundActivityStartMode(3);
    }

    public static String getSystemFontFamily() {
        return Typeface.DEFAULT.getSystemFontFamilyName();
    }
}
