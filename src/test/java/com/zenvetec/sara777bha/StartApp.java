package com.zenvetec.sara777bha;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/*
 * The start: launches WebViewActivityes under Robolectric as the launcher does, with the extras
 * -Dusername and -Damount, and prints the app's log. Not a test; the plain test command leaves it out.
 */

@RunWith(RobolectricTestRunner.class)
public class StartApp {

@Test
public void start() {

    ShadowLog.stream = System.out;

    Intent intent =
            new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER)
                    .putExtra("username", System.getProperty("username"))
                    .putExtra("amount", System.getProperty("amount"));

    Robolectric.buildActivity(WebViewActivityes.class, intent).setup();
}

}
