/* Stand-in for utilcode (com.blankj.utilcode.util), which the registry lacks as a support-library
 * build: finishes the open activities that Utils.init tracks. */
package com.blankj.utilcode.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class ActivityUtils {
    private ActivityUtils() {
    }

    /** Newest first. */
    public static void finishAllActivities() {
        List<Activity> open = new ArrayList<>(Utils.ACTIVITIES);
        for (int i = open.size() - 1; i >= 0; i--) {
            open.get(i).finish();
        }
    }
}
