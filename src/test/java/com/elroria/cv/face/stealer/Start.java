package com.elroria.cv.face.stealer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as the launcher does: MainActivity, its button, then the face screen it opens,
 * with the app's log printed. The cameras show the pictures named by -Dcamera.1=... and -Dcamera.0=...
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        main.findViewById(R.id.start).performClick();
        Robolectric.buildActivity(ProcessActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }
}
