/*
 * Launches MainActivity through launch() from AppTest, then, as long as the current screen is
 * finishing and has started another activity, builds and sets up that activity from its intent.
 * Once the chain stops, it calls idle() from AppTest and prints the last screen's class name and
 * title. It then prints a depth-first dump of the visible views under that screen's decor view.
 */
package com.solnotra.jualpulsa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command (not one of the tests): starts the replacements, launches
 * MainActivity as Android's launcher does, follows the screens it hands on to, and prints what
 * the first screen that stays shows.
 */
public class StartApp extends AppTest {
    @Test
    public void start() {
        Activity screen = launch();
        Intent next;
        // Only a finishing screen is followed, so a screen that starts another activity but stays
        // open ends the loop. getNextStartedActivity takes the intent off the shadow's queue, so
        // each intent is followed once.
        while (screen.isFinishing() && (next = shadowOf(screen).getNextStartedActivity()) != null) {
            screen = (Activity) Robolectric.buildActivity(classOf(next), next).setup().get();
        }
        idle();
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
        print(screen.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The intent must name an explicit component, because getComponent() is null for an
            // implicit intent and the call would throw before the class lookup.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view) {
        // isShown also looks at the ancestors, so a hidden view drops its whole subtree from the
        // dump.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof EditText) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((EditText) view).getText() + " (" + ((EditText) view).getHint() + ")");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
