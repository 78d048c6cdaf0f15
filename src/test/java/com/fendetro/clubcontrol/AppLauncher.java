package com.fendetro.clubcontrol;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its launcher would, against the server stand-in on loopback, and prints the
 * texts its first screen shows. Run by the README's start command; not part of the test run.
 */
public class AppLauncher extends AppTestBase {
    @Test
    public void launch() throws Exception {
        // The launcher is looked up from the manifest, so this follows whichever activity is
        // declared as launcher.
        Activity launcher = start(Class.forName(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
                .getComponent().getClassName()).asSubclass(Activity.class));
        System.out.println("Server stand-in: " + server.address());
        System.out.println("Screen: " + launcher.getClass().getSimpleName());
        print(launcher.getWindow().getDecorView());
    }

    /**
     * Walks visible views only, depth first. A text view with no text prints its hint in brackets,
     * so empty fields still show.
     */
    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
