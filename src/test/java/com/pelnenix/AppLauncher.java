/*
 * Runs the launcher under Robolectric and prints, rather than asserts, three observations: the
 * package name, the title of any alert the tamper check showed, and the intent of any activity the
 * launch started, such as a crash email chooser.
 */
package com.pelnenix;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import com.pelnenix.bearing.client.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app as the host does (the application, then the launcher) and prints what the screen
 * shows. Run: mvn test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() {
        Application app = RuntimeEnvironment.getApplication();
        // setup drives the activity through create, start and resume, so MainActivity.onCreate has
        // run its checks before the lines below.
        Robolectric.buildActivity(MainActivity.class).setup();
        System.out.println("package: " + app.getPackageName());
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("tamper alert: " + (alert == null ? "none" : shadowOf(alert).getTitle()));
        // Takes the next started intent off Robolectric's queue, so a second call here would not
        // return it again.
        Intent started = shadowOf(app).getNextStartedActivity();
        System.out.println("started: " + (started == null ? "nothing" : started.toUri(0)));
    }
}
