/*
 * Builds exactly one intent and starts it. When the package is installed, that is either a view
 * intent for the auto-login link limited to that package, or the package's launch intent;
 * otherwise it is a view intent for url. isInstalled probes PackageManager and treats
 * NameNotFoundException as absent.
 */
package com.weltatra.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens a game: the installed app (through its auto-login link when there is one), or else the
 * URL in a browser.
 */
public final class IntentUtils {

    private IntentUtils() {
    }

    /**
     * With pkg installed: autoLogin with the user name and password added as its "user" and
     * "pass" query parameters, or pkg's launch intent when autoLogin is empty. Otherwise url.
     */
    public static void openUrlOrLaunch(Context context, String url, String pkg, String autoLogin,
            String userName, String password) {
        Intent intent = null;
        if (!TextUtils.isEmpty(pkg) && isInstalled(context, pkg)) {
            if (!TextUtils.isEmpty(autoLogin)) {
                // appendQueryParameter encodes the values, so characters such as & or spaces in
                // the name or password cannot break the link. An existing query is kept and these
                // two parameters are added after it.
                Uri link = Uri.parse(autoLogin).buildUpon()
                        .appendQueryParameter("user", userName)
                        .appendQueryParameter("pass", password)
                        .build();
                intent = new Intent(Intent.ACTION_VIEW, link).setPackage(pkg);
            } else {
                // getLaunchIntentForPackage returns null for a package with no launcher activity.
                // In that case the url intent below is used instead.
                intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
            }
        }
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        // Starting an activity from a non-Activity context, such as the application, requires
        // FLAG_ACTIVITY_NEW_TASK or Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static boolean isInstalled(Context context, String pkg) {
        try {
            // Flags 0 fetch only basic info; only whether the package exists matters here.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
