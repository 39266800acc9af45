/*
 * Launches MainActivity and checks that it finishes and hands on to DisclaimerActivity, taken with
 * next() from AppTest, whose WebView loads the bundled help.html and which holds a CheckBox.
 */
package com.solnotra.jualpulsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.CheckBox;

import org.junit.Test;

public class StartTest extends AppTest {
    @Test
    public void launcherStartOnFreshInstallLandsOnDisclaimer() {
        MainActivity main = launch();
        DisclaimerActivity disclaimer = next(main, DisclaimerActivity.class);
        assertTrue(main.isFinishing());
        WebView web = (WebView) disclaimer.findViewById(R.id.webView1);
        assertEquals("file:///android_asset/help.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(disclaimer.findViewById(R.id.checkBox1) instanceof CheckBox);
    }
}
