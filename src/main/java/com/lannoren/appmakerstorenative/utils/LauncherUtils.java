package com.lannoren.appmakerstorenative.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Intents that bring the app back to the front, for notifications; subclasses add their own.
 */
public class LauncherUtils {

    /** The app's launcher activity, in a new task or the task already running. */
    public static Intent getLaunchIntent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            // Fallback when the package manager gives no launch intent: a launcher activity in
            // this package.
            intent = new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(context.getPackageName());
        }
        // NEW_TASK is needed to start from outside an activity, such as from a notification.
        // RESET_TASK_IF_NEEDED brings an existing task to the front.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }
}
