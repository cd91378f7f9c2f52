/*
 * Walks the launch chain. The launch intent is resolved to its activity, which is driven through
 * create and then, unless it finished there, through start, post-create, resume and visible.
 * Queued main-thread work then runs for one simulated second. The screen's visible text and images
 * are printed, and the activity it started becomes the next step, until a screen starts none.
 */
package com.dorvoza.alx.gp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Starts the app as Android would, under Robolectric: the MAIN/LAUNCHER activity first, then each
 * activity that the screen before opens, printing each screen and what it shows. Run by the
 * README's start command; not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            // resolveActivity gives the manifest entry; for an activity alias, targetActivity
            // names the class that is actually built.
            ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
            String name = info.targetActivity != null ? info.targetActivity : info.name;
            System.out.println("Screen: " + name + " (" + intent.getAction() + ")");
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(name).asSubclass(Activity.class), intent).create();
            // As on Android, an activity that finishes in onCreate is not resumed.
            if (!controller.get().isFinishing()) {
                controller.start().postCreate(null).resume().visible();
            }
            Activity activity = controller.get();
            // Runs main-looper tasks due within one second of simulated time, so delayed posts
            // made by the screen take effect before it is printed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            print(activity.getWindow().getDecorView(), "  ");
            System.out.println("  finishing: " + activity.isFinishing());
            // Takes the oldest started intent not yet taken; null ends the walk.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void print(View view, String indent) {
        // Hidden and gone views are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so they print under their own class name with
        // their text.
        if (view instanceof TextView) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            System.out.println(indent + "ImageView: " + ((ImageView) view).getDrawable().getIntrinsicWidth() + "x"
                    + ((ImageView) view).getDrawable().getIntrinsicHeight() + " image");
        } else if (view instanceof ViewGroup) {
            // Children print at the same indent, so the output is a flat list rather than a tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
