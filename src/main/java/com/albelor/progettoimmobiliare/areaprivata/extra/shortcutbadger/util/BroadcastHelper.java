/*
 * Tells whether any broadcast receiver on the device matches an Intent, by asking the
 * PackageManager for matching receivers with no flags.
 */
package com.albelor.progettoimmobiliare.areaprivata.extra.shortcutbadger.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class BroadcastHelper {

    /**
     * Utility method to check if the Intent can be resolved
     *
     * @param context This context that will be used with queryBroadcastReceivers
     * @param intent  The Intent to resolve
     * @return true if the Intent can be resolved
     */
    public static boolean canResolveBroadcast(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(intent, 0);
        // A null list is treated like an empty one, so both give false.
        return receivers != null && receivers.size() > 0;
    }
}
