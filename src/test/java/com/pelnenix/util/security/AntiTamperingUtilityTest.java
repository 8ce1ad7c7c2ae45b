/*
 * Checks the launcher's tamper check under Robolectric. A normal test build shows no alert. A
 * build flagged debuggable shows a non-cancelable alert whose only button ends the process. The
 * package-name check accepts the app's own name and rejects another.
 */
package com.pelnenix.util.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.os.Process;

import com.pelnenix.bearing.client.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class AntiTamperingUtilityTest {

    @Test
    public void releaseBuildStartsWithoutAlert() {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void debuggableBuildShowsAlertThatEndsTheProcess() {
        // Setting FLAG_DEBUGGABLE on the application info before launch is what makes the check
        // show the alert.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Robolectric.buildActivity(MainActivity.class).setup();

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Security alert", shadowOf(alert).getTitle());
        assertEquals("This app appears to have been modified and will now close.", shadowOf(alert).getMessage());
        assertFalse(shadowOf(alert).isCancelable());
        assertEquals("OK", alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText());

        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs any work the click posted before the kill is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void packageNameNeedsTheExpectedPrefix() {
        // The application's own package name must pass and an unrelated one must fail.
        assertTrue(AntiTamperingUtility.INSTANCE.verifyPackageNameValid(RuntimeEnvironment.getApplication().getPackageName()));
        assertFalse(AntiTamperingUtility.INSTANCE.verifyPackageNameValid("com.example.repackaged"));
    }
}
