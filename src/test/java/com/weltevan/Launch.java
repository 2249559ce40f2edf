/*
 * Runs MainActivity with a MAIN intent and prints the text of its visible views. If MainActivity
 * started another activity, the test builds that one from the started intent's class name and
 * prints it too. print walks the view tree depth-first and prefixes each checkbox with its checked
 * state.
 */
package com.weltevan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import com.weltevan.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android does, with Robolectric as its host, and prints what the screen shows:
 * MainActivity, then the activity it starts. Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        show(activity);
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            // The cast is unchecked because Class.forName returns a class of unknown type; the
            // started intent is passed on so the second screen sees its extras.
            show(Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next)
                    .setup().get());
        }
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is not VISIBLE hides its whole subtree, so none of its children are printed.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                // CheckBox extends TextView, so its tick is tested inside this branch.
                System.out.println((view instanceof CheckBox ? ((CheckBox) view).isChecked() ? "[x] " : "[ ] " : "")
                        + ((TextView) view).getText());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
