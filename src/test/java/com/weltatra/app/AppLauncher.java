/*
 * Starts SplashActivity with a launcher intent through AppTest.start and waits until the
 * announcement text is shown, which marks the config's arrival. It then walks the decor view tree
 * depth-first, printing each visible non-empty text and each image button's id name.
 */
package com.weltatra.app;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.weltatra.app.ui.splash.SplashActivity;

import org.junit.Test;

/**
 * The README's start command: opens the launcher screen as Robolectric, the app's host here,
 * starts it against the backend stand-in, and prints what the screen shows. Not one of the tests
 * (its name matches no test pattern).
 */
public class AppLauncher extends AppTest {

    @Test
    public void launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashActivity.class);
        SplashActivity activity = start(SplashActivity.class, intent);
        TextView announcement = activity.findViewById(R.id.announcement_text);
        // waitUntil idles the main looper, so the Parse callbacks that fill the announcement get
        // to run. It fails after 20 seconds.
        waitUntil("the config", announcement::isShown);
        System.out.println("== " + app.getString(R.string.app_name) + ": the first screen ==");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view ends the walk for its whole subtree, since children of a hidden parent
        // also report isShown as false.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("text:   " + ((TextView) view).getText());
        } else if (view instanceof ImageButton) {
            // getResourceEntryName needs a real id, so every shown ImageButton must carry one for
            // the printout to work.
            System.out.println("button: " + view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
