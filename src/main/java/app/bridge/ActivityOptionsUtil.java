package app.bridge;

import android.app.ActivityOptions;
import android.graphics.Typeface;

/**
 * These wrap framework methods from recent API levels, so callers must check the SDK version
 * first.
 */
public abstract class ActivityOptionsUtil {
    /**
     * Returns what the framework setter returns, so callers can keep chaining on the same options.
     */
    public static ActivityOptions allowBackgroundStart(ActivityOptions base) {
        return base.setPendingIntentBackgroundActivityStartMode(
                ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
    }

    // 백그라운드 액티비티 시작 모드 3 지정
    public static ActivityOptions allowBackgroundStartAlways(ActivityOptions base) {
        return base.setPendingIntentBackgroundActivityStartMode(3);
    }

    public static String getSystemFontFamily() {
        return Typeface.DEFAULT.getSystemFontFamilyName();
    }
}
