/*
 * Finds the first launcher activity declared for the app's package and builds it through its full
 * setup with the launch intent. It then prints the app class, that activity, the server port, the
 * title and the visible text of the content view.
 */
package org.norrevel.r4a;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command (mvn test -Dtest=StartApp): starts the app in Robolectric from its
 * launcher, against the server stand-in, and prints what the first screen shows.
 */
public class StartApp extends AppHarness {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String name = app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name;
        Activity screen = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Started " + app.getClass().getName() + ", then " + name
                + " (server: stand-in on port " + server.port() + ")");
        System.out.println("Title: " + screen.getTitle());
        print(screen.findViewById(android.R.id.content));
    }

    /**
     * Walks the view tree depth first in child order, and a hidden view is skipped together with
     * all its children.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text view prints its hint in brackets, which comes out as "(null)" when it
            // has no hint.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            // CompoundButton extends TextView, so switches and check boxes reach this branch and
            // get their state added.
            if (view instanceof CompoundButton)
                shown += ((CompoundButton) view).isChecked() ? " [on]" : " [off]";
            System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
        }
    }
}
